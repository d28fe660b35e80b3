/*
 * Robolectric tests that open the settings page through the photo grid's navigation bar, drive it
 * only by taps, drags and simulated system answers, and then check what HJApp.settings stores and
 * what the page shows. Each test begins with openSettings, which stores the activity in main;
 * every other helper reads main, so they must all run after it. The tests cover the date choice
 * and its detail list, the location switch and its permission prompt, options held behind a
 * purchase, the support links, and how the page leaves and lets go of its broadcast receivers.
 */
package app.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import app.settings.group.ExtraOptionsGroup;
import app.settings.page.SettingsPage;
import app.ui.purchase.PurchasePage;
import kr.co.zalreza.hujicam.TestHost;
import kr.co.zalreza.hujicam.a_Common.HJApp;
import kr.co.zalreza.hujicam.c_Interface.HJNaviBar;
import kr.co.zalreza.hujicam.c_Interface.HJPopover;
import kr.co.zalreza.hujicam.c_Interface.ToggleSwitch;
import kr.co.zalreza.hujicam.d_Main.HJMain;
import kr.co.zalreza.hujicam.f_Lab.c_setting.c_item.SocialSettingItem;
import kr.co.zalreza.hujicam.f_Lab.c_setting.c_item.ToggleSettingItem;
import kr.co.zalreza.hujicam.f_Lab.c_setting.d_details.ReviewPanel;
import kr.co.zalreza.hujicam.f_Lab.c_setting.d_details.HJSettingDetail;

/** The settings page, opened from the photo grid's settings icon and driven by taps. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.JpegCamera.class, qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsPageTest {
    /**
     * Set by openSettings and read by every helper; JUnit builds a fresh test instance for each
     * test.
     */
    private HJMain main;

    private SettingsPage openSettings(String... granted) {
        main = SettingsHost.openSettings(granted);
        return SettingsHost.page(main);
    }

    private void tapOn(View view) {
        SettingsHost.tapOn(main, view);
    }

    private void tapText(String text) {
        SettingsHost.tapText(main, text);
    }

    private ToggleSwitch switchOf(String label) {
        // Finds the label's text view and casts its parent to ToggleSettingItem to get the switch;
        // a label that sits in any other kind of row throws ClassCastException.
        return ((ToggleSettingItem) TestHost.findText(main.rootLayout, label).getParent()).toggle;
    }

    /** The option row's check mark (its image) shows. */
    private static boolean checked(View detail, String option) {
        // The option text's parent row holds the check mark as its second child, at index 1.
        return ((ViewGroup) TestHost.findText(detail, option).getParent()).getChildAt(1).getVisibility() == View.VISIBLE;
    }

    /** A finger drawn from the view's centre by dy, through the window. */
    private void drag(View view, float dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View decor = main.getWindow().getDecorView();
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Eight moves 20 ms apart, each a further eighth of dy, so a drag of -160 passes through
        // -20, -40 and on to -160 over 160 ms of event time, a gradual gesture rather than one
        // jump.
        for (int i = 1; i <= 8; i++) decor.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 8, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_UP, x, y + dy, 0));
        // The idle lets scrolling and any follow-up work finish before the test reads the list.
        TestHost.idle(1000);
    }

    /** How many receivers the app-wide broadcast manager holds for the action. */
    private int receivers(String action) throws Exception {
        // Reads the private mActions map of LocalBroadcastManager, which is keyed by action and
        // holds one record per registration, so the count shows how many views still listen.
        Field actions = LocalBroadcastManager.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        List<?> records = ((Map<String, List<?>>) actions.get(LocalBroadcastManager.getInstance(main))).get(action);
        // An action with no entry has never been registered and counts as 0.
        return records == null ? 0 : records.size();
    }

    /** The system's answer to the location prompt. */
    private void answerLocationPrompt(int result) {
        // The permission is granted in the shadow first, so later permission checks agree with the
        // answer; a denial leaves the shadow unchanged.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The answer goes straight to the activity with request code 3, as the system's callback
        // would deliver it.
        main.onRequestPermissionsResult(3, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{result});
        TestHost.idle(1000);
    }

    @Test
    public void dateChoiceIsSavedAndShownInTheRow() {
        SettingsPage page = openSettings(Manifest.permission.CAMERA);
        assertNotNull(TestHost.findText(page, "Today"));
        tapText("Date");
        HJSettingDetail detail = TestHost.find(page, HJSettingDetail.class).get(0);
        assertTrue(checked(detail, "Today"));
        tapText("1998");
        // The stored value is an index: 2 for the 1998 option.
        assertEquals(2, HJApp.settings.getDateIndex());
        assertTrue(checked(detail, "1998"));
        assertFalse(checked(detail, "Today"));
        main.onBackPressed(); // leaves the detail only
        TestHost.idle(1000);
        assertNull(detail.getParent());
        assertNotNull(page.getParent());
        assertNotNull(TestHost.findText(page, "1998"));
    }

    @Test
    @Config(qualifiers = "w411dp-h180dp")
    public void dateChoiceOnAShortScreenWhereTheListScrolls() {
        SettingsPage page = openSettings(Manifest.permission.CAMERA);
        tapText("Date");
        HJSettingDetail detail = TestHost.find(page, HJSettingDetail.class).get(0);
        tapText("Off");
        drag(TestHost.findText(detail, "Today"), -160); // "Off" scrolls out of the list
        tapText("1998");
        assertEquals(2, HJApp.settings.getDateIndex());
        assertTrue(checked(detail, "1998"));
        drag(TestHost.findText(detail, "Today"), 160);
        assertFalse(checked(detail, "Off"));
    }

    @Test
    public void saveLocationFollowsThePermission() throws Exception {
        openSettings(Manifest.permission.CAMERA);
        // Tapping the off switch asks for location permission, and the setting is checked only
        // after the granted answer is delivered.
        tapOn(switchOf("Save Location"));
        answerLocationPrompt(PackageManager.PERMISSION_GRANTED);
        assertTrue(HJApp.settings.isLocationEnabled());
        // the location tracker gets the device's fixes
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.5);
        fix.setLongitude(127.0);
        fix.setTime(System.currentTimeMillis());
        // A simulated GPS location at latitude 37.5. After a short idle, the sensor reader's
        // private lastLocation must hold it, which shows that location updates were requested.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        TestHost.idle(100);
        java.lang.reflect.Field last = HJApp.sensorReader.getClass().getDeclaredField("lastLocation");
        last.setAccessible(true);
        assertEquals(37.5, ((Location) last.get(HJApp.sensorReader)).getLatitude(), 0);
        // Turning the switch off clears the setting at once, with no prompt.
        tapOn(switchOf("Save Location"));
        assertFalse(HJApp.settings.isLocationEnabled());

        // denied: the switch goes back off, and the alert leads to the system settings
        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // (the page rebuilds its groups on a purchase notice: the old ones must not take the resume)
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("NOTI_PURCHASE_FAILED"));
        // After the rebuild, switchOf finds the switch of the new group, and the resume at the end
        // of the test must be handled by that live group alone.
        TestHost.idle(1000);
        tapOn(switchOf("Save Location"));
        answerLocationPrompt(PackageManager.PERMISSION_DENIED);
        assertFalse(HJApp.settings.isLocationEnabled());
        // After a denial, both the stored setting and the visible switch are off.
        assertFalse(switchOf("Save Location").checked);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idle(100);
        // The alert's positive button starts the system settings' app details screen.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // granted there, the switch turns on when the app is back
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A pause and then a resume, as when the user returns from the system settings; with the
        // permission now granted, the resume turns both the setting and the switch on.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        TestHost.idle(1000);
        assertTrue(HJApp.settings.isLocationEnabled());
        assertTrue(switchOf("Save Location").checked);
    }

    @Test
    public void extraOptionsStayBehindThePurchase() {
        SettingsPage page = openSettings(Manifest.permission.CAMERA);
        ToggleSwitch autoSave = switchOf("Auto Save into Photos");
        assertFalse(autoSave.isEnabled());
        assertFalse(switchOf("Also Keep in the App").isEnabled());
        assertFalse(switchOf("Preserve Original Photos").isEnabled());
        tapOn(autoSave);
        assertFalse(HJApp.settings.isAutoSave());

        // a purchase notice rebuilds the groups
        ExtraOptionsGroup group = TestHost.find(page, ExtraOptionsGroup.class).get(0);
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("NOTI_PURCHASE_FAILED"));
        TestHost.idle(1000);
        assertNotSame(group, TestHost.find(page, ExtraOptionsGroup.class).get(0));

        tapText("Import photos with Extra Options");
        assertEquals(1, TestHost.find(page, PurchasePage.class).size());
    }

    @Test
    public void supportOpensTheStoreAndTheSocialPages() {
        SettingsPage page = openSettings(Manifest.permission.CAMERA);
        // The first social icon starts a view intent whose data is the page address.
        tapOn(TestHost.find(page, SocialSettingItem.class).get(0).iconViews.get(0));
        assertEquals("http://facebook.com/exampleapp", shadowOf(main).getNextStartedActivity().getDataString());

        tapText("Write a Review");
        // The review panel's second child is the button that opens the store.
        View button = TestHost.find(page, ReviewPanel.class).get(0).getChildAt(1);
        tapOn(button);
        assertEquals("market://details?id=kr.co.zalreza.hujicam", shadowOf(main).getNextStartedActivity().getDataString());
        // with no store app the web page opens
        shadowOf(main.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=kr.co.zalreza.hujicam"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, browser);
        tapOn(button);
        assertEquals(web.getData(), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void closeAndBackLeaveThePage() throws Exception {
        SettingsPage page = openSettings(Manifest.permission.CAMERA);
        // While the page is open, exactly one receiver listens for NOTI_RESUME.
        assertEquals(1, receivers("NOTI_RESUME"));
        tapOn(SettingsHost.naviItem(page, HJNaviBar.Style.CLOSE));
        assertNull(page.getParent());
        assertEquals(0, receivers("NOTI_RESUME")); // the closed page's groups are let go
        assertEquals(1, TestHost.find(main.rootLayout, HJPopover.class).size()); // the in-app hint follows
        // This first tap only dismisses the hint, so a second tap on the same item is needed to
        // open the page again.
        tapOn(SettingsHost.naviItem(main.rootLayout, HJNaviBar.Style.SETTINGS)); // a tap beside the hint dismisses it

        tapOn(SettingsHost.naviItem(main.rootLayout, HJNaviBar.Style.SETTINGS));
        page = TestHost.find(main.rootLayout, SettingsPage.class).get(0);
        // The reopened page again registers exactly one receiver, so closing and reopening does
        // not stack registrations.
        assertEquals(1, receivers("NOTI_RESUME"));
        main.onBackPressed();
        TestHost.idle(1000);
        assertNull(page.getParent());
    }
}
