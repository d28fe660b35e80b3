/*
 * Robolectric tests for the purchase page reached from the settings screen. Each test opens
 * settings with camera permission, taps the extra-options row and keeps the page it finds. Small
 * helpers find the buy button by its string, report whether a progress overlay is inside the page,
 * and read the first text of the latest showing dialog. The tests combine them with simulated
 * touches, a cleared network and a reported purchase to check layout, paging, the spinner and the
 * alerts shown when buying can't go ahead.
 */
package app.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.photo.grid.ProgressOverlayView;
import app.ui.purchase.PurchasePage;
import kr.co.zalreza.hujicam.R;
import kr.co.zalreza.hujicam.TestHost;
import kr.co.zalreza.hujicam.a_Common.HJApp;
import kr.co.zalreza.hujicam.a_Common.ScreenLayout;
import kr.co.zalreza.hujicam.c_Interface.PageIndicator;
import kr.co.zalreza.hujicam.d_Main.HJMain;

/** The purchase page, opened from the settings' extra options row; the store stand-in answers unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.JpegCamera.class, qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PurchasePageTest {
    private HJMain main;
    private PurchasePage page;

    @Before
    public void openPurchasePage() {
        main = SettingsHost.openSettings(Manifest.permission.CAMERA);
        SettingsHost.tapText(main, "Import photos with Extra Options");
        page = TestHost.find(main.rootLayout, PurchasePage.class).get(0);
    }

    private View buyButton() {
        return TestHost.findText(page, main.getString(R.string.buy_extra_options));
    }

    private boolean spinnerShows() {
        // The spinner counts as shown only while a ProgressOverlayView is inside the page.
        return !TestHost.find(page, ProgressOverlayView.class).isEmpty();
    }

    /** The shown alert's text, or null. */
    private static String alertText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog also gives null, so a closed alert reads the same as no alert.
        if (dialog == null || !dialog.isShowing()) return null;
        // The alert's message is taken as the first TextView in its window.
        return TestHost.find(dialog.getWindow().getDecorView(), android.widget.TextView.class).get(0).getText().toString();
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theDotsSitBelowTheFirstPagesTextOnANarrowScreen() {
        android.widget.TextView text = TestHost.findText(page, main.getString(R.string.inapp0));
        int[] textAt = new int[2], dotsAt = new int[2];
        text.getLocationInWindow(textAt);
        TestHost.find(page, PageIndicator.class).get(0).getLocationInWindow(dotsAt);
        // The text's window top plus its last line's bottom gives its lowest drawn pixel, which
        // must not pass the indicator's top.
        assertTrue(textAt[1] + text.getLayout().getLineBottom(text.getLineCount() - 1) <= dotsAt[1]);
    }

    @Test
    public void aSwipeTurnsThePageAndTheIndicator() {
        View pages = page.getChildAt(0);
        // The horizontal coordinate falls from 150 to -150 in ten 30-pixel steps, a leftward drag,
        // with idles between moves.
        SettingsHost.press(main, pages, MotionEvent.ACTION_DOWN, 150, 0);
        for (int i = 1; i <= 10; i++) {
            SettingsHost.press(main, pages, MotionEvent.ACTION_MOVE, 150 - 30 * i, 10 * i);
            TestHost.idle(10);
        }
        SettingsHost.press(main, pages, MotionEvent.ACTION_UP, -150, 110);
        TestHost.idle(1000);

        PageIndicator indicator = TestHost.find(page, PageIndicator.class).get(0);
        // Draws the indicator into a bitmap so the dot colours can be read as pixels.
        Bitmap dots = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
        indicator.draw(new Canvas(dots));
        // For a width of 200, step is 51: the second dot is sampled at x 63 and the first at x 12,
        // both at mid height.
        int step = indicator.getWidth() / 4 + 1, y = indicator.getHeight() / 2;
        assertEquals(ScreenLayout.colorBlue, dots.getPixel(step + step / 4, y)); // the second dot
        assertNotEquals(ScreenLayout.colorBlue, dots.getPixel(step / 4, y));
    }

    @Test
    public void buyWithoutANetworkShowsNotAvailable() {
        // With no active network reported, buying has to stop before reaching the store.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SettingsHost.tapOn(main, buyButton());
        assertEquals(main.getString(R.string.currently_not_available), alertText());
        assertFalse(spinnerShows());
    }

    @Test
    public void buyShowsTheSpinnerUntilTheStoreCancelsOrFails() throws Exception {
        // Pressing directly, without idling, lets the spinner be checked before the store answers.
        SettingsHost.press(main, buyButton(), MotionEvent.ACTION_DOWN, 0, 0);
        SettingsHost.press(main, buyButton(), MotionEvent.ACTION_UP, 0, 50);
        assertTrue(spinnerShows());
        TestHost.idle(1000); // the store answers: cancelled by the user
        assertFalse(spinnerShows());
        assertNull(alertText());

        // the store reports a purchase that did not go through
        SettingsHost.press(main, buyButton(), MotionEvent.ACTION_DOWN, 0, 0);
        SettingsHost.press(main, buyButton(), MotionEvent.ACTION_UP, 0, 50);
        // Reports a purchase whose state is 0, and the test expects it not to count as paid.
        BillingClient.reportPurchase(new Purchase("{\"productId\":\"premium_pack\",\"purchaseState\":0}"));
        TestHost.idle(1000);
        assertFalse(spinnerShows());
        assertEquals(main.getString(R.string.currently_not_available), alertText());
        // The failed purchase must not turn on the premium setting.
        assertFalse(HJApp.settings.isPremium());
    }
}
