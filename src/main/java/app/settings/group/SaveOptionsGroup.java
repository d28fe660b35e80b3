package app.settings.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.media.AndroidUtils;
import app.settings.page.SettingsPage;

import java.util.Objects;

import kr.co.zalreza.hujicam.R;
import kr.co.zalreza.hujicam.a_Common.HJApp;
import kr.co.zalreza.hujicam.a_Common.ScreenLayout;
import kr.co.zalreza.hujicam.c_Interface.HJPermission;
import kr.co.zalreza.hujicam.c_Interface.ToggleSwitch;
import kr.co.zalreza.hujicam.f_Lab.c_setting.c_item.HJSettingItem;
import kr.co.zalreza.hujicam.f_Lab.c_setting.c_item.TextSettingItem;
import kr.co.zalreza.hujicam.f_Lab.c_setting.c_item.ToggleSettingItem;

/**
 * Group with a header and a single switch for saving location, tied to the location permission.
 */
public class SaveOptionsGroup extends SettingsGroupView {
    public SaveOptionsGroup(Context context, SettingsPage page) {
        super(context, page);
        adapter = new SaveOptionsAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * The resume broadcast lets the switch catch up when a permission grant is still pending on
     * return to the app. The group takes it while it is in the window, so a closed page's groups
     * are let go.
     */
    @Override protected void onAttachedToWindow() { super.onAttachedToWindow(); LocalBroadcastManager.getInstance(this.context).registerReceiver(resumeReceiver, new IntentFilter("NOTI_RESUME")); }
    @Override protected void onDetachedFromWindow() { LocalBroadcastManager.getInstance(this.context).unregisterReceiver(resumeReceiver); super.onDetachedFromWindow(); }

    /**
     * Two rows of one bar height each.
     */
    @Override public int getGroupHeight() { return ScreenLayout.getBarHeight(context) * 2; }

    class SaveOptionsAdapter extends ItemAdapter {
        @Override public int getCount() { return 2; }
        @Override public Object getItem(int position) { return null; }
        @Override public long getItemId(int position) { return position; }

        @Override public int getItemViewType(int position) {
            HJSettingItem.Item type = HJSettingItem.Item.HEADER;
            if(position == 0) type = HJSettingItem.Item.HEADER;
            else if(position == 1) type = HJSettingItem.Item.SWITCH;
            return type.getValue();
        }

        /**
         * Types are Item codes (switch is 2) and ListView needs each below the count.
         */
        @Override public int getViewTypeCount() { return HJSettingItem.Item.values().length; }

        @Override public View getView(int position, View v, ViewGroup parent) {
            View view = super.getView(position, v, parent);

            int type = getItemViewType(position);
            if(type == HJSettingItem.Item.HEADER.getValue()) { TextSettingItem item = (TextSettingItem)view; item.label.setText(AndroidUtils.getStringSafe(context, R.string.options)); }
            else if(type == HJSettingItem.Item.SWITCH.getValue()) { ToggleSettingItem item = (ToggleSettingItem)view;
                if(position == 1) {
                    // The switch is set from the stored setting each time the row is bound.
                    item.label.setText(AndroidUtils.getStringSafe(context, R.string.save_location)); item.toggle.setListener(SaveOptionsGroup.this.permissionCallback); item.toggle.setChecked(HJApp.settings.isLocationEnabled(), false);
                }
            } return view;
        }
    }



    
    /**
     * Turning on asks for location permission first, and the setting and location updates follow
     * the result. Turning off, or a denied request, disables the setting, stops updates and sets
     * the switch back to off.
     */
    private ToggleSwitch.ToggleListener permissionCallback = new ToggleSwitch.ToggleListener() { @Override public void onToggle(ToggleSwitch toggle, boolean isChecked) {
        if(isChecked) {
            HJPermission permission = new HJPermission(context, HJPermission.Type.LOCATIONS, null); permission.setListener(new HJPermission.PermissionListener() { @Override public void onResult(HJPermission.Type type, boolean isGranted) {
                if(isGranted) { HJApp.settings.setLocationEnabled(true); HJApp.sensorReader.requestLocationUpdates(); }
                else { HJApp.settings.setLocationEnabled(false); HJApp.sensorReader.removeLocationUpdates(); toggle.setChecked(false, true); }
            }}); permission.request();
        } else { HJApp.settings.setLocationEnabled(false); HJApp.sensorReader.removeLocationUpdates(); toggle.setChecked(false, true); }
    }};


    private BroadcastReceiver resumeReceiver = new BroadcastReceiver() { @Override public void onReceive(Context context, Intent intent) {
        // The pending flag is cleared before the permission check, so each pending request is
        // handled once. Exceptions, such as row 1 not being attached, are printed and not
        // rethrown. Groups left over when the page rebuilds its groups may still hold their
        // receiver for a while, so only the group on screen takes the notice.
        if(Objects.equals(intent.getAction(), "NOTI_RESUME") && isShown()) { try { if(HJApp.settings.hasPendingPermission()) { HJApp.settings.setPendingPermission(false);
            if(HJPermission.hasLocationPermission(SaveOptionsGroup.this.context)) { HJApp.settings.setLocationEnabled(true);
                // Row 1 is found among the attached children through the first visible position.
                ToggleSettingItem item = (ToggleSettingItem)adapter.getItemAt(listView, 1); item.toggle.setChecked(true, true); }
        }} catch (Exception e) { e.printStackTrace(); }}
    }};
}
