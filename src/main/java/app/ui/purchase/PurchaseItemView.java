/*
 * Builds one full-screen page of the purchase carousel: a square image on top and a centered black
 * label below it. The image and label fields are package-visible so the list adapter can fill them
 * on each bind.
 */
package app.ui.purchase;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;

import app.media.AndroidUtils;
import app.media.Size2;

import kr.co.zalreza.hujicam.a_Common.ScreenLayout;
import kr.co.zalreza.hujicam.c_Interface.AutoFitTextView;
import kr.co.zalreza.hujicam.c_Interface.DraggableFrameLayout;
import kr.co.zalreza.hujicam.c_Interface.HJLayout;
import kr.co.zalreza.hujicam.c_Interface.SizedImageView;

public class PurchaseItemView extends DraggableFrameLayout {

  SizedImageView image;
  AutoFitTextView label;

  public PurchaseItemView(Context context) {
    super(context);

    Size2 size = ScreenLayout.newScreenSize();
    // Each item takes the full screen size, so the horizontal list shows exactly one item per
    // screen.
    setLayoutParams(AndroidUtils.absListParamsFromPoint(size));
    setBackgroundColor(Color.WHITE);
    setClickable(false);

    int barHeight = ScreenLayout.getBarHeight(context);
    HJLayout layout = ScreenLayout.createSquareLayout(context);

    image = new SizedImageView(context);
    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
    image.setLayout(layout);

    addView(image);

    // Label sits one bar height below the image
    label = new AutoFitTextView(context);
    label.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenLayout.getLabelTextSize(context));
    label.setTypeface(ScreenLayout.getRegularLabelFont(context));
    label.setBackgroundColor(Color.TRANSPARENT);
    label.applySize(size.width, barHeight * 2);
    // The label top is image top plus image height plus one bar, e.g. 200 + 1080 + 100 = 1380 px;
    // its box is the screen width by two bars.
    label.moveTo(0, image.getY() + image.layoutHeight + barHeight);
    label.setTextColor(Color.BLACK);
    label.setGravity(Gravity.CENTER_HORIZONTAL);

    addView(label);
  }
}
