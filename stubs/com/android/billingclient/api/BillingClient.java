// Stand-in for the Play billing library's BillingClient (com.android.billingclient 3.x; the
// registry serves only 4.0.0 and no store runs here). A plain store that answers unpaid: setup
// OK, SkuDetails for the ids asked, launchBillingFlow reports USER_CANCELED to the
// PurchasesUpdatedListener, no purchases and no history. Answers arrive on the main looper, as
// the real client's do. Only a test may report a purchase (reportPurchase); main code never does.
// A reported purchase is owned from then on, as in a store: it is in the history, and buying
// the same product again answers ITEM_ALREADY_OWNED.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

public class BillingClient {
    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    private static BillingClient lastClient;

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;
    private final List<Purchase> owned = new ArrayList<>();

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is not read and the builder gets no context; the real library keeps it to bind
     * to the Play Store service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchases;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            pendingPurchases = true;
            return this;
        }

        public BillingClient build() {
            if (listener == null || !pendingPurchases) {
                throw new IllegalArgumentException("a listener and enablePendingPurchases() are required");
            }
            lastClient = new BillingClient(listener);
            return lastClient;
        }
    }

    /** Test-only: the store reports these purchases (OK) to the listener of the last client built. */
    public static void reportPurchase(Purchase... purchases) {
        List<Purchase> list = new ArrayList<>();
        Collections.addAll(list, purchases);
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) lastClient.owned.add(purchase);
        }
        lastClient.listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), list);
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        handler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Every id asked gets a SkuDetails with no store lookup, and params.type is not read; the real
     * client returns only products the store knows for that type.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.skus) list.add(new SkuDetails(sku));
        handler.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), list));
    }

    /**
     * skuType is not read, so every owned purchase is returned whatever type is asked.
     */
    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener responseListener) {
        final List<PurchaseHistoryRecord> records = new ArrayList<>();
        try {
            for (Purchase purchase : owned) records.add(new PurchaseHistoryRecord(purchase.getOriginalJson()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        handler.post(() -> responseListener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK), records));
    }

    /**
     * The params are not read and nothing is marked acknowledged; the answer is always OK, whereas
     * the real client acknowledges the given token with the store.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        handler.post(() -> responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK)));
    }

    /**
     * The user is shown nothing to buy here: the flow ends as cancelled by the user, or as already
     * owned for a product the store has seen bought.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (params.skuDetails == null) return new BillingResult(BillingResponseCode.DEVELOPER_ERROR);
        int code = BillingResponseCode.USER_CANCELED;
        for (Purchase purchase : owned) {
            if (purchase.getSku().equals(params.skuDetails.getSku())) code = BillingResponseCode.ITEM_ALREADY_OWNED;
        }
        final int response = code;
        handler.post(() -> listener.onPurchasesUpdated(new BillingResult(response), null));
        return new BillingResult(BillingResponseCode.OK);
    }
}
