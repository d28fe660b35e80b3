/*
 * A row with a white label on the left and a ToggleSwitch pinned to the right edge. setEnabled
 * passes the state to the switch and dims the label, so both parts always show the same enabled
 * state.
 */
package kr.co.zalreza.hujicam.f_Lab.c_setting.c_item;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;

import kr.co.zalreza.hujicam.a_Common.ScreenLayout;
import kr.co.zalreza.hujicam.c_Interface.AutoFitTextView;
import kr.co.zalreza.hujicam.c_Interface.ToggleSwitch;

public class ToggleSettingItem extends HJSettingItem {

    public AutoFitTextView label;
    /**
     * Public so the owner can read or change the switch state.
     */
    public ToggleSwitch toggle;

    public ToggleSettingItem(Context context) {
        super(context);

        int textSize = ScreenLayout.getPrimaryTextSize(this.context);

        label = new AutoFitTextView(this.context);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        label.setPadding(sideMargin, 0, 0, 0);
        label.setTypeface(ScreenLayout.getRegularFont(this.context));
        label.setBackgroundColor(Color.TRANSPARENT);
        label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        label.setTextColor(Color.WHITE);
        addView(label);

        toggle = new ToggleSwitch(this.context);
        // The switch is as tall as the row and twice as wide. For example, layoutHeight 100 gives
        // a 200×100 switch.
        toggle.setLayoutSizePx(layoutHeight * 2, layoutHeight);
        // This reads toggle.layoutWidth, which setLayoutSizePx set on the line above, so the order
        // matters. For example, layoutWidth 1000, sideMargin 40 and a switch width of 200 give x =
        // 760.
        toggle.setX(layoutWidth - sideMargin - toggle.layoutWidth);
        addView(toggle);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        toggle.setEnabled(enabled);
        // A disabled row shows its label at 30% opacity, and an enabled row shows it at full
        // opacity.
        label.setAlpha(enabled ? 1f : 0.3f);
    }
}
