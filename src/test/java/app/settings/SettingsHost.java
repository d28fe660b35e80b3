/*
 * Helpers that bring a test to the settings page and send taps and touches through the activity
 * window, as a user's finger would. openSettings prepares the host with the given permissions,
 * starts the camera, opens the gallery and taps the navigation bar's settings item. page then
 * returns the first SettingsPage under the root layout, so it only works after openSettings has
 * run. naviItem finds navigation items by id, and tapOn or press deliver the touches.
 */
package app.settings;

import android.view.MotionEvent;
import android.view.View;

import app.settings.page.SettingsPage;
import kr.co.zalreza.hujicam.TestHost;
import kr.co.zalreza.hujicam.c_Interface.DraggableFrameLayout;
import kr.co.zalreza.hujicam.c_Interface.HJNaviBar;
import kr.co.zalreza.hujicam.d_Main.HJMain;

/** The way to the settings page (the photo grid's settings icon) and taps through the window. */
final class SettingsHost {
    private SettingsHost() {
    }

    static HJMain openSettings(String... granted) {
        TestHost.prepare(granted);
        HJMain main = TestHost.startCamera();
        main.openGallery();
        // The one-second idle lets the gallery's pending work run before its navigation bar is
        // searched.
        TestHost.idle(1000);
        tapOn(main, naviItem(main.rootLayout, HJNaviBar.Style.SETTINGS));
        return main;
    }

    static SettingsPage page(HJMain main) {
        return TestHost.find(main.rootLayout, SettingsPage.class).get(0);
    }

    /** A finger down and up on the view's centre, through the window as a user's touch goes. */
    static void tapOn(HJMain main, View view) {
        TestHost.tapThroughWindow(main, view);
    }

    /** One touch event at the view's centre moved by dx, at the given time. */
    static void press(HJMain main, View view, int action, float dx, long time) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // These are window coordinates: the view's offset in the window plus half its size, with
        // only x shifted. For example, a view at (100, 200) sized 80x40 with dx 10 gives (150,
        // 220).
        float x = at[0] + view.getWidth() / 2f + dx, y = at[1] + view.getHeight() / 2f;
        // The event goes to the decor view rather than to the view itself, so parent intercepts
        // and hit testing apply as for a real touch; each call sends exactly one event with down
        // time 0.
        main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
    }

    static void tapText(HJMain main, String text) {
        tapOn(main, TestHost.findText(main.rootLayout, text));
    }

    static View naviItem(View root, HJNaviBar.Style style) {
        for (HJNaviBar bar : TestHost.find(root, HJNaviBar.class)) {
            for (DraggableFrameLayout item : TestHost.find(bar, DraggableFrameLayout.class)) {
                // The id must equal the style's code, and the parent check keeps only items placed
                // directly in a bar, skipping nested frames that carry the same id.
                if (item.getId() == style.getCode() && item.getParent() == bar) return item;
            }
        }
        // Callers get null when no bar in the tree holds an item for that style.
        return null;
    }
}
