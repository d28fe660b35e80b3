/*
 * Turns device tilt into a 0–3 orientation code and keeps the latest location fix from the fused
 * location provider. The caller sets the context through setContext, then calls onAttach and later
 * onDetach. onAttach starts the orientation listener and subscribes to location updates if
 * permission is held. onDetach stops both. Each change of orientation code is sent as a local
 * "NOTI_ORIENTATION_CHANGED" broadcast. Two sources write lastLocation: a one-shot last-known
 * lookup and a periodic callback.
 */
package kr.co.zalreza.hujicam.a_Common;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Looper;
import android.view.OrientationEventListener;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import kr.co.zalreza.hujicam.c_Interface.HJPermission;

public class LocationTracker {
    /**
     * Set through setContext; the orientation listener, the broadcast manager and the location
     * client are all built from it, so it must be set before onAttach.
     */
    private Context context;
    private OrientationEventListener orientationListener;
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Holds the most recent non-null fix from either source; it stays null until the first fix
     * arrives and no callback sets it back to null.
     */
    Location lastLocation;
    /**
     * Orientation code from 0 to 3, written by the orientation listener and read by
     * getRotationDegrees and isLandscape; it starts at 0.
     */
    public int orientation = 0;
    LocationCallback locationCallback;

    public LocationTracker() {
        fusedLocationClient = null;
        lastLocation = null;

        // The callback is built once and kept, so the same instance is later handed to
        // removeLocationUpdates, which unregisters that instance.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // When one result carries several fixes, the loop leaves the last non-null one in
                // lastLocation.
                for (Location location : locationResult.getLocations()) {
                    if (location != null) {
                        lastLocation = location;
                    }
                }
            }
        };
    }

    private void checkLocationPermission() {
        // If permission is gone, the location setting and the pending-permission flag are both
        // switched off and any running updates are stopped.
        if (!HJPermission.hasLocationPermission(context)) {
            HJApp.settings.setLocationEnabled(false);
            HJApp.settings.setPendingPermission(false);

            removeLocationUpdates();
        } else {
            requestLocationUpdates();
        }
    }

    private void startOrientationTracking() {
        // The listener is built only once and reused; it is disabled first so each attach starts
        // from a disabled listener.
        stopOrientationTracking();

        if (orientationListener == null) {
            orientationListener = new OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
                @Override
                public void onOrientationChanged(int angle) {
                    // 각도를 0~3의 방향 값으로 변환
                    int orientationNew = 0;

                    // Worked values: 100 degrees gives 3, 180 gives 1 and 270 gives 2, while 0 to
                    // 45 and anything above 315 keep 0. The -1 that OrientationEventListener
                    // reports when the device lies flat also falls to 0.
                    if (angle > 45) {
                        if (angle <= 135) orientationNew = 3;
                        else if (angle <= 225) orientationNew = 1;
                        else if (angle <= 315) orientationNew = 2;
                    }

                    // Only a change from one band to another is broadcast, so small movements
                    // inside one band send nothing.
                    if (orientationNew != orientation) {
                        orientation = orientationNew;

                        Intent intent = new Intent("NOTI_ORIENTATION_CHANGED");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                }
            };
        }

        // On devices that cannot detect orientation the listener stays disabled and orientation
        // keeps its last value.
        if (orientationListener.canDetectOrientation()) orientationListener.enable();
    }

    private void stopOrientationTracking() {
        if (orientationListener != null) orientationListener.disable();
    }

    void setContext(Context context) {
        this.context = context;
    }

    /**
     * Maps each code to degrees: 0 to 0, 2 to 90, 1 to 180 and 3 to -90. A tilt of 100 degrees
     * (code 3) therefore yields -90.
     */
    public float getRotationDegrees() {
        if (orientation == 0) return 0;
        else if (orientation == 2) return 90.f;
        else if (orientation == 1) return 180.f;
        else if (orientation == 3) return -90.f;
        // Reached only when the public orientation field holds a value outside 0 to 3.
        return 0;
    }

    /**
     * Codes 2 and 3, the ±90 degree rotations, count as landscape; 0 and 1 do not.
     */
    public boolean isLandscape() {
        switch (orientation) {
            case 3:
            case 2:
                return true;
        }

        return false;
    }

    public void onDetach(Context context) {
        stopOrientationTracking();
        removeLocationUpdates();
    }

    public void onAttach() {
        startOrientationTracking();
        checkLocationPermission();
    }

    /**
     * Requires fine-location permission; without it, running updates are removed instead. The
     * client is fetched anew on each call. A one-shot last-known lookup seeds lastLocation, then
     * high-accuracy updates are requested every 20 seconds (20 * 1000 ms). Their callbacks run on
     * the main looper.
     */
    public void requestLocationUpdates() {
        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);

                fusedLocationClient.getLastLocation().addOnSuccessListener(HJApp.activity, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) lastLocation = location;
                    }
                });

                final LocationRequest request = LocationRequest.create();

                request.setInterval(20 * 1000);
                request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

                fusedLocationClient.requestLocationUpdates(request, locationCallback, Looper.getMainLooper());
            } else {
                removeLocationUpdates();
            }
        } catch (Exception e) {
            // Failures are only logged, and lastLocation keeps its previous value.
            e.printStackTrace();
        }
    }

    public void removeLocationUpdates() {
        try {
            // Does nothing until requestLocationUpdates has created the client.
            if (fusedLocationClient != null) fusedLocationClient.removeLocationUpdates(locationCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
