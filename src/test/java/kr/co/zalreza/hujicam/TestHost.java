/*
 * Sets up each test's Robolectric process and drives the app the way a device and its user would.
 * prepare must run first: it drops the local broadcast bus, clears the grid flag, registers a back
 * and a front camera, installs MediaStoreProvider under the "media" authority and grants the given
 * permissions. start then builds HJMain and runs its posted work, and launch goes on from the
 * first-run screen to a live preview. The tap, find and jpeg helpers serve the tests in between,
 * and JpegCamera makes every shot return the bytes in picture.
 */
package kr.co.zalreza.hujicam;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.host.MediaStoreProvider;
import kr.co.zalreza.hujicam.a_Common.HJApp;
import kr.co.zalreza.hujicam.d_Main.HJMain;

/**
 * The host's part for tests: the device's cameras (whose shutter hands over real JPEG bytes), the
 * media store stand-in, the system's answer to permission prompts and the preview surface.
 */
public final class TestHost {
    /** The JPEG the camera hands to the picture callback (Robolectric's camera hands an empty one). */
    public static byte[] picture = jpeg(64, 48, Color.rgb(200, 120, 60));

    /** A camera whose shutter returns {@link #picture}, as a device's camera returns its shot. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * The jpeg callback must not be null, since it is called directly below.
         */
        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Passing null for jpeg keeps the superclass from delivering its own picture, so the
            // callback fires exactly once, with picture.
            super.takePicture(shutter, raw, null);
            jpeg.onPictureTaken(picture, null);
        }
    }

    private TestHost() {
    }

    /**
     * A fresh process: no receivers of earlier tests' screens (the broadcast bus is a singleton
     * that outlives a test), then a back camera (id 0) and a front camera (id 1), the media
     * store, and the given grants.
     */
    public static void prepare(String... grantedPermissions) {
        try {
            // Setting the static singleton field to null makes the next getInstance build a fresh
            // bus, so receivers registered by earlier tests' views get no broadcasts. If the field
            // is renamed, the lookup fails and prepare throws IllegalStateException.
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Cleared so that a test does not begin with the grid marked as showing by an earlier one.
        HJApp.gridShowing = false;
        ShadowCamera.clearCameraInfo();
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Facing 0 is CAMERA_FACING_BACK and 1 is CAMERA_FACING_FRONT, so each id doubles as
            // its facing.
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        // Routes content resolver calls for the media authority to this provider, which is how the
        // app's MediaStore queries and inserts are answered.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // With no arguments nothing is granted, which is how tests start without the camera
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(grantedPermissions);
    }

    /** Starts the app as the launcher does. */
    public static HJMain start() {
        HJMain main = Robolectric.buildActivity(HJMain.class).setup().get();
        // setup runs the activity through create, start and resume. The second of looper time then
        // runs the start-up delays and animations posted during those calls.
        idle(1000);
        return main;
    }

    /** First run with the camera granted: taps "1998" and gives the preview its surface. */
    public static HJMain startCamera() {
        return launch(start());
    }

    /** The user's tap on "1998" on the first-run launch screen, then the preview's surface. */
    public static HJMain launch(HJMain main) {
        // findText gives null when there is no "1998" label, as on a later run, so launch works
        // only from the first-run launch screen.
        tap(findText(main.rootLayout, "1998"));
        idle(1000);
        // Robolectric never makes a surface for a TextureView, so each one gets a SurfaceTexture
        // and its listener is called by hand with a 100×100 size. A TextureView with no listener
        // would throw here.
        for (TextureView texture : find(main.rootLayout, TextureView.class)) {
            SurfaceTexture surface = new SurfaceTexture(0);
            texture.setSurfaceTexture(surface);
            texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 100, 100);
        }
        idle(1000);
        return main;
    }

    public static void idle(long millis) {
        // The main looper is paused under Robolectric, so nothing posted runs until this moves its
        // clock forward and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A finger down and up on the view's centre. */
    public static void tap(View view) {
        // The coordinates are local to the view and the events go straight to it, so a view lying
        // on top cannot intercept them. The up event comes 50 ms after the down.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(400);
    }

    /** A user's tap: through the window, so a view on top takes it. */
    public static void tapThroughWindow(HJMain main, View view) {
        tapThroughWindow(main, view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** A user's tap at a point of the view, through the window. */
    public static void tapThroughWindow(HJMain main, View view, float viewX, float viewY) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Converts to window coordinates: a view at (20, 300) in the window that is 100×40 gets
        // its centre tap at (70, 320).
        float x = at[0] + viewX, y = at[1] + viewY;
        View decor = main.getWindow().getDecorView();
        // Dispatching from the decor view lets normal hit testing choose the topmost view at that
        // point.
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(1000);
    }

    /**
     * Walks the tree depth-first, parents before children, and includes root itself when it
     * matches.
     */
    public static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) found.addAll(find(group.getChildAt(i), type));
        }
        return found;
    }

    public static android.widget.TextView findText(View root, String text) {
        for (android.widget.TextView view : find(root, android.widget.TextView.class)) {
            // contentEquals compares characters only, so a styled or spanned label still matches;
            // the first match in tree order wins.
            if (text.contentEquals(view.getText())) return view;
        }
        return null;
    }

    /**
     * A solid-colour bitmap compressed to JPEG at quality 95, so the bytes decode to a real image
     * of the given size.
     */
    public static byte[] jpeg(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }
}
