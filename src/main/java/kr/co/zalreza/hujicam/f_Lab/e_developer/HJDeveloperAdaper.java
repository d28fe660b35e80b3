/*
 * Feeds the developer dialog's list exactly five fixed rows: a date option, three toggle switches
 * and a begin button. Each position maps to one of three view types, so the list only recycles a
 * row into a slot of the same class. `getView` builds a row only when none is recycled, then
 * always binds its label, a listener taken from the dialog, and the current value from
 * `HJApp.settings`. `getRowView` lets the dialog reach an on-screen row by adapter position.
 */
package kr.co.zalreza.hujicam.f_Lab.e_developer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import app.media.AndroidUtils;
import app.media.Size2;

import kr.co.zalreza.hujicam.R;
import kr.co.zalreza.hujicam.a_Common.HJApp;
import kr.co.zalreza.hujicam.a_Common.ScreenLayout;

public class HJDeveloperAdaper extends BaseAdapter {
    private Context context;
    /**
     * Its width sets the width of every row the adapter creates.
     */
    Size2 panelSize;
    DeveloperDialog dialog;

    public enum Item {
        DATE (0),
        LIGHT (1),
        AUTO_SAVE (2),
        SAVE_IN_APP (3),
        DEVELOP (4);

        private int value;

        Item(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum Type {
        DATE (0),
        SWITCH (1),
        BUTTON (2);

        private int value;

        Type(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    HJDeveloperAdaper(Context context, DeveloperDialog dialog, ListView listView, Size2 panelSize) {
        this.context = context;
        this.dialog = dialog;
        this.panelSize = panelSize;
    }

    /**
     * Children exist only for visible rows, counted from the first visible one. For example,
     * position 3 with first visible position 1 gives child 2.
     */
    private int toChildIndex(ListView listView, int index) {
        return index - listView.getFirstVisiblePosition();
    }

    /**
     * Returns null when the row at that position is off screen, since `getChildAt` has no child at
     * that index.
     */
    TextRow getRowView(ListView listView, int position) {
        position = toChildIndex(listView, position);

        // The cast assumes every child of this list is a TextRow.
        return (TextRow)listView.getChildAt(position);
    }

    @Override
    public int getCount() {
        // Must match the five `Item` values, because `getView` binds rows by those positions.
        return 5;
    }

    @Override
    public Object getItem(int position) {
        // Rows carry no data object; `getView` reads each value straight from the settings.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values that `getItemViewType` can return, 0 to 2, or
        // recycling would break.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, position 2 (AUTO_SAVE) maps to SWITCH and returns 1. Positions outside 0–4
        // fall back to 0.
        Type type;
        if (position == Item.DATE.getValue())
            type = Type.DATE;
        else if (position == Item.LIGHT.getValue())
            type = Type.SWITCH;
        else if (position == Item.AUTO_SAVE.getValue())
            type = Type.SWITCH;
        else if (position == Item.SAVE_IN_APP.getValue())
            type = Type.SWITCH;
        else if (position == Item.DEVELOP.getValue())
            type = Type.BUTTON;
        else
            return 0;

        return type.getValue();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        // A recycled `convertView` already has the right class, because the list recycles views
        // per view type.
        if (null == convertView) {
            if (type == Type.DATE.getValue()) {
                Size2 rowSize = new Size2(panelSize.width, ScreenLayout.getBarHeight(context));
                convertView = new OptionRow(context, rowSize);
            }
            else if (type == Type.SWITCH.getValue()) {
                Size2 rowSize = new Size2(panelSize.width, ScreenLayout.getBarHeight(context));
                convertView = new ToggleRow(context, rowSize);
            }
            else if (type == Type.BUTTON.getValue()) {
                // The button row is twice the bar height of the other rows.
                Size2 rowSize = new Size2(panelSize.width, ScreenLayout.getBarHeight(context) * 2);
                convertView = new BeginButton(context, rowSize);
            }
        }

        // This binding runs for both new and recycled views, so any text, listener or state left
        // over from an earlier use is overwritten.
        if (position == Item.DATE.getValue()) {
            OptionRow row = (OptionRow)convertView;
            row.label.setText(AndroidUtils.getStringSafe(context, R.string.date));
            row.setListener(dialog.dateModeListener);
            row.setSelect(HJApp.settings.getDevDateMode());
        }
        else if (position == Item.LIGHT.getValue()) {
            ToggleRow row = (ToggleRow)convertView;
            row.label.setText(AndroidUtils.getStringSafe(context, R.string.random_light_effects));

            row.switchView.setListener(dialog.switchListener);
            // One `switchListener` is shared by all three toggles, and `itemId` tells it which
            // setting changed.
            row.switchView.itemId = Item.LIGHT.getValue();
            row.setOn(HJApp.settings.isDevLight());
            // Enabling explicitly matters because a recycled `ToggleRow` may come from the
            // SAVE_IN_APP slot, which can be disabled.
            row.setEnabled(true);
        }
        else if (position == Item.AUTO_SAVE.getValue()) {
            ToggleRow row = (ToggleRow)convertView;
            row.label.setText(AndroidUtils.getStringSafe(context, R.string.save_immediately_into_photos));

            row.switchView.setListener(dialog.switchListener);
            row.switchView.itemId = Item.AUTO_SAVE.getValue();
            row.setOn(HJApp.settings.isDevAutoSave());
            row.setEnabled(true);
        }
        else if (position == Item.SAVE_IN_APP.getValue()) {
            ToggleRow row = (ToggleRow)convertView;
            row.label.setText(AndroidUtils.getStringSafe(context, R.string.also_Keep_in_the_app));

            row.switchView.setListener(dialog.switchListener);
            row.switchView.itemId = Item.SAVE_IN_APP.getValue();
            row.setOn(HJApp.settings.isDevSaveInApp());

            // Only editable while auto-save is on
            boolean enabled = HJApp.settings.isDevAutoSave();
            // This enabled state only refreshes when the list calls `getView` again for this row.
            row.setEnabled(enabled);
        }
        else if (position == Item.DEVELOP.getValue()) {
            BeginButton row = (BeginButton)convertView;
            row.setListener(dialog.pressListener);
            row.label.setText("");
        }

        return convertView;
    }
}
