/*
 * Starts the app in Robolectric with the camera granted, saves a picture of the launch screen,
 * moves on to the camera screen and saves that too. show prints the simple class names of the root
 * layout's visible children, then draws the whole decor view into a bitmap the size of the window
 * and writes it as a lossless PNG under target/. It needs a window that layout has already sized,
 * since a bitmap cannot have zero width or height.
 */
package kr.co.zalreza.hujicam;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import kr.co.zalreza.hujicam.d_Main.HJMain;

/**
 * The app's start (README): runs HJMain in Robolectric, which plays the host (TestHost: cameras, the
 * media store stand-in, "granted" for the camera prompt, the preview surface). The launch screen
 * shows first; the user's tap on "1998" opens the camera screen. Each screen is printed and written
 * as a screenshot to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = TestHost.JpegCamera.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        TestHost.prepare(Manifest.permission.CAMERA);
        // start leaves the launch screen up, and launch then moves past it onto the camera screen.
        HJMain main = TestHost.start();
        show(main, "target/start-launch.png");
        TestHost.launch(main);
        show(main, "target/start-camera.png");
    }

    private static void show(HJMain main, String png) throws Exception {
        StringBuilder screens = new StringBuilder();
        for (int i = 0; i < main.rootLayout.getChildCount(); i++) {
            View screen = main.rootLayout.getChildAt(i);
            // Only visible screens are named; hidden ones still in the layout are skipped.
            if (screen.getVisibility() == View.VISIBLE) screens.append(screen.getClass().getSimpleName()).append(' ');
        }
        System.out.println("Showing: " + screens + "-> " + png);
        View window = main.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        // try-with-resources closes the file whether or not writing throws.
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
