// Stand-in for Google Mobile Ads' LoadAdError (play-services-ads is not served here): why a banner
// did not load.
package com.google.android.gms.ads;

public class LoadAdError {
    private final String message;

    public LoadAdError(String message) {
        this.message = message;
    }
}
