// Stand-in for the Play billing library's PurchaseHistoryResponseListener (3.x shape; not served
// here).
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> records);
}
