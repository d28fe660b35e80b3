/*
 * Builds one row of the album popup list: a square photo thumbnail on the left, with two stacked
 * text lines to its right. The upper line uses a larger medium font and the lower one a smaller
 * light font. Every size is derived in the constructor from the ScreenLayout bar height and
 * preview width. PhotoListAdapter later overwrites both texts and loads the thumbnail image, and
 * setHighlighted fades the whole row to show a pressed state.
 */
package app.gallery.popup;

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
import kr.co.zalreza.hujicam.c_Interface.DraggableFrameLayout;
import kr.co.zalreza.hujicam.c_Interface.SizedImageView;

public class PhotoItemView extends DraggableFrameLayout {

    AutoFitTextView titleView, subtitleView;
    SizedImageView thumbnail;


    @SuppressLint("RtlHardcoded")
    public PhotoItemView(Context context) {
        super(context);

        Size2 previewSize = ScreenLayout.newPreviewSize();

        int width = (int) previewSize.width;
        // Row height is one and a half bar heights; with a 100 px bar the row is 150 px tall,
        // margin is 15 and halfMargin is 7 after integer truncation.
        int height = (int) (ScreenLayout.getBarHeight(context) * 1.5f);
        int margin = (int) (height * 0.1f);
        int halfMargin = (int) (margin * 0.5f);

        setLayoutParams(AndroidUtils.absListParamsFromInts(width, height));
        setBackgroundColor(Color.WHITE);
        // A clickable row would take the touch itself, and the ListView's item click listener
        // would then not fire for it.
        super.setClickable(false);

        thumbnail = new SizedImageView(context);
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The thumbnail is a square that leaves halfMargin above and below: 150 - 2*7 = 136 px in
        // the example, placed at x 15, y 7.
        thumbnail.setSize(height - halfMargin*2);
        thumbnail.setPosition(margin, halfMargin);
        addView(thumbnail);

        // The text area's width subtracts the full row height, which is the thumbnail's square
        // footprint.
        int contentWidth = width - height;
        float halfHeight = 0.5f * height;
        int contentHeight = (int) halfHeight;
        int start = (int) (height * 0.2f);

        // title fills the upper half of the row, right of the thumbnail
        this.titleView = new AutoFitTextView(context);
        titleView.applySize(contentWidth, contentHeight);
        // The title's top is halfHeight minus the truncated contentHeight, so it is 0, or 0.5 px
        // when the height is odd, and bottom gravity keeps the text against the row's middle line.
        titleView.moveTo(thumbnail.layoutWidth + thumbnail.getX(), halfHeight - contentHeight);
        titleView.setPadding(start, 0, 0, 0);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenLayout.getPrimaryTextSize(context));
        titleView.setTypeface(ScreenLayout.getMediumTitleFont(context));
        titleView.setBackgroundColor(Color.TRANSPARENT);
        titleView.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        titleView.setTextColor(Color.BLACK);
        titleView.setText("HUJI");
        addView(titleView);

        // subtitle fills the lower half of the row
        this.subtitleView = new AutoFitTextView(context);
        subtitleView.applySize(contentWidth, contentHeight);
        // The subtitle starts at the row's middle, and its top gravity keeps the text just below
        // that line, so the two lines meet at the centre.
        subtitleView.moveTo(thumbnail.layoutWidth + thumbnail.getX(), halfHeight);
        subtitleView.setPadding(start, 0, 0, 0);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenLayout.getSecondaryTextSize(context));
        subtitleView.setTypeface(ScreenLayout.getLightFont(context));
        subtitleView.setBackgroundColor(Color.TRANSPARENT);
        subtitleView.setGravity(Gravity.LEFT | Gravity.TOP);
        subtitleView.setTextColor(Color.BLACK);
        subtitleView.setText("23");
        addView(subtitleView);
    }

    public void setHighlighted(boolean select, boolean animated) {
        // A highlighted row drops to 30% opacity and an unhighlighted one returns to full opacity.
        float alpha = select ? 0.3f : 1f;
        if (animated) {
            // Selecting takes 0 ms so the press shows at once, while releasing fades back over 300
            // ms.
            animate().alpha(alpha).setDuration(select ? 0 : 300).start();
        }
        else {
            setAlpha(alpha);
        }
    }
}
