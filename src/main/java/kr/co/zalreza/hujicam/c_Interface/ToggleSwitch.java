/*
 * An animated on/off switch: a rounded track with a round knob, right-aligned inside the view. Its
 * geometry is computed in setLayoutParams, which then snaps the knob and colours to the current
 * state. Knob position depends on the track's size and position, so the switch looks correct only
 * after layout params have been set. A tap or setChecked updates the checked flag and then runs
 * three parallel animators for the track fill, the track stroke and the knob x. A tap also
 * notifies an optional ToggleListener.
 */
package kr.co.zalreza.hujicam.c_Interface;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import kr.co.zalreza.hujicam.a_Common.ScreenLayout;

public class ToggleSwitch extends DraggableFrameLayout {
    DraggableFrameLayout track;
    DraggableFrameLayout knob;
    GradientDrawable trackDrawable;
    GradientDrawable knobDrawable;
    /**
     * strokeWidth is also used as the knob's inset from the track edges, which is two stroke
     * widths on each side.
     */
    public int strokeWidth, itemId;
    public int checkedColor, uncheckedColor;
    /**
     * A transparent checkedStrokeColor makes the outline fade out when the switch turns on,
     * leaving only the fill.
     */
    public int checkedStrokeColor, uncheckedStrokeColor;
    public boolean checked;
    private ToggleListener listener;


    public ToggleSwitch(Context context) {
        super(context);
        setOnTouchListener(touchListener);
        setClickable(true);

        trackDrawable = new GradientDrawable();
        strokeWidth = ScreenLayout.getLineWidth(context);
        // The initial stroke uses the same value later stored as uncheckedStrokeColor, matching
        // the unchecked default.
        trackDrawable.setStroke(strokeWidth,
                Color.argb(255, 58, 62, 66));

        track = new DraggableFrameLayout(context);
        track.setBackground(trackDrawable);
        addView(track);

        knobDrawable = new GradientDrawable();
        knobDrawable.setColor(Color.WHITE);

        knob = new DraggableFrameLayout(context);
        knob.setBackground(knobDrawable);
        addView(knob);

        checkedColor = ScreenLayout.colorBlueMid;
        uncheckedColor = Color.TRANSPARENT;
        checkedStrokeColor = Color.TRANSPARENT;
        uncheckedStrokeColor = Color.argb(255, 58, 62, 66);
    }

    @Override
    public boolean onTap(View v, MotionEvent event) {
        // The listener, which may be null, sees the new value before the animation starts.
        checked = !checked;
        if(listener != null)
            listener.onToggle(this, checked);
        animateToggle(true);
        return true;
    }

    public void setChecked(boolean checked, boolean animated) {
        this.checked = checked;
        animateToggle(animated);
    }


    void animateToggle(boolean animated) {
        // Index 0 of each colour pair holds the checked colour and index 1 the unchecked one.
        int current = checked ? 1 : 0;
        int other = 1 - current;

        final int[] colors = new int[]{checkedColor, uncheckedColor};
        final int[] strokeColors = new int[]{checkedStrokeColor, uncheckedStrokeColor};
        // A zero duration applies each animator's end value without a visible transition.
        // setLayoutParams relies on this to place the knob.
        long duration = animated ? 250 : 0;

        // Fill and stroke run from the colour at index current to the one at index other, which is
        // the new state's colour, while the knob moves toward position current.
        final ValueAnimator animator = ValueAnimator
                .ofObject(new ArgbEvaluator(), colors[current], colors[other]);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                trackDrawable.setColor((Integer)animation.getAnimatedValue());
            }
        });
        animator.setDuration(duration);

        final ValueAnimator strokeAnimator = ValueAnimator
                .ofObject(new ArgbEvaluator(), strokeColors[current], strokeColors[other]);
        strokeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        strokeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                trackDrawable.setStroke(strokeWidth, (Integer)animation.getAnimatedValue());
            }
        });
        strokeAnimator.setDuration(duration);

        // Knob travels between the inner left and right edges of the track
        final int startX = (int)track.getX() + strokeWidth + strokeWidth;
        final int endX = (int)track.getX() + track.layoutWidth - knob.layoutWidth - strokeWidth - strokeWidth;
        final int distance = endX - startX;

        ValueAnimator xAnimator = new ValueAnimator();
        xAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        // Unchecked means other 1 to current 0, which slides the knob left. Checked means 0 to 1,
        // which slides it right to endX.
        xAnimator.setFloatValues(other, current);
        xAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = ((float)animation.getAnimatedValue());
                knob.setX(startX + distance * fraction);
            }
        });
        xAnimator.setDuration(duration);

        animator.start();
        strokeAnimator.start();
        xAnimator.start();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A disabled switch is shown at 40% opacity.
        setAlpha(enabled ? 1.0f : 0.4f);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Reads layoutHeight after the superclass call has applied the new params. A 60px height
        // gives a track 31px high (60 × 0.53, truncated) and 52px wide (31 × 1.7, truncated).
        int sliderHeight = (int)(layoutHeight * 0.53f);
        int sliderWidth = (int)(sliderHeight * 1.7f);

        track.setLayoutSizePx(sliderWidth, sliderHeight);
        trackDrawable.setCornerRadius(track.layoutWidth * 0.5f);
        // The track is pushed against the right edge and centred vertically, leaving the space on
        // its left free.
        track.setPosition(layoutWidth - sliderWidth,
                layoutHeight * 0.5f - sliderHeight * 0.5f);

        // The knob's diameter is the track height minus four stroke widths. Height 31 and stroke 2
        // give 23. The knob is then centred on the track's vertical midline.
        knob.setSize(sliderHeight - strokeWidth * 4);
        knob.setY(track.getY() + track.layoutHeight * 0.5f - knob.layoutHeight * 0.5f);

        knobDrawable.setCornerRadius(knob.layoutWidth);

        // Re-applies the current state instantly, so the knob is repositioned for the new track
        // geometry without animating.
        animateToggle(false);
    }

    public void setListener(ToggleListener listener) {
        this.listener = listener;
    }

    public interface ToggleListener {
        void onToggle(ToggleSwitch toggle, boolean checked);
    }
}
