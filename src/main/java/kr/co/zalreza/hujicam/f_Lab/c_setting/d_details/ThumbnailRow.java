/*
 * Builds one bar-high, near-black option row that spans the preview width. Its left-aligned white
 * label is padded on the left only. A small check image is centred vertically near the right edge.
 * The row marks itself selectable.
 */
package kr.co.zalreza.hujicam.f_Lab.c_setting.d_details;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;

import app.media.AndroidUtils;
import app.media.Size2;

import kr.co.zalreza.hujicam.a_Common.ScreenLayout;
import kr.co.zalreza.hujicam.c_Interface.AutoFitTextView;
import kr.co.zalreza.hujicam.c_Interface.SizedImageView;

/**
 * A one-bar-high option row that is selectable. It has a left-aligned label and a square check
 * image at the right edge. The label text is left to the caller.
 */
public class ThumbnailRow extends CheckableOptionItem {

    SizedImageView checkMark;

    @SuppressLint("RtlHardcoded")
    public ThumbnailRow(Context context) {
        super(context);

        Size2 previewSize = ScreenLayout.newPreviewSize();
        int barHeight = ScreenLayout.getBarHeight(context);

        setLayoutParams(AndroidUtils.absListParamsFromFloats(previewSize.width, barHeight));

        // The background is a near-black opaque colour (RGB 15, 16, 17).
        setBackgroundColor(Color.argb(255, 15, 16, 17));
        this.selectable = true;

        int titleSize = ScreenLayout.getSmallHeadingTextSize(context);
        int padding = getCheckPadding();

        label = new AutoFitTextView(context);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        // Padding is added on the left only, so text can run up to the check image.
        label.setPadding(padding, 0, 0, 0);
        label.setTypeface(ScreenLayout.getLightTextFont(context));
        label.setBackgroundColor(Color.TRANSPARENT);
        label.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        label.setTextColor(Color.WHITE);

        addView(label);

        // The check image is a square 30% of the row height. For example, a 120 px row gives a 36
        // px square.
        int length = (int) (layoutHeight * 0.3f);
        checkMark = new SizedImageView(context);
        checkMark.setLayoutParams(AndroidUtils.frameParamsFromSize(length));
        checkMark.setImageBitmap(createCheckBitmap(length, length));
        checkMark.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The image's right edge sits one padding in from the row's right edge.
        checkMark.setX(layoutWidth - padding - length);
        // The image is centred vertically. With a 120 px row and a 36 px image, y = 60 − 18 = 42.
        checkMark.setY(layoutHeight * 0.5f - length * 0.5f);

        addView(checkMark);
    }

}
