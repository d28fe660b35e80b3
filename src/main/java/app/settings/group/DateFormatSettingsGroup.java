/*
 * Shows a three-row settings group: a header, then two detail rows with the current date and
 * format choices from HJApp.settings. Each row's value is the entry at the stored index in the
 * matching options array. Rows are created by the base ItemAdapter and then filled by position.
 * Tapping row 1 or 2 asks the owning SettingsPage to open the matching detail view. When that view
 * reports a DATE or FORMAT change, the page calls refresh on this group, which rebinds the rows so
 * the labels show the new index.
 */
package app.settings.group;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import app.media.AndroidUtils;
import app.settings.page.SettingsPage;

import kr.co.zalreza.hujicam.R;
import kr.co.zalreza.hujicam.a_Common.HJApp;
import kr.co.zalreza.hujicam.a_Common.ScreenLayout;
import kr.co.zalreza.hujicam.f_Lab.c_setting.c_item.HJSettingItem;
import kr.co.zalreza.hujicam.f_Lab.c_setting.c_item.TextSettingItem;
import kr.co.zalreza.hujicam.f_Lab.c_setting.c_item.ValueSettingItem;

public class DateFormatSettingsGroup extends SettingsGroupView {
    public DateFormatSettingsGroup(Context context, SettingsPage page) {
        super(context, page);
    	// The adapter is assigned after super returns, because the base constructor is what
    	// creates listView.
    	adapter = new DateFormatAdapter();
    	listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnTouchListener(touchListener);
    }

    /**
     * Three bar heights, one per row in getCount. The base constructor calls this, so it may use
     * only inherited state.
     */
    @Override public int getGroupHeight() { return ScreenLayout.getBarHeight(context) * 3; }


    class DateFormatAdapter extends ItemAdapter {
        @Override public int getCount() { return 3; }
        @Override public Object getItem(int position) { return null; }
        @Override public long getItemId(int position) { return position; }

        /**
         * Position 0 is the header and positions 1 and 2 are details. Any other position falls
         * back to HEADER.
         */
        @Override public int getItemViewType(int position) {
            HJSettingItem.Item type = HJSettingItem.Item.HEADER;
            if(position == 0) type = HJSettingItem.Item.HEADER;
            else if(position == 1 || position == 2) type = HJSettingItem.Item.DETAIL;
            return type.getValue();
        }

        @Override public int getViewTypeCount() { return 2; }

        @Override public View getView(int position, View v, ViewGroup parent) {
            View view = super.getView(position, v, parent);

            int type = getItemViewType(position);
            // The header row shows only a label. The base getView has already created a
            // TextSettingItem for this type, so the cast matches.
            if(type == HJSettingItem.Item.HEADER.getValue()) { TextSettingItem item = (TextSettingItem)view; item.label.setText(AndroidUtils.getStringSafe(context, R.string.date_stamp)); }
            else if(type == HJSettingItem.Item.DETAIL.getValue()) { ValueSettingItem item = (ValueSettingItem)view; item.active = true;
                // Detail rows are marked active before they are filled. Row 1 shows the date
                // setting and row 2 shows the format setting.
                if(position == 1) {
                    String value = AndroidUtils.getStringSafe(context, R.string.date); String[] values = HJApp.settings.getDateOptions();
                    // The tag records which row this reused view is showing.
                    item.titleLabel.setText(value); item.setTag(position);
                    // The stored index picks the label, e.g. date index 1 shows the second entry
                    // of getDateOptions. It must lie within the array.
                    value = values[HJApp.settings.getDateIndex()]; item.detailLabel.setText(value);
                }
                else if(position == 2) {
                    // The format row works like the date row, but reads getFormatOptions and
                    // getFormatIndex. The index must lie within that array.
                    String value = AndroidUtils.getStringSafe(context, R.string.format); String[] values = HJApp.settings.getFormatOptions();
                    item.titleLabel.setText(value); item.setTag(position);
                    // For example, a format index of 0 shows the first entry of getFormatOptions.
                    value = values[HJApp.settings.getFormatIndex()]; item.detailLabel.setText(value);
                }
            } return view;
        }
    }


    /**
     * Only rows 1 and 2 react, and a header tap does nothing. SettingsPage ignores the request
     * while another detail view is already open.
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() { @Override public void onItemClick(AdapterView<?> parent, View clicked, int position, long id) {
        if(position == 1) { page.showDateDetail(); }
        else if(position == 2) { page.showFormatDetail(); }
    }};
}
