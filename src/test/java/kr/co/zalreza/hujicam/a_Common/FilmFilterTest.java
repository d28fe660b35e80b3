/*
 * Checks the app's film look on raw ARGB_8888 pixel bytes. Each case fills a 40×30 bitmap with one
 * colour, copies it into a byte array and runs HJApp's filter on it. It then copies the result
 * back into a bitmap and compares brightness at chosen points or over the whole frame. Native
 * graphics mode makes the bitmap pixel copies real.
 */
package kr.co.zalreza.hujicam.a_Common;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilmFilterTest {
    /**
     * Every buffer is 40 × 30 × 4 = 4800 bytes.
     */
    static final int W = 40, H = 30;

    /** The pixels as the camera path hands them: Bitmap.copyPixelsToBuffer of an ARGB_8888 bitmap. */
    private static byte[] pixels(int color) {
        Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        return buffer.array();
    }

    private static Bitmap bitmap(byte[] pixels) {
        Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));
        return bitmap;
    }

    /**
     * An unweighted channel sum from 0 to 765, enough for the brighter-or-darker comparisons used
     * here.
     */
    private static int luma(int c) {
        return Color.red(c) + Color.green(c) + Color.blue(c);
    }

    /**
     * Over all 1200 pixels the sum is at most 1200 × 765 = 918000.
     */
    private static long total(Bitmap bitmap) {
        long sum = 0;
        for (int y = 0; y < H; y++) for (int x = 0; x < W; x++) sum += luma(bitmap.getPixel(x, y));
        return sum;
    }

    @Test
    public void filmLookFollowsThePixelsAndTheLabsLightSwitch() {
        HJApp app = (HJApp) RuntimeEnvironment.getApplication();
        byte[] grey = pixels(Color.rgb(128, 128, 128));

        byte[] plain = app.filterImportedPhoto(grey, W, H);
        // The filter keeps the buffer layout, so its output converts straight back into a bitmap
        // of the same size.
        assertEquals(grey.length, plain.length);
        Bitmap film = bitmap(plain);
        int centre = film.getPixel(W / 2, H / 2);
        // a warm cast, alpha kept, darker corners (vignette)
        assertTrue(Color.red(centre) > Color.blue(centre) + 10);
        assertEquals(255, Color.alpha(centre));
        assertTrue(luma(film.getPixel(0, 0)) < luma(centre));
        // computed from the pixels: a darker source gives a darker result
        int darker = bitmap(app.filterImportedPhoto(pixels(Color.rgb(60, 60, 60)), W, H)).getPixel(W / 2, H / 2);
        // A luma gap of 100 is about 33 per channel at the centre.
        assertTrue(luma(darker) < luma(centre) - 100);

        // The light switch is read inside filterImportedPhoto, so the same grey input can be
        // compared before and after it.
        HJApp.settings.setDevLight(true);
        Bitmap lit = bitmap(app.filterImportedPhoto(grey, W, H));
        // whichever effect was picked, it lights part of the picture
        assertTrue(total(lit) > total(film) + W * H * 5);
    }

    @Test
    public void eachLightEffectLightsItsOwnSide() {
        byte[] grey = pixels(Color.rgb(128, 128, 128));
        // The assertions below expect effect 0 to light the left side, 1 the right, 2 the top-left
        // and 3 the bottom-right. The sample points sit one pixel in from the edges, at x = 1 and
        // x = 38.
        Bitmap left = bitmap(HJApp.filmFilter(grey, W, H, true, 0));
        Bitmap right = bitmap(HJApp.filmFilter(grey, W, H, true, 1));
        assertTrue(luma(left.getPixel(1, H / 2)) > luma(left.getPixel(W - 2, H / 2)));
        assertTrue(luma(right.getPixel(W - 2, H / 2)) > luma(right.getPixel(1, H / 2)));
        Bitmap topLeft = bitmap(HJApp.filmFilter(grey, W, H, true, 2));
        Bitmap bottomRight = bitmap(HJApp.filmFilter(grey, W, H, true, 3));
        assertTrue(luma(topLeft.getPixel(1, 1)) > luma(topLeft.getPixel(W - 2, H - 2)));
        assertTrue(luma(bottomRight.getPixel(W - 2, H - 2)) > luma(bottomRight.getPixel(1, 1)));
    }
}
