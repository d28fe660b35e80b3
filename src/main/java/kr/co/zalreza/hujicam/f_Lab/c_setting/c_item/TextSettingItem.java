/*
 * A black section-heading row. It shows a gray label in the light heading font, left-aligned after
 * the side margin and pushed down by half the row height, with its text set by the caller.
 */
package kr.co.zalreza.hujicam.f_Lab.c_setting.c_item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;

import kr.co.zalreza.hujicam.a_Common.ScreenLayout;
import kr.co.zalreza.hujicam.c_Interface.AutoFitTextView;

public class TextSettingItem extends HJSettingItem {

    /**
     * Public so the owner can set the heading text.
     */
    public AutoFitTextView label;

    /**
     * Gravity.LEFT is used instead of START, so the heading stays on the left even in
     * right-to-left layouts.
     */
    @SuppressLint("RtlHardcoded")
    public TextSettingItem(Context context) {
        super(context);

        setBackgroundColor(Color.BLACK);

        label = new AutoFitTextView(this.context);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenLayout.getHeadingTextSize(this.context));
        // The top padding of half the row height moves the vertically centred text into the lower
        // part of the label. For example, layoutHeight 100 gives a top padding of 50.
        label.setPadding(sideMargin, (int)(0.5f * layoutHeight), 0, 0);
        label.setTypeface(ScreenLayout.getLightHeadingFont(this.context));
        label.setBackgroundColor(Color.TRANSPARENT);
        label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        label.setTextColor(ScreenLayout.colorGray);

        addView(label);
    }
}
