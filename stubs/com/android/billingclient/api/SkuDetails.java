// Stand-in for the Play billing library's SkuDetails (3.x shape; not served here): the store entry
// of one product id.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
