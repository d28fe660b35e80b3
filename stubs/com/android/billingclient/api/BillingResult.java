// Stand-in for the Play billing library's BillingResult (com.android.billingclient 3.x, not served
// here): the response code a store call answers with. Only the members the app calls.
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
