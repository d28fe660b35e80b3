/*
 * Exercises HJMain's launch, permission, grid, back-key, volume-key and pause and resume behaviour
 * under Robolectric, with TestHost.JpegCamera supplying pictures. Each test calls TestHost.prepare
 * first with the permissions granted at start, then builds the activity and advances the main
 * looper by fixed amounts. It then checks which screens are attached to rootLayout and their
 * visibility, files on disk, started intents, toasts and HJApp's static state. answer plays the
 * system permission prompt against the activity's controller, and camera reads CameraView's
 * private camera by reflection.
 */
package kr.co.zalreza.hujicam.d_Main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.LocationManager;
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.album.picker.AlbumPicker;
import app.ui.camera.CameraView;
import kr.co.zalreza.hujicam.R;
import kr.co.zalreza.hujicam.TestHost;
import kr.co.zalreza.hujicam.a_Common.HJApp;
import kr.co.zalreza.hujicam.a_Common.ScreenLayout;
import kr.co.zalreza.hujicam.c_Interface.HJNaviBar;
import kr.co.zalreza.hujicam.e_Camera.b_interface.OpenButton;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.JpegCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HJMainTest {
    /** A fresh process: no receivers (of views of an earlier test's app) and no flags left over. */
    @Test
    public void firstRunWithCameraOpensTheCameraScreen() {
        TestHost.prepare(Manifest.permission.CAMERA);
        HJMain main = TestHost.start();
        assertSame(main, HJApp.activity);
        assertNotNull(HJApp.screenLayout);
        assertNotNull(HJApp.sensorReader);
        assertNotNull(HJApp.adManager);
        // rootLayout is the single child placed in the content frame.
        assertSame(main.rootLayout, ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0));
        assertSame(main.rootLayout, main.launchView.getParent());
        // Launching detaches the launch view and attaches the camera screen and the photo grid,
        // with the grid hidden beneath the camera screen.
        TestHost.launch(main);
        assertSame(main.rootLayout, main.cameraScreen.getParent());
        assertSame(main.rootLayout, main.photoGrid.getParent());
        assertNull(main.launchView.getParent());
        assertEquals(View.VISIBLE, main.cameraScreen.getVisibility());
        assertEquals(View.INVISIBLE, main.photoGrid.getVisibility());
        // The first-run marker file is written only once the launch completes; the next test shows
        // it is still absent before that.
        assertTrue(new File(HJApp.settings.getFirstRunFile()).exists());
    }

    @Test
    public void firstRunWithoutCameraAsksAndShows1998OnceGranted() {
        TestHost.prepare();
        // The activity is built here instead of through TestHost.start so that the controller is
        // kept for answer.
        ActivityController<HJMain> controller = Robolectric.buildActivity(HJMain.class).setup();
        TestHost.idle(1000);
        CameraLaunchView launch = controller.get().launchView;
        // Before a grant the launch label is fully shown, the button is offered and the version
        // label is hidden.
        assertEquals(1f, launch.launchLabel.getAlpha(), 0);
        assertEquals(View.VISIBLE, launch.launchButton.getVisibility());
        assertEquals(View.INVISIBLE, launch.versionLabel.getVisibility());
        TestHost.tap(launch.launchButton);
        // The tap on the launch button must have requested CAMERA, which answer checks before
        // granting it.
        answer(controller, Manifest.permission.CAMERA, true);
        assertEquals(View.VISIBLE, launch.versionLabel.getVisibility());
        assertEquals(1f, launch.versionLabel.getAlpha(), 0);
        assertEquals(View.INVISIBLE, launch.launchButton.getVisibility());
        // The grant alone does not write the marker; that waits for the tap on "1998".
        assertFalse(new File(HJApp.settings.getFirstRunFile()).exists());
    }

    /** A denial shows HJPermission's overlay; a grant made in settings then moves the launch on. */
    @Test
    public void firstRunDenialKeepsTheOverlayUntilGrantedInSettings() {
        TestHost.prepare();
        ActivityController<HJMain> controller = Robolectric.buildActivity(HJMain.class).setup();
        HJMain main = controller.get();
        TestHost.idle(1000);
        TestHost.tap(main.launchView.launchButton);
        answer(controller, Manifest.permission.CAMERA, false);
        // The overlay is recognised by its permission_camera text.
        assertNotNull(TestHost.findText(main.rootLayout, main.getString(R.string.permission_camera)));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A grant made in system settings reaches the app only through the pause and resume around
        // the visit, so that cycle stands in for returning from settings.
        controller.pause().resume();
        TestHost.idle(1000);
        assertNull(TestHost.findText(main.rootLayout, main.getString(R.string.permission_camera)));
        assertEquals(View.VISIBLE, main.launchView.versionLabel.getVisibility());
    }

    @Test
    public void laterRunWithCameraOpensTheCameraScreenAfterTheDelay() throws Exception {
        TestHost.prepare(Manifest.permission.CAMERA);
        // The marker file makes this a later run, which skips the "1998" label.
        new File(HJApp.settings.getFirstRunFile()).createNewFile();
        HJMain main = Robolectric.buildActivity(HJMain.class).setup().get();
        assertNull(TestHost.findText(main.rootLayout, "1998"));
        // No camera screen after 200 ms but one after 400 ms puts the automatic launch delay
        // between 200 and 400 ms of looper time.
        TestHost.idle(200);
        assertNull(main.cameraScreen);
        TestHost.idle(200);
        assertSame(main.rootLayout, main.cameraScreen.getParent());
        assertNull(main.launchView.getParent());
    }

    @Test
    public void laterRunWithoutCameraShowsTheOverlayUntilGrantedWhileAway() throws Exception {
        TestHost.prepare();
        new File(HJApp.settings.getFirstRunFile()).createNewFile();
        File photos = new File(HJApp.settings.getPhotoDirPath());
        photos.mkdirs();
        // A photo and its thumbnail with the same picture bytes, so the export below can show that
        // thumbnails are skipped.
        for (String name : new String[]{"p.jpg", "p_Thumbnail.jpg"}) {
            try (FileOutputStream out = new FileOutputStream(new File(photos, name))) {
                out.write(TestHost.picture);
            }
        }
        ActivityController<HJMain> controller = Robolectric.buildActivity(HJMain.class).setup();
        HJMain main = controller.get();
        TestHost.idle(1000);
        // Without the camera on a later run, the logo stays dimmed to 0.2 alpha.
        assertEquals(0.2f, main.launchView.logoView.getAlpha(), 0.01f);
        assertNotNull(TestHost.findText(main.rootLayout, main.getString(R.string.permission_camera)));

        TestHost.tap(TestHost.findText(main.rootLayout, main.getString(R.string.open_settings)));
        // getNextStartedActivity returns and removes the intent started by the open_settings
        // button.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // The problem button: alert, write permission, export of the stored photos (no thumbnails).
        TestHost.tap(TestHost.findText(main.rootLayout, main.getString(R.string.problem_button)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.idle(100);
        answer(controller, Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        File gallery = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "HUJI");
        // One file in Pictures/HUJI means p.jpg was exported and p_Thumbnail.jpg was not.
        assertEquals(1, gallery.list().length);
        // The export does not open the camera; that still needs the CAMERA grant that follows.
        assertNull(main.cameraScreen);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        controller.pause().resume();
        TestHost.idle(1000);
        assertSame(main.rootLayout, main.cameraScreen.getParent());
        assertNull(main.launchView.getParent());
    }

    @Test
    public void aDenialInTheGridLeavesItsOverlayOnlyUntilTheAppResumes() {
        // ACCESS_MEDIA_LOCATION is granted but READ_EXTERNAL_STORAGE is not, so the ADD button has
        // to ask for it.
        TestHost.prepare(Manifest.permission.CAMERA, Manifest.permission.ACCESS_MEDIA_LOCATION);
        ActivityController<HJMain> controller = Robolectric.buildActivity(HJMain.class).setup();
        HJMain main = TestHost.launch(controller.get());
        main.openGallery();
        TestHost.idle(1000);
        View add = main.photoGrid.findViewById(HJNaviBar.Style.ADD.getCode());
        // The tap goes through the window, so the button only gets it if nothing in the grid lies
        // over it.
        TestHost.tapThroughWindow(main, add);
        answer(controller, Manifest.permission.READ_EXTERNAL_STORAGE, false);
        // After a denial, the grid's overlay is found by its open_settings button.
        assertNotNull(TestHost.findText(main.rootLayout, main.getString(R.string.open_settings)));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        controller.pause().resume();
        TestHost.idle(1000);
        assertNull(TestHost.findText(main.rootLayout, main.getString(R.string.open_settings)));
        TestHost.tapThroughWindow(main, add);
        // Once reading is allowed, the same tap adds exactly one AlbumPicker to the grid.
        assertEquals(1, TestHost.find(main.photoGrid, AlbumPicker.class).size());
    }

    @Test
    public void galleryButtonAndCameraIconSlideTheGridInAndOut() {
        TestHost.prepare(Manifest.permission.CAMERA);
        HJMain main = TestHost.startCamera();
        View decor = main.getWindow().getDecorView();
        // The first OpenButton in the camera screen opens the gallery.
        TestHost.tap(TestHost.find(main.cameraScreen, OpenButton.class).get(0));
        TestHost.idle(500);
        assertEquals(View.VISIBLE, main.photoGrid.getVisibility());
        assertEquals(View.INVISIBLE, main.cameraScreen.getVisibility());
        assertTrue(HJApp.gridShowing);
        // The navigation bar is shown while the grid is open and hidden again once the camera
        // screen returns.
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // After each slide finishes, the window takes touches again.
        assertTrue(ScreenLayout.isTouchable(main));

        TestHost.tap(main.photoGrid.findViewById(HJNaviBar.Style.CAMERA.getCode()));
        TestHost.idle(500);
        assertEquals(View.INVISIBLE, main.photoGrid.getVisibility());
        assertEquals(View.VISIBLE, main.cameraScreen.getVisibility());
        assertFalse(HJApp.gridShowing);
        assertNotEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        assertTrue(ScreenLayout.isTouchable(main));
    }

    @Test
    public void backClosesTheGridThenQuitsOnlyWhenPressedTwice() {
        TestHost.prepare(Manifest.permission.CAMERA);
        HJMain main = TestHost.startCamera();
        TestHost.tap(TestHost.find(main.cameraScreen, OpenButton.class).get(0));
        TestHost.idle(500);
        // With the grid open, the first back press only closes it and shows no toast.
        main.onBackPressed();
        TestHost.idle(500);
        assertEquals(View.INVISIBLE, main.photoGrid.getVisibility());
        assertFalse(HJApp.gridShowing);
        assertNull(ShadowToast.getTextOfLatestToast());

        // The next press only shows the back_quit toast, and a press right after it finishes the
        // activity.
        main.onBackPressed();
        TestHost.idle(10);
        assertEquals(main.getString(R.string.back_quit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        TestHost.idle(10);
        assertTrue(main.isFinishing());
    }

    @Test
    public void volumeKeyShoots() {
        TestHost.prepare(Manifest.permission.CAMERA);
        HJMain main = TestHost.startCamera();
        // A volume-up press, as a down followed by an up, takes a photo.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        // Five seconds of looper time let the capture, processing and save finish before the count
        // is read.
        TestHost.idle(5000);
        assertEquals(1, HJApp.settings.getPhotoCount());
    }

    @Test
    public void pauseStopsAndResumeRestartsThePreviewAndTheLocation() throws Exception {
        TestHost.prepare(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<HJMain> controller = Robolectric.buildActivity(HJMain.class).setup();
        TestHost.idle(1000);
        HJMain main = TestHost.launch(controller.get());
        ShadowLocationManager location = shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE));
        final List<String> notices = new ArrayList<>();
        // The receiver is registered after the launch, so only the resume below is counted.
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                notices.add(intent.getAction());
            }
        }, new IntentFilter("NOTI_RESUME"));
        // The camera open before the pause; camera(main) is read again after the resume because
        // the preview may then run on a new Camera object.
        Camera camera = camera(main);
        assertTrue(shadowOf(camera).isPreviewing());
        assertFalse(location.getLocationUpdateListeners().isEmpty());

        controller.pause();
        // Pausing releases the camera and removes every location listener; resuming restores both.
        assertTrue(shadowOf(camera).isReleased());
        assertTrue(location.getLocationUpdateListeners().isEmpty());
        controller.resume();
        TestHost.idle(100);
        assertTrue(shadowOf(camera(main)).isPreviewing());
        assertFalse(location.getLocationUpdateListeners().isEmpty());
        assertEquals(1, notices.size());
    }

    /**
     * The system's permission prompt: the app pauses, then gets the answer and resumes in one pass
     * of the main thread (as on a device), so the answer's local broadcast lands after onResume.
     */
    private static void answer(ActivityController<HJMain> controller, String permission, boolean granted) {
        // Reads the activity's last permission request and checks that its first permission is the
        // one expected.
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        assertEquals(permission, request.requestedPermissions[0]);
        // The grant is made before the result arrives, so a permission check made while handling
        // the result already sees it.
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        // Pause, result and resume run back to back without idling, so the answer's broadcast,
        // posted to the looper, is handled only after onResume, in the idle at the end.
        controller.pause();
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        controller.resume();
        TestHost.idle(1000);
    }

    private static Camera camera(HJMain main) throws Exception {
        // Reads CameraView's private field camera; if the field is renamed this throws
        // NoSuchFieldException.
        Field field = CameraView.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(main.cameraScreen.cameraView);
    }
}
