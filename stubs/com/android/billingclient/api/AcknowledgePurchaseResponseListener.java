// Stand-in for the Play billing library's AcknowledgePurchaseResponseListener (3.x shape; not
// served here).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
