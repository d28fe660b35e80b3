/*
 * Shows a four-row group. Row 0 is a header for premium users and a purchase button for everyone
 * else. Rows 1 to 3 are switches for auto-save, keep-in-app and preserve-original. getView stores
 * each switch's row number in toggle.itemId and routes all three switches to extraListener, which
 * writes the matching setting back. The switches are enabled only for premium users, and
 * keep-in-app also needs auto-save to be on. So when auto-save changes, the listener updates row
 * 2's enabled state at once without rebinding the list. The button row sends the page to its
 * purchase page.
 */
package app.settings.group;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.media.AndroidUtils;
import app.settings.page.SettingsPage;

import kr.co.zalreza.hujicam.R;
import kr.co.zalreza.hujicam.a_Common.HJApp;
import kr.co.zalreza.hujicam.a_Common.ScreenLayout;
import kr.co.zalreza.hujicam.c_Interface.ToggleSwitch;
import kr.co.zalreza.hujicam.f_Lab.c_setting.c_item.HJSettingItem;
import kr.co.zalreza.hujicam.f_Lab.c_setting.c_item.ReviewSettingItem;
import kr.co.zalreza.hujicam.f_Lab.c_setting.c_item.TextSettingItem;
import kr.co.zalreza.hujicam.f_Lab.c_setting.c_item.ToggleSettingItem;

public class ExtraOptionsGroup extends SettingsGroupView {
    public ExtraOptionsGroup(Context context, SettingsPage page) {
        super(context, page);
        // No item click listener is set here, so the switches and the button are the only row
        // actions.
        adapter = new ExtraOptionsAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Four bar heights, matching the four rows in getCount.
     */
    @Override public int getGroupHeight() { return ScreenLayout.getBarHeight(context) * 4; }

    class ExtraOptionsAdapter extends ItemAdapter {
        /**
         * Converts an adapter position to an index among the visible children. For example,
         * position 2 with first visible 0 gives child 2. A row scrolled out of view gives an
         * out-of-range index.
         */
        private int toChildPosition(ListView listView, int position) { return position - listView.getFirstVisiblePosition(); }
        /**
         * Returns null when the row is not on screen, because getChildAt gives null for an
         * out-of-range index.
         */
        @Override HJSettingItem getItemAt(ListView listView, int position) { return (HJSettingItem)listView.getChildAt(toChildPosition(listView, position)); }
    
        @Override public int getCount() { return 4; }
        @Override public Object getItem(int position) { return null; }
        @Override public long getItemId(int position) { return position; }

        @Override public int getItemViewType(int position) {
            HJSettingItem.Item type = HJSettingItem.Item.HEADER;
            // The header type is kept only for premium users. Otherwise row 0 becomes the purchase
            // button.
            if(position == 0) { if(!HJApp.settings.isPremium()) type = HJSettingItem.Item.BUTTON; }
            else if(position == 1 || position == 2 || position == 3) type = HJSettingItem.Item.SWITCH;
            return type.getValue();
        }

        /**
         * Three view types: header, button and switch. They are Item codes (button is 5), and
         * ListView needs each below the count.
         */
        @Override public int getViewTypeCount() { return HJSettingItem.Item.values().length; }

        @Override public View getView(int position, View v, ViewGroup parent) {
            // The base getView either reuses v or builds the row class for this type, so the casts
            // below match the type.
            View view = super.getView(position, v, parent); int type = getItemViewType(position);

            if(type == HJSettingItem.Item.HEADER.getValue()) { TextSettingItem item = (TextSettingItem)view; item.label.setText(AndroidUtils.getStringSafe(context, R.string.extra_option)); }
            else if(type == HJSettingItem.Item.BUTTON.getValue()) { ReviewSettingItem item = (ReviewSettingItem)view; item.setListener(buttonListener); item.label.setText(R.string.import_photos_use_extra_options); }
            else if(type == HJSettingItem.Item.SWITCH.getValue()) { ToggleSettingItem item = (ToggleSettingItem)view;
                if(position == 1) {
                    // The row position is stored in toggle.itemId so extraListener knows which
                    // setting this switch changes.
                    item.label.setText(AndroidUtils.getStringSafe(context, R.string.auto_save_into_photos)); item.toggle.itemId = position; item.toggle.setListener(extraListener);
                    // Auto-save can be switched only by premium users.
                    item.toggle.setChecked(HJApp.settings.isAutoSave(), false); item.setEnabled(HJApp.settings.isPremium());
                }
                else if(position == 2) {
                    item.label.setText(AndroidUtils.getStringSafe(context, R.string.also_Keep_in_the_app)); item.toggle.itemId = position; item.toggle.setListener(extraListener);
                    // Keep-in-app depends on two settings: premium and auto-save must both be on
                    // for this switch to be enabled.
                    item.toggle.setChecked(HJApp.settings.isKeepInApp(), false); item.setEnabled(HJApp.settings.isPremium() && HJApp.settings.isAutoSave());
                }
                else if(position == 3) {
                    item.label.setText(AndroidUtils.getStringSafe(context, R.string.preserve_original_photos)); item.toggle.itemId = position; item.toggle.setListener(extraListener);
                    // Preserve-original, like auto-save, is enabled only for premium users.
                    item.toggle.setChecked(HJApp.settings.isPreserveOriginal(), false); item.setEnabled(HJApp.settings.isPremium());
                }
            } return view;
        }
    }

    
    
    
    
    /**
     * SettingsPage returns early if a purchase page is already open, so repeated taps add only
     * one.
     */
    private ReviewSettingItem.ClickListener buttonListener = new ReviewSettingItem.ClickListener() { @Override public void onClick() {
        page.showPurchasePage();
    }};

    /**
     * One listener serves all three switches and picks the setting by the row stored in itemId.
     */
    private ToggleSwitch.ToggleListener extraListener = new ToggleSwitch.ToggleListener() { @Override public void onToggle(ToggleSwitch toggle, boolean isChecked) {
        int position = toggle.itemId; // row the switch was bound to in getView
        
        if(position == 1) {
            HJApp.settings.setAutoSave(isChecked);
            
            // This applies getView's row 2 rule using the new auto-save value. Example: turning
            // auto-save off disables keep-in-app at once. If row 2 is not on screen, getItemAt
            // gives null and the next getView re-reads the settings.
            ToggleSettingItem item = (ToggleSettingItem)adapter.getItemAt(listView, 2); if(item != null) item.setEnabled(isChecked);
        } else if(position == 2) {
            HJApp.settings.setKeepInApp(isChecked);
        } else if(position == 3) {
            HJApp.settings.setPreserveOriginal(isChecked);
        }
    }};
}
