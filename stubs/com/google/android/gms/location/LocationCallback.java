// Stand-in for Play services' LocationCallback (the Play-services host cannot run here).
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
