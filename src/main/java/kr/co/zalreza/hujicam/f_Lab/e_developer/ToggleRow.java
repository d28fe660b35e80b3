/*
 * Builds the switch once at construction and keeps its enabled state and the label's fade in step
 * with the row.
 */
package kr.co.zalreza.hujicam.f_Lab.e_developer;

import android.content.Context;

import app.media.Size2;

import kr.co.zalreza.hujicam.a_Common.ScreenLayout;
import kr.co.zalreza.hujicam.c_Interface.ToggleSwitch;

/**
 * A row with its label on the left and a ToggleSwitch on the right. The switch's itemId field
 * carries the row's Item value, which the shared listener reads.
 */
public class ToggleRow extends TextRow {

    public ToggleSwitch switchView;

    public ToggleRow(Context context, Size2 panelSize) {
        super(context, panelSize);

        int barHeight = ScreenLayout.getBarHeight(context);

        switchView = new ToggleSwitch(context);
        // One bar high and twice as wide, right-aligned inside the row padding.
        switchView.setLayoutSizePx(barHeight * 2, barHeight);
        // Example: a 1080 px panel, 54 px padding and 100 px bars give a 200 px switch at x = 826.
        switchView.setX(panelSize.width - padding - switchView.layoutWidth);
        addView(switchView);
    }

    public void setOn(boolean on) {
        switchView.setChecked(on, false);
    }

    /**
     * A disabled row takes no toggles and fades its label to 30%.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The switch is disabled too, so taps on it change nothing while the row is off.
        switchView.setEnabled(enabled);
        label.setAlpha(enabled ? 1f : 0.3f);
    }
}
