/*
 * A setting row holding one centred, rounded white button that shows the review string. Touch
 * callbacks drive animateHighlight: touch-down turns the highlight on, and a tap, a release
 * outside or a cancel turns it off. Only a tap calls the ClickListener given to setListener. The
 * highlight animates the label's text colour and the colour of the shared GradientDrawable behind
 * it, so both must stay the same objects after construction.
 */
package kr.co.zalreza.hujicam.f_Lab.c_setting.c_item;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import app.media.AndroidUtils;

import kr.co.zalreza.hujicam.R;
import kr.co.zalreza.hujicam.a_Common.ScreenLayout;
import kr.co.zalreza.hujicam.c_Interface.AutoFitTextView;

public class ReviewSettingItem extends HJSettingItem {

    /**
     * Callback run on a tap. Only one listener is held at a time, and setListener replaces it.
     */
    public interface ClickListener {
        void onClick();
    }

    public AutoFitTextView label;
    /**
     * The same drawable is installed as the label's background, so animating its colour in
     * animateHighlight recolours the button.
     */
    GradientDrawable background;
    /**
     * Current highlight state. animateHighlight compares against it so a repeated press or release
     * does not restart the animation.
     */
    boolean highlighted;
    /**
     * Null until setListener is called. onTap checks for null, so a tap with no listener only
     * clears the highlight.
     */
    ClickListener clickListener;

    public ReviewSettingItem(Context context) {
        super(context);

        setBackgroundColor(Color.BLACK);
        // The bar height is used three ways: as the corner radius, as the base for the label
        // height (0.7 × radius) and as the top offset (0.2 × radius). For example, a radius of 100
        // gives a label 70 tall placed 20 down.
        int radius = ScreenLayout.getBarHeight(this.context);

        background = new GradientDrawable();
        background.setCornerRadius(radius);
        background.setColor(Color.WHITE);

        int textSize = ScreenLayout.getPrimaryTextSize(this.context);
        label = new AutoFitTextView(this.context);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        label.setText(AndroidUtils.getStringSafe(this.context, R.string.write_a_review));
        label.setTypeface(ScreenLayout.getRegularFont(this.context));
        label.setGravity(Gravity.CENTER);
        label.setBackgroundColor(Color.WHITE);
        label.setOnTouchListener(touchListener);
        label.setTextColor(Color.BLACK);
        // This drawable replaces the plain white background set two lines above. Its colour is
        // what the release and press animation changes.
        label.setBackground(background);
        // The width spans the row minus a side margin on each side, and moveTo places the left
        // edge at that margin.
        label.applySize(layoutWidth - sideMargin * 2, 0.7f * radius);
        label.moveTo(sideMargin, radius * 0.2f);
        label.setClickable(true);

        addView(label);
    }

    @Override
    public boolean onTouchUpOutside(View v, MotionEvent event) {
        animateHighlight(false);
        return false;
    }

    @Override
    public boolean onTouchDown(View v, MotionEvent event) {
        animateHighlight(true);
        return true;
    }

    @Override
    public boolean onTap(View v, MotionEvent event) {
        animateHighlight(false);
        if (clickListener != null) clickListener.onClick();
        return true;
    }

    @Override
    public boolean onTouchCancel(View v, MotionEvent event) {
        animateHighlight(false);
        return false;
    }

    // Animation Properties
    // --------------------------------------------------------------------------------

    public void animateHighlight(boolean press) {
        // If the state is already the requested one, no animators start. This stops a second
        // cancel or release from replaying the fade.
        if (highlighted == press) return;
        highlighted = press;

        int[] colors_text = new int[] { Color.BLACK, Color.WHITE };
        int[] colors_background = new int[] { Color.WHITE, ScreenLayout.colorBlueDark };

        // The index picks the animation's start colour, and 1 - index picks its end. A press gives
        // index 0, so the text goes black→white and the background goes white→colorBlueDark. A
        // release gives index 1 and runs the same pair in reverse.
        int color = 1;
        if (press == true) {
            color = 0;
        }

        // ObjectAnimator resolves "textColor" to setTextColor(int). ArgbEvaluator blends each
        // channel instead of interpolating the raw int.
        ObjectAnimator anim1 = ObjectAnimator.ofObject(
                label,
                "textColor",
                new ArgbEvaluator(),
                colors_text[color], colors_text[1 - color]);
        anim1.setDuration(100);
        anim1.setInterpolator(new LinearInterpolator());
        anim1.start();

        // The property name becomes setColor on the GradientDrawable, the same object used as the
        // label's background.
        ObjectAnimator anim2 = ObjectAnimator.ofObject(
                background,
                "Color",
                new ArgbEvaluator(),
                colors_background[color], colors_background[1 - color]);
        anim2.setDuration(100);
        anim2.setInterpolator(new LinearInterpolator());
        anim2.start();
    }

    /**
     * Passing null is allowed. onTap then skips the callback.
     */
    public void setListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
