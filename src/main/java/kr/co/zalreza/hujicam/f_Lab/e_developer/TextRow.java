/*
 * Builds a transparent, non-clickable row the size of the whole panel, with a black, left-aligned
 * label one bar high along its top. The public padding and label fields let subclasses such as
 * BeginButton size and place their own views to match.
 */
package kr.co.zalreza.hujicam.f_Lab.e_developer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;

import app.media.AndroidUtils;
import app.media.Size2;

import kr.co.zalreza.hujicam.a_Common.ScreenLayout;
import kr.co.zalreza.hujicam.c_Interface.AutoFitTextView;
import kr.co.zalreza.hujicam.c_Interface.DraggableFrameLayout;

public class TextRow extends DraggableFrameLayout {

    public int padding;
    public AutoFitTextView label;

    @SuppressLint("RtlHardcoded")
    public TextRow(Context context, Size2 panelSize) {
        super(context);

        // The row takes the full panel size, not one bar, so subclasses can place views anywhere
        // in the panel.
        setLayoutParams(AndroidUtils.absListParamsFromPoint(panelSize));
        setBackgroundColor(Color.TRANSPARENT);
        setClickable(false);

        // 10 dp is converted to pixels. BeginButton reuses this value for its side and bottom
        // insets.
        this.padding = (int) AndroidUtils.dpToPx(this.context, 10);
        final int barHeight = ScreenLayout.getBarHeight(this.context);
        final int textSize = ScreenLayout.getSmallHeadingTextSize(this.context);

        // add title label
        label = new AutoFitTextView(this.context);
        // The label spans the panel width at one bar height and stays at the row's top-left
        // corner.
        label.applySize(panelSize.width, barHeight);
        label.setPadding(padding, 0, 0, 0);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        label.setTypeface(ScreenLayout.getLightTextFont(this.context));
        label.setBackgroundColor(Color.TRANSPARENT);
        label.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        label.setTextColor(Color.BLACK);

        addView(label);
    }

}
