/*
 * Runs one runtime permission request of a chosen kind, reports the outcome to a listener and, on
 * denial, covers a container with a white overlay that offers to open this app's settings.
 * request() registers a local broadcast receiver for "NOTI_PERMISSIONS", then either reports
 * success at once when the permission is already held or asks the system through ActivityCompat,
 * using the enum code as the request code. The receiver matches the broadcast's permission name
 * against this instance's type, and notifyResult unregisters it and calls the listener. The camera
 * overlay adds a second button whose dialog can start a write request and, once that is granted,
 * copies stored photos to the gallery in a background task behind a progress overlay. Set the
 * listener before request(), because the denial handlers check for it.
 */
package kr.co.zalreza.hujicam.c_Interface;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

import app.photo.grid.ProgressOverlayView;
import app.media.AndroidUtils;
import app.media.ImageUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import kr.co.zalreza.hujicam.R;
import kr.co.zalreza.hujicam.a_Common.HJApp;
import kr.co.zalreza.hujicam.a_Common.ScreenLayout;

public class HJPermission {
    /**
     * Each code is passed to requestPermissions as the request code; MEDIA stands for
     * ACCESS_MEDIA_LOCATION and LOCATIONS for ACCESS_FINE_LOCATION.
     */
    public enum Type {
        CAMERA(0),
        WRITE(1),
        READ(2),
        LOCATIONS(3),
        MEDIA(4); // Android 10
        private int code;
        Type(int code) { this.code = code; }
        public int getCode() { return code; }
    }


    public interface PermissionListener { void onResult(Type type, boolean success); }
    /**
     * While this is null, a denied camera, write, read or media request shows no overlay and
     * notifyResult reports to nobody.
     */
    private PermissionListener callback;

    private Context context;
    private Type type;
    private ViewGroup container;
    /**
     * Static id that tags every overlay built by showPermissionOverlay, so removeOverlays can find
     * them in any container; all overlays share this one id.
     */
    private static int overlayViewId = 999;
    /**
     * Created by showLoadingOverlay and cleared by overlayListener when the overlay is dismissed.
     */
    private ProgressOverlayView loadingOverlay;

    /********************************
     * Constructor
     ********************************/
    public HJPermission(Context context, Type type, ViewGroup container) {
        this.context = context;
        this.type = type;
        this.container = container;
    }


    /********************************
     * Class Implementation
     ********************************/
    private BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        // Broadcasts for another permission fall through to the final return without
        // unregistering, so this instance keeps waiting for its own result.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Objects.equals(intent.getAction(), "NOTI_PERMISSIONS")) {

                String permission = intent.getStringExtra("APP_PERMISSIONS");

                boolean granted = intent.getBooleanExtra("APP_GRANTED", false);
                // A denied location permission shows the settings alert even when no listener is
                // set, unlike the other four kinds.
                if (type == Type.LOCATIONS && permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    if (!granted) showLocationDeniedAlert();

                } else if (type == Type.CAMERA && permission.equals(Manifest.permission.CAMERA)) {
                    // Request #0
                    if (!granted) onCameraDenied();

                } else if (type == Type.WRITE && permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Request #1
                    if (!granted) onWriteDenied();

                } else if (type == Type.READ && permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // Request #2
                    if (!granted) onReadDenied();

                } else if (type == Type.MEDIA && permission.equals(Manifest.permission.ACCESS_MEDIA_LOCATION)) {
                    // Request #4
                    if (!granted) onMediaDenied();
                } else return;

                // Reached only for the permission that matches this instance's type, for both
                // granted and denied results.
                notifyResult(granted);
            }
        }
    };

    /**
     * Unregistering first means each request() reports at most once. When request() finds the
     * permission already held, this runs right after registration, so the receiver is removed
     * again at once.
     */
    private void notifyResult(boolean success) {
        // No more callback from receiver
        LocalBroadcastManager.getInstance(context).unregisterReceiver(permissionReceiver);

        if (callback != null) {
            callback.onResult(type, success);
        }
    }

    private void showLocationDeniedAlert() {
        HJAlert alert = new HJAlert(context);
        alert.setListener(new HJAlert.OnResultListener() {
            @Override
            public void onResult(int resultCode) {
                // Result code 1 records a pending permission in the app settings before leaving
                // for the system settings page.
                if (resultCode == 1) {
                    HJApp.settings.setPendingPermission(true);
                    openAppSettings();
                }
            }
        });
        alert.show(HJAlert.Style.LOCATION, null, null);
    }

    /**
     * The camera, write, read and media denial handlers behave the same: the overlay appears only
     * when a listener exists.
     */
    private void onCameraDenied() {
        if (callback == null) return;
        showPermissionOverlay();
    }

    private void onWriteDenied() {
        if (callback == null) return;
        showPermissionOverlay();
    }

    private void onReadDenied() {
        if (callback == null) return;
        showPermissionOverlay();
    }

    private void onMediaDenied() {
        if (callback == null) return;
        showPermissionOverlay();
    }

    // If permission is still denied set permission from the Settings menu
    private void openAppSettings() {
        Intent appSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI makes the settings screen open on this app's own detail page.
        appSettings.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(appSettings);
    }

    // Remove overlays
    public static void removeOverlays(ViewGroup container) {
        // Matches are collected first and removed afterwards. Removing during the index loop would
        // shift later children down and skip one: with overlays at indexes 2 and 3, removing 2
        // moves the other to 2 while i moves on to 3.
        ArrayList<View> overlayList = new ArrayList<>();
        for (int i=0; i<container.getChildCount(); i++) {
            View view = container.getChildAt(i);
            if (view.getId() == overlayViewId) {
                overlayList.add(view);
            }
        }
        for (int i=0; i < overlayList.size(); i++) {
            View view = overlayList.get(i);
            container.removeView(view);
        }
    }


    /********************************
     * Set Listener
     ********************************/
    public void setListener(PermissionListener listener) {
        callback = listener;
    }


    /********************************
     * Permission Result with Overlays
     ********************************/

    // Showing Permission Notification Overlay
    // when user denied permission
    @SuppressLint("ResourceType")
    public void showPermissionOverlay() {

        // Touch is turned off during the fade-in and turned back on when the animation ends.
        ScreenLayout.setTouchable(context, false);

        DraggableFrameLayout overlayView = new DraggableFrameLayout(context);
        overlayView.setSize(ViewGroup.LayoutParams.MATCH_PARENT);
        overlayView.setBackgroundColor(Color.WHITE);
        overlayView.setId(overlayViewId);

        // A clickable full-size overlay takes taps itself, so they do not reach the views under
        // it.
        overlayView.setClickable(true);
        overlayView.setAlpha(0);

        AutoFitTextView titleTextView = new AutoFitTextView(context);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenLayout.getSubtitleTextSize(context));
        titleTextView.setSize(ViewGroup.LayoutParams.MATCH_PARENT);
        titleTextView.setTypeface(ScreenLayout.getLightTitleFont(context));
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setTextColor(Color.BLACK);
        overlayView.addView(titleTextView);

        int size = ScreenLayout.getButtonSize(context);
        int textSize = ScreenLayout.getBodyTextSize(context);

        ColorDrawable drawableUp = new ColorDrawable(ScreenLayout.colorBlue);
        ColorDrawable drawableHi = new ColorDrawable(ScreenLayout.colorBlueLight);
        // A ColorStateList uses the first state set that matches, so the empty "normal" set must
        // come last as the fallback.
        ColorStateList colors = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},  // pressed
                        new int[]{android.R.attr.state_focused},  // focused
                        new int[]{},                              // normal
                },
                new int[]{
                        ScreenLayout.colorBlueLight,
                        ScreenLayout.colorBlueLight,
                        ScreenLayout.colorBlue,
                }
        );

        AutoFitTextView buttonTextView = new AutoFitTextView(context);
        buttonTextView.setText(AndroidUtils.getStringSafe(context, R.string.open_settings));
        buttonTextView.applySize(ViewGroup.LayoutParams.MATCH_PARENT, size);
        buttonTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        buttonTextView.setTypeface(ScreenLayout.getRegularFont(context));
        buttonTextView.setBackgroundColor(Color.TRANSPARENT);
        buttonTextView.setOnClickListener(settingsClickListener);
        buttonTextView.setGravity(Gravity.CENTER);
        // The settings button sits two button heights above the screen bottom, and the camera-only
        // button one height above it, so they stack. With a height of 1920 and a size of 160, they
        // sit at y 1600 and 1760.
        buttonTextView.moveTo(0f, ScreenLayout.newScreenSize().height - size * 2);
        buttonTextView.setTextColor(colors);
        overlayView.addView(buttonTextView);

        // Only CAMERA and WRITE set a title; for the other types the title view stays empty.
        if (type == Type.CAMERA) {
            titleTextView.setText(AndroidUtils.getStringSafe(context, R.string.permission_camera));

            ColorStateList colors2 = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_pressed},  // pressed
                            new int[]{android.R.attr.state_focused},  // focused
                            new int[]{},                              // normal
                    },
                    new int[]{
                            ScreenLayout.colorBlueLight,
                            ScreenLayout.colorBlueLight,
                            ScreenLayout.colorGray,
                    }
            );

            AutoFitTextView buttonTextView2 = new AutoFitTextView(context);
            buttonTextView2.setText(AndroidUtils.getStringSafe(context, R.string.problem_button));
            buttonTextView2.applySize(ViewGroup.LayoutParams.MATCH_PARENT, size);
            buttonTextView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            buttonTextView2.setTypeface(ScreenLayout.getRegularFont(context));
            buttonTextView2.setBackgroundColor(Color.TRANSPARENT);
            buttonTextView2.setOnClickListener(problemClickListener);
            buttonTextView2.setGravity(Gravity.CENTER);
            buttonTextView2.moveTo(0f, ScreenLayout.newScreenSize().height - size);
            buttonTextView2.setTextColor(colors2);
            overlayView.addView(buttonTextView2);

        } else if (type == Type.WRITE)
            titleTextView.setText(AndroidUtils.getStringSafe(context, R.string.permission_photos));

        // Added last, so it is drawn above the container's existing children.
        container.addView(overlayView);

        overlayView.animate().alpha(1f).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ScreenLayout.setTouchable(context, true);
            }
        }).start();
    }


    /*****************
     * CAMERA
     ****************/
    private View.OnClickListener settingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openAppSettings();
        }
    };

    /**
     * A positive answer (1) starts a separate WRITE request on the same container. On a grant,
     * showLoadingOverlay runs on this outer instance and starts the gallery export. On a denial,
     * the new instance shows its own write overlay, because its listener is set.
     */
    private View.OnClickListener problemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String title = AndroidUtils.getStringSafe(context, R.string.problem_title);
            String msg = AndroidUtils.getStringSafe(context, R.string.problem_message);
            HJAlert alert = new HJAlert(context);
            alert.setListener(new HJAlert.OnResultListener() {
                @Override
                public void onResult(int result) {
                    if (result == 1) {
                        // Write Permission Call
                        HJPermission permission = new HJPermission(context, Type.WRITE, container);
                        permission.setListener(new HJPermission.PermissionListener() {
                            @Override
                            public void onResult(Type type, boolean success) {
                                if (success) showLoadingOverlay();
                            }
                        });
                        permission.request();
                    }
                }
            });
            alert.show(HJAlert.Style.RESOLVE_PROBLEM, title, msg);
        }
    };


    /*****************
     * WRITE
     ****************/
    public class GalleryExportTask extends AsyncTask<Void, Void, Void> {

        @Override protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override protected void onCancelled() {
            super.onCancelled();
        }

        @Override protected Void doInBackground(Void... params) {
            String photoDir = HJApp.settings.getPhotoDirPath();
            File storageDir = new File(photoDir);
            // A missing photo directory ends the work early, and onPostExecute still reveals the
            // overlay.
            if (!storageDir.exists()) return null;

            File[] files = storageDir.listFiles();
            for (int i=0; i < files.length; i++) {
                String fileName = files[i].getName();

                // Don't support Thumbnail Images
                if (fileName.contains("Thumbnail")) continue;
                    
                String photoPath = photoDir + File.separator + fileName;
                ImageUtils.exportToGallery(context, photoPath, new Date());
            }
            return null;
        }

        @Override protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            loadingOverlay.animateReveal(true);
        }
    }


    /**
     * Removes the loading overlay once it reports that it has been dismissed. The null check makes
     * a second dismissal do nothing.
     */
    ProgressOverlayView.DismissListener overlayListener = new ProgressOverlayView.DismissListener() {
        @Override public void onDismissed() {
            if (loadingOverlay != null) {
                container.removeView(loadingOverlay);
                loadingOverlay = null;
            }
        }
    };

    /**
     * The overlay is added before the task starts, so it covers the screen for the whole export.
     */
    private void showLoadingOverlay() {
        // Start file i/o of writing an image to external storage in the background thread
        loadingOverlay = new ProgressOverlayView(context, ScreenLayout.newScreenSize(), HJApp.screenLayout.screenCenterIconLayout);
        loadingOverlay.setListener(overlayListener);
        container.addView(loadingOverlay);

        new GalleryExportTask().execute();
    }

    /*****************
     * Request
     ****************/

    public void request() {
        // Registration comes before any branch, so the unregister inside notifyResult always pairs
        // with it.
        LocalBroadcastManager.getInstance(context).registerReceiver(permissionReceiver, new IntentFilter("NOTI_PERMISSIONS"));

        // For each type, a permission already held is answered at once with true; otherwise the
        // system is asked, and the outcome reaches this class only through the broadcast handled
        // by permissionReceiver.
        if (type == Type.LOCATIONS) {
            if (!hasLocationPermission(context))
                requestLocationPermission();
            else notifyResult(true);

        } else if (type == Type.CAMERA) {
            if (!hasCameraPermission(context))
                requestCameraPermission();
            else notifyResult(true);

        } else if (type == Type.WRITE) {
            if (!hasWritePermission(context))
                requestWritePermission();
            else notifyResult(true);

        } else if (type == Type.READ) {
            if (!hasReadPermission(context))
                requestReadPermission();
            else notifyResult(true);

        } else if (type == Type.MEDIA) {
            if (!hasMediaLocationPermission(context))
                requestMediaLocationPermission();
            else notifyResult(true);
        }
    }

    /**
     * The request helpers check the permission again, so they also work when called without
     * request()'s check.
     */
    private void requestLocationPermission() {
        // Request #3
        if (!HJPermission.hasLocationPermission(context)) {
            ActivityCompat.requestPermissions(HJApp.activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    Type.LOCATIONS.getCode());
        } else notifyResult(true);
    }

    private void requestCameraPermission() {
        // Request #0
        if (!HJPermission.hasCameraPermission(context)) {
            ActivityCompat.requestPermissions(HJApp.activity,
                    new String[]{Manifest.permission.CAMERA},
                    Type.CAMERA.getCode());
        } else notifyResult(true);
    }

    private void requestWritePermission() {
        // Request #1
        if (!HJPermission.hasWritePermission(context))
            ActivityCompat.requestPermissions(HJApp.activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    Type.WRITE.getCode());
        else notifyResult(true);
    }

    private void requestReadPermission() {
        // Request #2
        if (!HJPermission.hasReadPermission(context))
            ActivityCompat.requestPermissions(HJApp.activity,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    Type.READ.getCode());
        else notifyResult(true);
    }

    private void requestMediaLocationPermission() {
        // Request #4
        if (!HJPermission.hasMediaLocationPermission(context)) {
            // Below Android 10 nothing is requested and nothing is reported. request() does not
            // reach this, because hasMediaLocationPermission returns true there.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                ActivityCompat.requestPermissions(HJApp.activity,
                        new String[]{Manifest.permission.ACCESS_MEDIA_LOCATION},
                        Type.MEDIA.getCode());
            }
        } else notifyResult(true);
    }


    /*****************
     * Result
     ****************/

    public static boolean hasCameraPermission(Context context) {
        // Before Android 6.0, permissions are granted at install time, so the permission is
        // treated as held. The write, read and location checks below follow the same rule.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) return false;
        }
        return true;
    }

    public static boolean hasWritePermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) return false;
        }
        return true;
    }

    public static boolean hasReadPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) return false;
        }
        return true;
    }

    public static boolean hasLocationPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) return false;
        }
        return true;
    }

    /**
     * ACCESS_MEDIA_LOCATION exists only from Android 10, so older versions count it as held.
     */
    public static boolean hasMediaLocationPermission(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_MEDIA_LOCATION) == PackageManager.PERMISSION_DENIED) return false;
        }
        return true;
    }

}
