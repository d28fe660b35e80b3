/*
 * Sells and restores the single in-app product held in productId through Play Billing and confirms
 * ownership with a remote server through HttpPoster. The constructor branches on the stored
 * premium flag. Premium users whose order has expired have their stored order id rechecked on the
 * server. Other users get a billing connection, which loads the SkuDetails that launchBillingFlow
 * needs. Purchase results reach onPurchasesUpdated, are acknowledged when needed and posted for
 * verification with the app signing hash and purchase token. The server's answer is stored through
 * savePurchaseState and, for the verification path, announced as a local NOTI_PURCHASE_*
 * broadcast.
 */
package kr.co.zalreza.hujicam.a_Common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import app.media.HttpPoster;

public class PurchaseManager implements PurchasesUpdatedListener {
    private final Context context;
    private final Activity activity;
    /**
     * The only SKU queried for details and the only one onPurchasesUpdated acts on.
     */
    String productId = "premium_pack";
    /**
     * Null until querySkuDetails gets a matching entry; while it is null, launchBillingFlow
     * reports failure.
     */
    SkuDetails skuDetails;
    private BillingClient billingClient;

    PurchaseManager(Activity activity, Context context) {
        this.context = context;
        this.activity = activity;

        // 프리미엄 사용자와 비프리미엄 사용자는 이후 동작이 다름
        if (HJApp.settings.isPremium()) {
            // A premium user whose order is not expired gets no server check and no billing
            // connection from the constructor.
            if (HJApp.settings.isOrderExpired()) checkPurchaseOnServer();
        } else startConnection();
    }

    /**
     * Reached when a purchase attempt returns ITEM_ALREADY_OWNED. Each history record is posted
     * for verification separately, and each response sets the premium state on its own, so the
     * last response to arrive decides. A non-OK code or a null list clears premium through
     * notifyPurchaseRefunded.
     */
    private void queryPurchaseHistory() {
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                try {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                        for (PurchaseHistoryRecord purchaseHistoryRecord : list) {
                            // The string from getOriginalJson() must parse as JSON with a productId key.
                            // Otherwise the catch clears premium through notifyPurchaseFailed.
                            JSONObject json = new JSONObject(purchaseHistoryRecord.getOriginalJson());
                            JSONObject data = new JSONObject();

                            // The signature comes from getSignatureHash, which returns an empty
                            // string when the lookup fails; the request is still sent.
                            data.accumulate("signature", getSignatureHash());
                            data.accumulate("packageName", context.getPackageName());
                            data.accumulate("productId", json.get("productId"));
                            data.accumulate("purchaseToken", purchaseHistoryRecord.getPurchaseToken());

                            verifyWithServer(data.toString());
                        }
                    } else notifyPurchaseRefunded();
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyPurchaseFailed();
                }
            }
        });
    }

    /**
     * Asks only for productId and keeps the entry whose SKU matches; a non-OK response leaves
     * skuDetails unchanged.
     */
    private void querySkuDetails() {
        List<String> list = new ArrayList<>();
        list.add(productId);

        SkuDetailsParams.Builder p = SkuDetailsParams.newBuilder();

        p.setSkusList(list);
        p.setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(p.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                        list != null) {
                    for (SkuDetails skuDetails : list) {
                        if (productId.equals(skuDetails.getSku())) {
                            PurchaseManager.this.skuDetails = skuDetails;
                        }
                    }
                }
            }
        });
    }

    /**
     * Hashes the first signing certificate with SHA-1 and encodes the digest with flag 0
     * (Base64.DEFAULT).
     */
    private String getSignatureHash() {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();

        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature signature = packageInfo.signatures[0];
            MessageDigest md = MessageDigest.getInstance("SHA1");

            md.update(signature.toByteArray());

            return Base64.encodeToString(md.digest(), 0);
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Registers this object as the purchases listener, so every purchase result arrives in
     * onPurchasesUpdated. Only a successful setup goes on to load SKU details, and a disconnect is
     * ignored without reconnecting.
     */
    private void startConnection() {
        try {
            BillingClient.Builder b = BillingClient.newBuilder(context);

            b.setListener(this);
            b.enablePendingPurchases();
            billingClient = b.build();

            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        querySkuDetails();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the signature hash and the stored order id, and any response updates the order date
     * first. The "result" value must be a JSON string: "0" keeps premium. A nonzero value, such as
     * "1", clears premium through savePurchaseState without any broadcast. So does an unparsable
     * or non-string value, through the catch. An empty or null response goes through
     * notifyPurchaseRefunded, which also broadcasts.
     */
    private void checkPurchaseOnServer() {
        try {
            String orderId = HJApp.settings.getPremiumOrderId();

            JSONObject data = new JSONObject();

            data.accumulate("signature", getSignatureHash());
            data.accumulate("orderId", orderId);

            HttpPoster httpPoster = new HttpPoster("https://store.example/android_v3/purchased.php");

            httpPoster.setListener(new HttpPoster.ResponseListener() {
                @Override
                public void onResult(String result) {
                    HJApp.settings.setPremiumOrderDate(new Date());

                    if (result != null && result.length() > 0) {
                        try {
                            JSONObject json = new JSONObject(result);
                            int resultCode = Integer.parseInt((String) json.get("result"));
                            if (resultCode != 0) {
                                savePurchaseState(false, "");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            savePurchaseState(false, "");
                        }
                    } else notifyPurchaseRefunded();
                }
            });

            httpPoster.send(data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Broadcasts only and leaves the stored premium state untouched; used for user cancellation
     * and for pending purchases.
     */
    private void notifyPurchaseCancelled() {
        try {
            Intent intent = new Intent("NOTI_PURCHASE_CANCELLED");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears premium before broadcasting, so a failed launch or an odd purchase state also revokes
     * premium.
     */
    private void notifyPurchaseFailed() {
        try {
            savePurchaseState(false, "");

            Intent intent = new Intent("NOTI_PURCHASE_FAILED");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same payload as queryPurchaseHistory but takes the package name from the
     * purchase; a parse failure is only logged and sends nothing.
     */
    private void handlePurchase(Purchase purchase) {
        try {
            JSONObject json = new JSONObject(purchase.getOriginalJson());
            JSONObject data = new JSONObject();

            data.accumulate("signature", getSignatureHash());
            data.accumulate("packageName", purchase.getPackageName());
            data.accumulate("productId", json.get("productId"));
            data.accumulate("purchaseToken", purchase.getPurchaseToken());

            verifyWithServer(data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyPurchaseRefunded() {
        try {
            savePurchaseState(false, "");

            Intent intent = new Intent("NOTI_PURCHASE_REFUND");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyPurchaseSucceeded(String orderId) {
        try {
            savePurchaseState(true, orderId);

            Intent intent = new Intent("NOTI_PURCHASE_SUCCEED");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All three settings are written before saveUserData so they are persisted together; the order
     * date is always set to now.
     */
    private void savePurchaseState(boolean purchased, String orderId) {
        HJApp.settings.setPremium(purchased);
        HJApp.settings.setPremiumOrderId(orderId);
        HJApp.settings.setPremiumOrderDate(new Date());
        HJApp.settings.saveUserData();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        try {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                for (final Purchase purchase : list) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        // Purchased items with any other SKU are skipped without a notification.
                        if (productId.equals(purchase.getSku())) {
                            // 승인되지 않은 구매는 먼저 승인한 뒤 서버에서 검증
                            if (!purchase.isAcknowledged()) {
                                try {
                                    AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
                                    builder.setPurchaseToken(purchase.getPurchaseToken());

                                    AcknowledgePurchaseParams params = builder.build();
                                    billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                                        @Override
                                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                            // Verification proceeds whatever response code the
                                            // acknowledgement returns.
                                            handlePurchase(purchase);
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else handlePurchase(purchase);
                        }
                    } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                        // A pending purchase is reported as cancelled and does not change the
                        // stored state.
                        notifyPurchaseCancelled();
                    } else {
                        // Any state other than PURCHASED or PENDING clears premium through
                        // notifyPurchaseFailed.
                        notifyPurchaseFailed();
                    }
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
                queryPurchaseHistory();
            else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED)
                notifyPurchaseCancelled();
            else notifyPurchaseFailed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void launchBillingFlow() {
        // Fails early, and so clears premium, when the client is not ready or SKU details never
        // loaded.
        if (!billingClient.isReady() || skuDetails == null) notifyPurchaseFailed();
        else {
            BillingFlowParams.Builder b = BillingFlowParams.newBuilder();
            b.setSkuDetails(skuDetails);

            BillingFlowParams params = b.build();

            // The outcome arrives asynchronously in onPurchasesUpdated.
            billingClient.launchBillingFlow(activity, params);
        }
    }

    /**
     * Success requires the response to parse as JSON with an integer purchaseState of 0 and a
     * string orderId. {"purchaseState":0,"orderId":"X"} stores X as the order id and broadcasts
     * success. A missing or nonzero purchaseState counts as refunded, as do an empty response and
     * any parse or cast failure.
     */
    private void verifyWithServer(String postData) {
        HttpPoster httpPoster = new HttpPoster("https://store.example/android_v3/verification.php");

        httpPoster.setListener(new HttpPoster.ResponseListener() {
            @Override
            public void onResult(String result) {
                try {
                    if (result != null && result.length() > 0) {
                        JSONObject json = new JSONObject(result);

                        if (json.isNull("purchaseState") ||
                                (Integer) json.get("purchaseState") != 0) notifyPurchaseRefunded();
                        else notifyPurchaseSucceeded((String) json.get("orderId"));
                    } else notifyPurchaseRefunded();
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyPurchaseRefunded();
                }
            }
        });

        httpPoster.send(postData);
    }
}
