/*
 * Builds one tappable text for each date option in the settings and lays them across the right two
 * thirds of the row. Touches reach onTap through the inherited touchListener, which colours the
 * tapped option and reports its index. setSelect on its own colours an option without reporting
 * it, which is how a stored choice is shown.
 */
package kr.co.zalreza.hujicam.f_Lab.e_developer;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import app.media.Size2;

import kr.co.zalreza.hujicam.a_Common.HJApp;
import kr.co.zalreza.hujicam.a_Common.ScreenLayout;
import kr.co.zalreza.hujicam.c_Interface.AutoFitTextView;

/**
 * A row with its label on the left and the date options side by side on the right. A tap selects
 * an option, draws it in blue and passes its index to the listener.
 */
public class OptionRow extends TextRow {

    public interface SelectListener {
        void onSelect(int position);
    }

    AutoFitTextView[] choices;
    SelectListener listener;

    public OptionRow(Context context, Size2 panelSize) {
        super(context, panelSize);

        int barHeight = ScreenLayout.getBarHeight(context);
        String[] options = HJApp.settings.getDateOptions();

        // The options share the right two thirds of the row, inside the row padding. Each view's
        // id is its option index.
        float choiceWidth = (panelSize.width * 2 / 3 - padding) / options.length;
        choices = new AutoFitTextView[options.length];
        for (int i = 0; i < options.length; i++) {
            AutoFitTextView choice = new AutoFitTextView(context);
            choice.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenLayout.getSmallHeadingTextSize(context));
            choice.setTypeface(ScreenLayout.getLightTextFont(context));
            choice.setBackgroundColor(Color.TRANSPARENT);
            choice.setGravity(Gravity.CENTER);
            choice.setSingleLine(true);
            choice.setText(options[i]);
            // onTap reads the index back from the id, so the ids run from 0 to n-1 in option
            // order.
            choice.setId(i);
            choice.applySize(choiceWidth, barHeight);
            // With the numbers above, option 1 starts at 360 + 222 = 582.
            choice.moveTo(panelSize.width / 3 + choiceWidth * i, 0);
            choice.setOnTouchListener(touchListener);
            choices[i] = choice;
            addView(choice);
        }
    }

    @Override
    public boolean onTap(View v, MotionEvent event) {
        // The colours are updated before the listener runs, and also when no listener is set.
        setSelect(v.getId());
        if (listener != null) {
            listener.onSelect(v.getId());
        }
        return true;
    }

    /**
     * A position outside 0 to n-1, such as -1, leaves every option gray.
     */
    public void setSelect(int position) {
        for (int i = 0; i < choices.length; i++) {
            choices[i].setTextColor(i == position ? ScreenLayout.colorBlue : Color.GRAY);
        }
    }

    public void setListener(SelectListener listener) {
        this.listener = listener;
    }
}
