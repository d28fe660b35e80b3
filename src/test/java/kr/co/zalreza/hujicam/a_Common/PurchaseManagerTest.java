/*
 * Drives PurchaseManager through the billing client and records the purchase notices it
 * broadcasts. setUp sends HTTPS through a local port, prepares the process with the camera
 * granted, gives the package a signature and registers a receiver for the four NOTI_PURCHASE
 * actions. Each test starts the app, feeds a purchase in a given state or starts a purchase flow,
 * and then checks the notices in order and the premium and order flags in HJApp.settings.
 */
package kr.co.zalreza.hujicam.a_Common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.Signature;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import kr.co.zalreza.hujicam.TestHost;

/** The purchase check: the stand-in store answers unpaid, and the server check cannot be reached. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.JpegCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PurchaseManagerTest {
    /**
     * Actions are kept in the order received. Local broadcasts arrive through the main looper, so
     * entries appear only after an idle.
     */
    private final List<String> notices = new ArrayList<>();

    @Before
    public void setUp() {
        // No network here: requests for the server go to a closed local port (nothing leaves the
        // machine), so the server check ends at once in its failure path.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        // Must run before the receiver is registered: prepare discards the broadcast bus
        // singleton, so a receiver added earlier would sit on the dropped instance.
        TestHost.prepare(Manifest.permission.CAMERA);
        // An installed app carries its signing certificate (Robolectric's package has none).
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("kr.co.zalreza.hujicam")
                .signatures = new Signature[]{new Signature(new byte[]{0x30, 0x01, 0x02})};
        IntentFilter filter = new IntentFilter();
        // All four purchase outcomes go into one filter, so the list also shows their relative
        // order.
        for (String action : new String[]{"NOTI_PURCHASE_SUCCEED", "NOTI_PURCHASE_REFUND", "NOTI_PURCHASE_FAILED", "NOTI_PURCHASE_CANCELLED"}) filter.addAction(action);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                notices.add(intent.getAction());
            }
        }, filter);
    }

    @After
    public void tearDown() {
        // Cleared so that later tests in the same JVM reach the network directly again.
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    private static Purchase purchase(int state) throws Exception {
        // Only the purchase state changes between calls; the product, package and token are fixed
        // and the purchase is never acknowledged.
        return new Purchase("{\"productId\":\"premium_pack\",\"packageName\":\"kr.co.zalreza.hujicam\",\"purchaseToken\":\"t1\",\"purchaseState\":" + state + ",\"acknowledged\":false}");
    }

    /** The server's answer comes back on the main looper from the poster's thread. */
    private void awaitNotice() throws InterruptedException {
        // Polls for up to 500 × 10 ms = 5 s, idling the main looper each time so the answer posted
        // from the other thread runs. It stops at the first notice; on a timeout the assertion
        // that follows fails.
        for (int i = 0; i < 500 && notices.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void startsUnpaidAndLoadsTheProduct() {
        TestHost.start();
        // After start's idle the product details have loaded and nothing is owned.
        assertFalse(HJApp.settings.isPremium());
        assertEquals("premium_pack", HJApp.adManager.skuDetails.getSku());
    }

    @Test
    public void cancelledAndPendingKeepTheStateWhileFailedClearsIt() throws Exception {
        TestHost.start();
        HJApp.adManager.launchBillingFlow();
        // A pending purchase arrives after a flow that was only started; the test expects two
        // cancel notices and no saved state.
        BillingClient.reportPurchase(purchase(Purchase.PurchaseState.PENDING));
        TestHost.idle(100);
        assertEquals("[NOTI_PURCHASE_CANCELLED, NOTI_PURCHASE_CANCELLED]", notices.toString());
        assertTrue(HJApp.settings.isOrderExpired()); // nothing saved

        BillingClient.reportPurchase(purchase(Purchase.PurchaseState.UNSPECIFIED_STATE));
        // a manager whose product has not loaded yet cannot start a purchase
        new PurchaseManager(HJApp.activity, HJApp.activity).launchBillingFlow();
        TestHost.idle(100);
        // Both the unspecified-state purchase and the manager with no product loaded are expected
        // to end in a failure notice.
        assertEquals("[NOTI_PURCHASE_CANCELLED, NOTI_PURCHASE_CANCELLED, NOTI_PURCHASE_FAILED, NOTI_PURCHASE_FAILED]", notices.toString());
        assertFalse(HJApp.settings.isPremium());
        assertFalse(HJApp.settings.isOrderExpired()); // the cleared state was saved
    }

    @Test
    public void boughtOrAlreadyOwnedPurchaseIsRefusedByTheUnreachableServer() throws Exception {
        TestHost.start();
        // A purchased state goes to the server check, which cannot connect through the proxy, so a
        // refund notice is expected and premium stays off.
        BillingClient.reportPurchase(purchase(Purchase.PurchaseState.PURCHASED));
        awaitNotice();
        assertEquals("[NOTI_PURCHASE_REFUND]", notices.toString());
        assertFalse(HJApp.settings.isPremium());

        // Emptied so that the second assertion sees only the notice from the owned-item path.
        notices.clear();
        HJApp.adManager.launchBillingFlow(); // the store answers ITEM_ALREADY_OWNED: its history is verified
        awaitNotice();
        assertEquals("[NOTI_PURCHASE_REFUND]", notices.toString());
        assertFalse(HJApp.settings.isPremium());
    }
}
