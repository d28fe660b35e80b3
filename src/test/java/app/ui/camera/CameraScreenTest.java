/*
 * Robolectric tests of the camera screen. Each test starts HJMain with the camera granted, a
 * shadow camera whose shutter returns TestHost.picture, and an async executor that runs tasks at
 * once. The tests then use the shutter, volume key, lens, timer, light, quality, flash and facing
 * controls and check the photos that HJApp.settings saves. The shot is a 64x48 JPEG with a red
 * left half and a blue right half, so each photo's size and where the red lands show how it was
 * turned or mirrored. Process-wide HJApp flags and the shared picture are reset before and after
 * each test, so no test sees another's state.
 */
package app.ui.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.media.ImageUtils;
import kr.co.zalreza.hujicam.TestHost;
import kr.co.zalreza.hujicam.a_Common.HJApp;
import kr.co.zalreza.hujicam.a_Common.ScreenLayout;
import kr.co.zalreza.hujicam.c_Interface.HJToast;
import kr.co.zalreza.hujicam.c_Interface.LabelButton;
import kr.co.zalreza.hujicam.c_Interface.SizedImageView;
import kr.co.zalreza.hujicam.d_Main.HJMain;
import kr.co.zalreza.hujicam.e_Camera.b_interface.FlashOptionButton;
import kr.co.zalreza.hujicam.e_Camera.b_interface.QualityPanel;
import kr.co.zalreza.hujicam.e_Camera.b_interface.TakeButton;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.JpegCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraScreenTest {
    /**
     * Kept so that resetFlags can restore the host's own picture after a test replaces it.
     */
    static final byte[] DEFAULT_PICTURE = TestHost.picture;
    ActivityController<HJMain> controller;
    HJMain main;
    /**
     * The first CameraScreenView under the root after launch; a recreate builds a new one, and
     * this field keeps the old one.
     */
    CameraScreenView screen;

    // the app's shared flags live as long as the process (here: the test run); each test starts
    // as a fresh process and leaves them so
    @After
    public void resetFlags() {
        // Each flag returns to its start value: preview not enlarged, timer index 0, facing 0,
        // flash off.
        HJApp.previewEnlarged = false;
        HJApp.timerIndex = 0;
        HJApp.cameraFacing = 0;
        HJApp.flashOn = false;
        TestHost.picture = DEFAULT_PICTURE;
    }

    @Before
    public void setUp() {
        // Resetting here too means the flags are at their start values even for the first test in
        // the process.
        resetFlags();
        // the camera opens on the caller's thread, as a fast device does
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestHost.prepare(Manifest.permission.CAMERA);
        // a shot whose left half is red and right half blue, to see how it is turned
        Bitmap shot = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // Red covers columns 0 to 31 of the 64-wide shot, and blue covers columns 32 to 63.
        new Canvas(shot).drawRect(0, 0, 32, 48, red);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.JPEG, 95, out);
        // Every shutter press in the test returns these bytes until resetFlags restores the
        // default.
        TestHost.picture = out.toByteArray();
        // setup() runs create, start and resume; TestHost.launch then moves past the launch screen
        // onto the camera screen.
        controller = Robolectric.buildActivity(HJMain.class).setup();
        TestHost.idle(1000);
        main = TestHost.launch(controller.get());
        screen = TestHost.find(main.rootLayout, CameraScreenView.class).get(0);
    }

    private void shoot() {
        TestHost.tap(TestHost.find(screen, TakeButton.class).get(0));
        // Two seconds of idle let the capture and saving finish, since the tests read the stored
        // photo right after.
        TestHost.idle(2000);
    }

    private Bitmap photo(int index) {
        // Index 0 is the newest photo, as the second shot in the first test shows.
        return BitmapFactory.decodeFile(HJApp.settings.getPhotoPath(HJApp.settings.getPhotoName(index)));
    }

    /** A finger down and up at (x, y) of the view, without waiting. */
    private static void press(View view, float x, float y) {
        // Goes to the view directly, not through the window and with no idle, so the test can read
        // the state right after the up event.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static float meanLuma(Bitmap bitmap) {
        long sum = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int c = bitmap.getPixel(x, y);
                sum += Color.red(c) + Color.green(c) + Color.blue(c);
            }
        }
        // The mean of the three channels over all pixels, from 0 to 255. For example, a pure red
        // pixel adds (255 + 0 + 0) / 3 = 85 to the mean.
        return sum / (3f * bitmap.getWidth() * bitmap.getHeight());
    }

    private static boolean isRed(int color) {
        // A pixel counts as red only when its red channel tops blue by more than 60. For example,
        // (200, 40, 100) is red and (120, 40, 100) is not.
        return Color.red(color) > Color.blue(color) + 60;
    }

    /** A camera whose preview cannot take the screen's surface. */
    @Implements(Camera.class)
    public static class NoSurfaceCamera extends TestHost.JpegCamera {
        @Implementation
        protected void setPreviewTexture(SurfaceTexture surface) throws IOException {
            // Every preview start fails, so the screen must cope with a camera that never
            // previews.
            throw new IOException("surface lost");
        }
    }

    @Test
    public void shutterLandsFilteredUprightPhotoWithThumbnailAndDate() throws Exception {
        shoot();

        assertEquals(1, HJApp.settings.getPhotoCount());
        String name = HJApp.settings.getPhotoName(0);
        Bitmap photo = photo(0);
        // portrait at the shutter: the landscape shot is turned upright, its left side on top
        assertEquals(48, photo.getWidth());
        assertEquals(64, photo.getHeight());
        assertTrue(isRed(photo.getPixel(24, 8)));
        assertFalse(isRed(photo.getPixel(24, 56)));
        // the film look changed the pixels (pure red is no longer pure)
        int top = photo.getPixel(24, 20);
        assertTrue(Color.green(top) > 10 && Color.red(top) < 250);
        assertTrue(new File(HJApp.settings.getThumbnailPath(name)).exists());
        // preserve-original is a premium option and stays off: no original kept
        assertFalse(new File(HJApp.settings.getCopyPath(name)).exists());
        String date = new ExifInterface(HJApp.settings.getPhotoPath(name)).getAttribute(ExifInterface.TAG_DATETIME);
        // The EXIF date uses colons where the stored DATE uses dashes, so the dashes are swapped
        // before comparing.
        assertEquals(HJApp.settings.getPhotoInfo(0).getString("DATE").replace('-', ':'), date);
        // The stored size records the upright width of 48.
        assertEquals(48, HJApp.settings.getPhotoSize(0).width, 0);
        // the developing overlay ended and touch is back
        assertTrue(TestHost.find(screen, DevelopingOverlay.class).isEmpty());
        assertTrue(ScreenLayout.isTouchable(main));

        shoot();
        assertEquals(2, HJApp.settings.getPhotoCount());
        // The second photo takes index 0, which shows the list is ordered newest first.
        assertNotEquals(name, HJApp.settings.getPhotoName(0));
    }

    @Test
    public void aShotThatCannotBeReadEndsTheOverlayWithoutAPhoto() {
        // Empty bytes cannot be decoded, so nothing is saved, yet the flow must still end the
        // overlay and restore touch.
        TestHost.picture = new byte[0];
        shoot();
        assertEquals(0, HJApp.settings.getPhotoCount());
        assertTrue(TestHost.find(screen, DevelopingOverlay.class).isEmpty());
        assertTrue(ScreenLayout.isTouchable(main));
    }

    @Test
    public void volumeKeyShootsWithLocationAndLandscapeOrientation() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The grant comes first so that the location request is allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // what the save-location switch does once granted
        HJApp.settings.setLocationEnabled(true);
        HJApp.sensorReader.requestLocationUpdates();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.5);
        fix.setLongitude(-122.25);
        fix.setTime(System.currentTimeMillis());
        // A location at 37.5, -122.25 is sent through the shadow location manager, and the idle
        // lets the reader receive it before the shot.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        TestHost.idle(100);
        // With orientation 2, the saved photo keeps the shot's 64x48 shape instead of being
        // turned.
        HJApp.sensorReader.orientation = 2;

        // A volume-down press acts as the shutter.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        TestHost.idle(2000);

        assertEquals(1, HJApp.settings.getPhotoCount());
        Bitmap photo = photo(0);
        assertEquals(64, photo.getWidth());
        assertEquals(48, photo.getHeight());
        float[] latLong = new float[2];
        // getLatLong returns false when no GPS tags were written, so a true result shows they
        // were.
        assertTrue(new ExifInterface(HJApp.settings.getPhotoPath(HJApp.settings.getPhotoName(0))).getLatLong(latLong));
        assertEquals(37.5, latLong[0], 0.001);
        assertEquals(-122.25, latLong[1], 0.001);
    }

    @Test
    public void lensAndPreviewTapsEnlargeAndShrinkAndIconsTurn() {
        // The option button starts hidden. The lens tap enlarges the preview, shows the button and
        // hides the camera view's overlay.
        assertEquals(0, screen.optionButton.getAlpha(), 0);
        TestHost.tap(screen.lensBack);
        assertTrue(HJApp.previewEnlarged);
        assertEquals(1, screen.optionButton.getAlpha(), 0);
        assertEquals(0, screen.cameraView.overlayView.getAlpha(), 0);
        TestHost.tap(screen.optionButton);
        QualityPanel panel = TestHost.find(screen, QualityPanel.class).get(0);
        // A press at (2, 2), the panel's corner, dismisses the panel.
        press(panel, 2, 2);
        TestHost.idle(800);

        HJApp.sensorReader.orientation = 2;
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("NOTI_ORIENTATION_CHANGED"));
        TestHost.idle(400);
        // Orientation 2 with its notice turns the timer icon to 90 degrees.
        assertEquals(90, TestHost.find(screen.timerButton, SizedImageView.class).get(0).getRotation(), 0);
        // the dismissed panel no longer turns
        assertEquals(0, panel.getChildAt(0).getRotation(), 0);

        // Tapping the preview shrinks it again and hides the option button.
        TestHost.tap(screen.cameraView);
        assertFalse(HJApp.previewEnlarged);
        assertEquals(0, screen.optionButton.getAlpha(), 0);
    }

    @Test
    public void timerDelaysTheShotAndATapCancelsIt() throws Exception {
        TestHost.tap(screen.lensBack);
        TestHost.tap(screen.timerButton);
        // One timer tap selects index 1, which the countdown then shows as "3".
        assertEquals(1, HJApp.timerIndex);

        TestHost.tap(TestHost.find(screen, TakeButton.class).get(0));
        CountdownView countdown = screen.countdownView;
        assertNotNull(countdown);
        assertEquals("3", countdown.countdownText.getText().toString());
        TestHost.tap(countdown);
        assertNull(countdown.getParent());
        // Waiting past three seconds after the countdown is removed confirms that no shot fired.
        Thread.sleep(3300);
        TestHost.idle(2000);
        assertEquals(0, HJApp.settings.getPhotoCount());

        long start = System.currentTimeMillis();
        TestHost.tap(TestHost.find(screen, TakeButton.class).get(0));
        // Real sleeps alternate with idles until a photo appears or 10 s pass. The shot must come
        // no sooner than 2.9 s, just under the 3 s count.
        while (HJApp.settings.getPhotoCount() == 0 && System.currentTimeMillis() - start < 10000) {
            Thread.sleep(50);
            TestHost.idle(50);
        }
        assertEquals(1, HJApp.settings.getPhotoCount());
        assertTrue(System.currentTimeMillis() - start >= 2900);
        // The countdown view is cleared once the shot is taken.
        assertNull(screen.countdownView);

        // 3 s, 10 s, then back to no timer
        TestHost.tap(screen.timerButton);
        assertEquals(2, HJApp.timerIndex);
        TestHost.tap(screen.timerButton);
        assertEquals(0, HJApp.timerIndex);
    }

    @Test
    public void lightButtonTogglesTheLightEffectOfLaterPhotos() {
        // A first shot without the light effect serves as the baseline.
        shoot();
        TestHost.tap(screen.lensBack);
        TestHost.tap(screen.lightButton);
        assertTrue(HJApp.settings.isLight());
        HJToast toast = TestHost.find(screen, HJToast.class).get(0);
        assertEquals(main.getString(kr.co.zalreza.hujicam.R.string.random_light_effects_on), toast.getText().toString());
        shoot();
        // The newest photo, taken with light on, must be brighter by more than 5 in mean luma than
        // the earlier plain one.
        assertTrue(meanLuma(photo(0)) > meanLuma(photo(1)) + 5);

        TestHost.tap(screen.lightButton);
        assertFalse(HJApp.settings.isLight());
        // Only one toast exists after the second tap, so the new message replaces the old one.
        assertEquals(1, TestHost.find(screen, HJToast.class).size());
        toast = TestHost.find(screen, HJToast.class).get(0);
        assertEquals(main.getString(kr.co.zalreza.hujicam.R.string.random_light_effects_off), toast.getText().toString());
        shoot();
        // With light off again, the third shot (now index 0) matches the first plain shot (now
        // index 2) within 1.
        assertEquals(meanLuma(photo(2)), meanLuma(photo(0)), 1);
    }

    @Test
    public void qualityPanelReopensTheCameraWithTheChosenPictureSize() {
        // Gives the camera five picture sizes to choose from.
        screen.cameraView.camera.getParameters().set("picture-size-values", "320x240,640x480,800x600,2048x1536,4000x3000");
        TestHost.tap(screen.lensBack);

        Camera before = screen.cameraView.camera;
        TestHost.tap(screen.optionButton);
        QualityPanel panel = TestHost.find(screen, QualityPanel.class).get(0);
        press(panel, 2, 2);
        TestHost.idle(800);
        // same quality: no reopen, panel gone
        assertSame(before, screen.cameraView.camera);
        assertTrue(TestHost.find(screen, QualityPanel.class).isEmpty());

        TestHost.tap(screen.optionButton);
        panel = TestHost.find(screen, QualityPanel.class).get(0);
        // The second label button sets quality 1; dismissing the panel then reopens the camera,
        // which now shoots at 800 wide.
        TestHost.tap(TestHost.find(panel, LabelButton.class).get(1));
        assertEquals(1, HJApp.settings.getQuality());
        press(panel, 2, 2);
        TestHost.idle(800);
        assertNotSame(before, screen.cameraView.camera);
        assertEquals(800, screen.cameraView.camera.getParameters().getPictureSize().width);

        TestHost.tap(screen.optionButton);
        panel = TestHost.find(screen, QualityPanel.class).get(0);
        // The first label sets quality 0, which selects the largest listed size, 4000 wide.
        TestHost.tap(TestHost.find(panel, LabelButton.class).get(0));
        press(panel, 2, 2);
        TestHost.idle(800);
        assertEquals(0, HJApp.settings.getQuality());
        assertEquals(4000, screen.cameraView.camera.getParameters().getPictureSize().width);
    }

    @Test
    public void positionSwitchesFacingAndFrontFlashWhitensTheScreen() {
        TestHost.tap(screen.lensBack);
        FlashOptionButton flash = TestHost.find(screen, FlashOptionButton.class).get(0);
        // The flash icon's first image view toggles HJApp.flashOn and the camera's flash mode.
        TestHost.tap(TestHost.find(flash, SizedImageView.class).get(0));
        assertTrue(HJApp.flashOn);
        assertEquals(Camera.Parameters.FLASH_MODE_ON, screen.cameraView.camera.getParameters().getFlashMode());

        // The position button flips facing to 1, reopens camera id 1 and swaps the lens image to
        // lens_front.
        TestHost.tap(screen.positionButton);
        assertEquals(1, HJApp.cameraFacing);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        Bitmap lens = ((BitmapDrawable) screen.lensBack.getDrawable()).getBitmap();
        assertTrue(lens.sameAs(ImageUtils.loadDrawableBitmap(main.getResources(), "lens_front")));

        TakeButton take = TestHost.find(screen, TakeButton.class).get(0);
        // press is used instead of tap so the overlay can be seen mid-shot: after 100 ms the
        // overlay shows and nothing is saved, and after two more seconds it is gone and one photo
        // exists.
        press(take, take.getWidth() / 2f, take.getHeight() / 2f);
        TestHost.idle(100);
        assertNotNull(screen.overlay);
        assertEquals(0, HJApp.settings.getPhotoCount());
        TestHost.idle(2000);
        assertNull(screen.overlay);
        assertEquals(1, HJApp.settings.getPhotoCount());
        // the front shot is mirrored: its right side ends on top
        assertFalse(isRed(photo(0).getPixel(24, 8)));
        assertTrue(isRed(photo(0).getPixel(24, 56)));

        TestHost.tap(TestHost.find(flash, SizedImageView.class).get(0));
        // The flash toggle also works on the front camera, and switching back reopens camera id 0.
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, screen.cameraView.camera.getParameters().getFlashMode());
        TestHost.tap(screen.positionButton);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void aRecreatedScreenAloneAnswersBackAndOrientation() {
        controller.recreate(); // as on rotation
        TestHost.idle(1000);
        CameraScreenView fresh = TestHost.find(controller.get().rootLayout, CameraScreenView.class).get(0);
        int toasts = ShadowToast.shownToastCount();
        controller.get().onBackPressed();
        TestHost.idle(100);
        // Back on the recreated activity shows exactly one system toast, so only the fresh screen
        // answers it.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());

        HJApp.sensorReader.orientation = 2;
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("NOTI_ORIENTATION_CHANGED"));
        TestHost.idle(400);
        assertEquals(90, TestHost.find(fresh.timerButton, SizedImageView.class).get(0).getRotation(), 0);
        // The notice turns the fresh screen's timer icon and leaves the old screen's icon at 0, so
        // the old screen has stopped listening.
        assertEquals(0, TestHost.find(screen.timerButton, SizedImageView.class).get(0).getRotation(), 0);
    }

    @Test
    @Config(shadows = NoSurfaceCamera.class)
    public void aPreviewThatCannotStartLeavesNoCameraAndTheScreenUsable() {
        // With the preview failing, the camera field stays null and previewStarted stays false.
        // The flash tap and the shutter then save nothing and leave the screen touchable.
        assertNull(screen.cameraView.camera);
        assertFalse(screen.cameraView.previewStarted);
        TestHost.tap(screen.lensBack);
        FlashOptionButton flash = TestHost.find(screen, FlashOptionButton.class).get(0);
        TestHost.tap(TestHost.find(flash, SizedImageView.class).get(0));
        shoot();
        assertEquals(0, HJApp.settings.getPhotoCount());
        assertTrue(ScreenLayout.isTouchable(main));
    }

    @Test
    public void aCameraWithoutNear43SizesKeepsItsOwnPictureSize() {
        Camera.Parameters device = screen.cameraView.camera.getParameters();
        // The only sizes are 16:9, with 1920x1080 as the current one. After a pause and resume,
        // the camera keeps that size and previews.
        device.set("picture-size-values", "1920x1080,1280x720");
        device.set("picture-size", "1920x1080");
        controller.pause().resume();
        TestHost.idle(100);
        assertEquals(1920, screen.cameraView.camera.getParameters().getPictureSize().width);
        assertTrue(shadowOf(screen.cameraView.camera).isPreviewing());
    }

    @Test
    public void pauseWhileTheCameraOpensLeavesItClosedUntilResume() {
        List<Runnable> opening = new ArrayList<>();
        // Camera-opening tasks are collected instead of run, so the pause lands before the open
        // finishes.
        ShadowPausedAsyncTask.overrideExecutor(opening::add);
        TestHost.tap(screen.lensBack);
        TestHost.tap(screen.positionButton);
        controller.pause();
        // Running the collected tasks after the pause must leave no camera and the screen
        // touchable.
        opening.forEach(Runnable::run);
        TestHost.idle(100);
        assertNull(screen.cameraView.camera);
        assertTrue(ScreenLayout.isTouchable(main));

        // The resume opens the facing chosen before the pause (id 1) and starts its preview.
        controller.resume();
        TestHost.idle(100);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(screen.cameraView.camera).isPreviewing());
    }
}
