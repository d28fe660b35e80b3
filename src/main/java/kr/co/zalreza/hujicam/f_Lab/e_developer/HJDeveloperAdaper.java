package kr.co.zalreza.hujicam.f_Lab.e_developer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import e.a.a.a.a.e_2;
import e.a.a.a.a.f;

import kr.co.zalreza.hujicam.R;
import kr.co.zalreza.hujicam.a_Common.HJApp;
import kr.co.zalreza.hujicam.a_Common.ScreenUtils;

/**
 * Fixed list of five developer rows; each position equals the value of its Item constant.
 */
public class HJDeveloperAdaper extends BaseAdapter {
    private Context context;
    e_2 config;
    DeveloperListener listener;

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

    HJDeveloperAdaper(Context context, DeveloperListener listener, ListView listView, e_2 config) {
        this.context = context;
        this.listener = listener;
        this.config = config;
    }

    /**
     * Maps an adapter position to an index among the attached children, e.g. first visible 2 and
     * position 4 give child 2.
     */
    private int toChildIndex(ListView listView, int index) {
        int firstPosition = listView.getFirstVisiblePosition();
        int position = index - firstPosition;
        return position;
    }

    DeveloperRowView getRowView(ListView listView, int position) {
        position = toChildIndex(listView, position);

        // The cast assumes every child of this list is a DeveloperRowView.
        return (DeveloperRowView)listView.getChildAt(position);
    }

    @Override
    public int getCount() {
        // Must stay equal to the number of Item constants.
        return 5;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every Type value, since getItemViewType returns 0 to 2.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        Type type;
        // Positions outside 0 to 4 fall back to type 0.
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
    public View getView(int position, View cv, ViewGroup parent) {
        View convertView = cv;
        int type = getItemViewType(position);

        // The list only hands back a view of the same type, so the casts below match what is built
        // here.
        if (null == convertView) {
            if (type == Type.DATE.getValue()) {
                e_2 itemConfig = new e_2(config.a, ScreenUtils.getRowHeight(context));
                convertView = new DateRowView(context, itemConfig);
            }
            else if (type == Type.SWITCH.getValue()) {
                e_2 itemConfig = new e_2(config.a, ScreenUtils.getRowHeight(context));
                convertView = new SwitchRowView(context, itemConfig);
            }
            else if (type == Type.BUTTON.getValue()) {
                // The button row is twice the normal row height.
                e_2 itemConfig = new e_2(config.a, ScreenUtils.getRowHeight(context) * 2);
                convertView = new ButtonRowView(context, itemConfig);
            }
        }

        if (position == Item.DATE.getValue()) {
            DateRowView row = (DateRowView)convertView;
            row.label.setText(f.u(context, R.string.date));
            row.setListener(listener.onDateChanged);
            row.setSelect(HJApp.Settings.isDateSelected());
        }
        else if (position == Item.LIGHT.getValue()) {
            // Switch views are shared by three positions, so label, itemId, state and enabled are
            // all rebound; itemId tells the shared listener which setting changed.
            SwitchRowView row = (SwitchRowView)convertView;
            row.label.setText(f.u(context, R.string.random_light_effects));

            row.switchView.setListener(listener.onSwitchChanged);
            row.switchView.itemId = Item.LIGHT.getValue();
            row.setOn(HJApp.Settings.isRandomLightEnabled());
            // Clears a disabled state left by a recycled SAVE_IN_APP row.
            row.setEnabled(true);
        }
        else if (position == Item.AUTO_SAVE.getValue()) {
            SwitchRowView row = (SwitchRowView)convertView;
            row.label.setText(f.u(context, R.string.save_immediately_into_photos));

            row.switchView.setListener(listener.onSwitchChanged);
            row.switchView.itemId = Item.AUTO_SAVE.getValue();
            row.setOn(HJApp.Settings.isAutoSaveEnabled());
            row.setEnabled(true);
        }
        else if (position == Item.SAVE_IN_APP.getValue()) {
            SwitchRowView row = (SwitchRowView)convertView;
            row.label.setText(f.u(context, R.string.also_Keep_in_the_app));

            row.switchView.setListener(listener.onSwitchChanged);
            row.switchView.itemId = Item.SAVE_IN_APP.getValue();
            row.setOn(HJApp.Settings.isKeepInAppEnabled());

            // Only editable while auto-save is on
            boolean enabled = HJApp.Settings.isAutoSaveEnabled();
            row.setEnabled(enabled);
        }
        else if (position == Item.DEVELOP.getValue()) {
            ButtonRowView row = (ButtonRowView)convertView;
            row.setListener(listener.onDevelopClick);
            row.label.setText("");
        }

        return convertView;
    }
}
