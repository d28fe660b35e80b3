/*
 * Adds a blue, fully rounded action button along the bottom of a TextRow panel. The button shrinks
 * to 90% while pressed and springs back on release or cancel. On a tap it calls the single
 * registered ClickListener with the touched view's id. DeveloperDialog supplies that listener to
 * start processing.
 */
package kr.co.zalreza.hujicam.f_Lab.e_developer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import app.media.AndroidUtils;
import app.media.Size2;

import kr.co.zalreza.hujicam.R;
import kr.co.zalreza.hujicam.a_Common.ScreenLayout;
import kr.co.zalreza.hujicam.c_Interface.AutoFitTextView;

public class BeginButton extends TextRow {

    public interface ClickListener {
        void onClick(int position);
    }

    /**
     * The blue rounded drawable used as buttonLabel's background.
     */
    GradientDrawable buttonBackground;
    AutoFitTextView buttonLabel;
    /**
     * The single callback for taps. It may be null, and then taps only animate the button.
     */
    ClickListener listener;

    public BeginButton(Context context, Size2 panelSize) {
        super(context, panelSize);

        int barHeight = ScreenLayout.getBarHeight(context);

        buttonBackground = new GradientDrawable();
        buttonBackground.setCornerRadius(barHeight);
        buttonBackground.setColor(ScreenLayout.colorBlue);

        int buttonTextSize = ScreenLayout.getMenuTextSize(context);
        buttonLabel = new AutoFitTextView(context);
        buttonLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
        buttonLabel.setTypeface(ScreenLayout.getRegularLabelFont(context));
        buttonLabel.setBackground(buttonBackground);
        buttonLabel.setGravity(Gravity.CENTER);
        buttonLabel.setTextColor(Color.WHITE);
        buttonLabel.setText(AndroidUtils.getStringSafe(context, R.string.begin_developing));
        // The button spans the panel width less the inherited padding on each side, and is one bar
        // high.
        buttonLabel.applySize(panelSize.width - padding * 2, barHeight);
        // x works out to exactly padding, because (W − (W − 2p)) / 2 = p. y leaves 2 × padding
        // below the button. For example, a 900×1000 panel with a 120 px bar and 30 px padding puts
        // an 840×120 button at (30, 820).
        buttonLabel.moveTo(
                0.5f * (panelSize.width - buttonLabel.width),
                panelSize.height - barHeight - padding * 2
        );
        buttonLabel.setOnTouchListener(touchListener);

        addView(buttonLabel);
    }

    /**
     * Pressing scales the button to 0.9 over 200 ms. Releasing scales it back to 1 over 300 ms.
     * Both use an accelerate-decelerate curve.
     */
    private void setHighlighted(boolean highlighted) {
        final float scale = highlighted ? 0.9f : 1;
        final long duration = highlighted ? 200 : 300;

        buttonLabel.animate()
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .scaleX(scale)
                .scaleY(scale)
                .setDuration(duration)
                .start();
    }

    @Override
    public boolean onTouchCancel(View v, MotionEvent event) {
        setHighlighted(false);
        return false;
    }

    @Override
    public boolean onTouchDown(View v, MotionEvent event) {
        setHighlighted(true);
        return true;
    }

    @Override
    public boolean onTap(View v, MotionEvent event) {
        setHighlighted(false);

        if (listener != null) {
            // The listener gets v.getId(), the touched view's id, rather than a list position.
            listener.onClick(v.getId());
        }

        return true;
    }

    @Override
    public boolean onTouchUpOutside(View v, MotionEvent event) {
        setHighlighted(false);
        return false;
    }

    /**
     * Replaces any earlier listener, since only one is kept.
     */
    public void setListener(ClickListener listener) {
        this.listener = listener;
    }
}
