/*
 * The title pads in by sideMargin on the left. The chevron is a square 28% of the row height,
 * vertically centred and right-aligned at sideMargin from the edge. The detail label has no offset
 * set, so its width alone decides where its right-aligned text ends: a gap of 10% of the row
 * height before the chevron. The chevron bitmap comes from createArrowBitmap in the base class.
 */
package kr.co.zalreza.hujicam.f_Lab.c_setting.c_item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;

import kr.co.zalreza.hujicam.a_Common.ScreenLayout;
import kr.co.zalreza.hujicam.c_Interface.AutoFitTextView;
import kr.co.zalreza.hujicam.c_Interface.SizedImageView;

/**
 * Row with the title label on the left, a chevron on the right, and a right-aligned detail label
 * ending just before the chevron.
 */
public class ValueSettingItem extends HJSettingItem {

    public AutoFitTextView titleLabel;
    public SizedImageView icon;
    public AutoFitTextView detailLabel;

    /**
     * LEFT and RIGHT gravity keep the title and the detail on fixed sides even in right-to-left
     * layouts.
     */
    @SuppressLint("RtlHardcoded")
    public ValueSettingItem(Context context) {
        super(context);

        int textSize = ScreenLayout.getPrimaryTextSize(this.context);

        titleLabel = new AutoFitTextView(this.context);
        titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        titleLabel.setPadding(this.sideMargin, 0, 0, 0);
        titleLabel.setTypeface(ScreenLayout.getRegularFont(this.context));
        titleLabel.setBackgroundColor(Color.TRANSPARENT);
        titleLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        titleLabel.setTextColor(Color.WHITE);
        addView(titleLabel);

        // For example, layoutHeight 100 gives a 28-pixel chevron.
        int iconSize = (int)(0.28f * layoutHeight);

        icon = new SizedImageView(this.context);
        icon.setSize(iconSize);
        icon.setImageBitmap(createArrowBitmap(iconSize, iconSize));
        // Continuing the example, layoutWidth 1000 and sideMargin 40 place the chevron at x = 932
        // and y = 36.
        icon.setX(layoutWidth - sideMargin - iconSize);
        icon.setY(0.5f * layoutHeight - 0.5f * iconSize);
        addView(icon);

        detailLabel = new AutoFitTextView(this.context);
        detailLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // Continuing the example, the width is 1000 − 40 − 28 − 10 = 922, so the detail text ends
        // 10 pixels left of the chevron at 932.
        detailLabel.applySize(
                layoutWidth - sideMargin - iconSize - (int)(0.1f * layoutHeight),
                layoutHeight);
        // Copies the title's typeface, so the title must have its typeface set before this line.
        detailLabel.setTypeface(titleLabel.getTypeface());
        detailLabel.setBackgroundColor(Color.TRANSPARENT);
        detailLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        detailLabel.setTextColor(Color.WHITE);
        addView(detailLabel);
    }
}
