/*
 * Settings-row base that recomputes its width and side padding each time layout params are
 * assigned.
 */
package kr.co.zalreza.hujicam.c_Interface;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Base of the settings rows: width follows layoutWidth, and sideMargin is the row's side padding
 * (5% of the width, the inset the detail page's option rows use too).
 */
public class SettingItemBase extends DraggableFrameLayout {
    public int width, sideMargin;

    public SettingItemBase(Context context) {
        super(context);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Read after super.setLayoutParams, so these follow any layoutWidth it sets; a width of
        // 1080 gives a sideMargin of 54.
        width = layoutWidth;
        sideMargin = (int)(0.05f * width);
    }
}
