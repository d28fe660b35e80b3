/*
 * Robolectric tests of the photo grid, covering listing and captions, selection, share, save,
 * delete and the settings hints. Photos enter in two ways. store writes a file and thumbnail and
 * calls settings.addPhoto directly. shoot swaps a dated JPEG into TestHost.picture and fires the
 * volume-key broadcast, so the camera path saves it. start and the other helpers share main, grid
 * and stored within a test, and each test begins with FileProvider's root cache cleared. Positions
 * count from the newest photo, so position 0 is the last one added.
 */
package app.photo.grid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.chrisbanes.photoview.PhotoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.settings.page.SettingsPage;
import kr.co.zalreza.hujicam.R;
import kr.co.zalreza.hujicam.TestHost;
import kr.co.zalreza.hujicam.a_Common.HJApp;
import kr.co.zalreza.hujicam.c_Interface.HJNaviBar;
import kr.co.zalreza.hujicam.c_Interface.PhotosButton;
import kr.co.zalreza.hujicam.c_Interface.SizedImageView;
import kr.co.zalreza.hujicam.d_Main.HJMain;

/**
 * NATIVE graphics mode makes bitmaps hold real pixels, so decoding and drawing behave as on a
 * device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.JpegCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoGridViewTest {
    HJMain main;
    PhotoGridView grid;
    /**
     * Counts the photos stored so far. Names continue from it, so a second start call after P0 to
     * P6 adds P7 and P8.
     */
    int stored;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so no root from an earlier test's files directory is reused.
        freshProcess();
    }

    /** A new process has no FileProvider roots cached (tests share one JVM; each has its own files dir). */
    public static void freshProcess() throws Exception {
        // sCache is FileProvider's private static map of path strategies; clearing it by
        // reflection makes the next lookup read the current files directory.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Test
    public void shotsAreListedNewestFirstWithTheirCaptionAndKeptAcrossARestart() throws Exception {
        TestHost.prepare(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = TestHost.startCamera();
        // Two shots, older first; each date comes only from the JPEG's EXIF.
        shoot("2020:03:04 05:06:07");
        shoot("2021:08:09 10:11:12");
        openGrid();
        assertEquals(2, grid.gridView.getChildCount());
        // Newest first, with captions in the default 'YY MM DD form.
        assertEquals("'21 08 09", cell(0).badgeLabel.getText().toString());
        assertEquals("'20 03 04", cell(1).badgeLabel.getText().toString());
        // Waits until the second cell's thumbnail has loaded.
        waitFor(() -> cell(1).photoView.getDrawable() != null);

        tapCell(1);
        viewerLoaded();
        // The viewer's title shows the capture time to the minute; the seconds are dropped.
        assertEquals("2020. 03. 04  05:06", TestHost.find(grid.detailPanel, HJNaviBar.class).get(0).titleView.getText().toString());

        // a restart: a new process reads the settings again
        String names = HJApp.settings.getPhotoList().toString();
        main.finish();
        ((HJApp) RuntimeEnvironment.getApplication()).onCreate();
        main = TestHost.start();
        openGrid();
        // The same names are listed in the same order after the restart.
        assertEquals(names, HJApp.settings.getPhotoList().toString());
        assertEquals("'20 03 04", cell(1).badgeLabel.getText().toString());
    }

    @Test
    public void selectionModeTogglesSelectsAllAndDragsARangeAndCancelOrBackLeavesIt() throws Exception {
        start(4);
        // The camera bar's right side enters selection mode.
        tap(grid.cameraNaviBar.getRightLayout());
        assertTrue(grid.isSelectionMode());
        tapCell(1);
        tapCell(2);
        // A second tap on cell 1 deselects it, leaving only cell 2.
        tapCell(1);
        assertEquals(List.of(HJApp.settings.getPhotoInfo(2)), grid.photoAdapter.selectedItems);
        assertEquals(View.VISIBLE, cell(2).selectIcon.getVisibility());
        assertEquals(View.INVISIBLE, cell(1).selectIcon.getVisibility());

        // The selection bar's left side selects all and then changes its style to deselect all;
        // the next tap clears every selection.
        tap(grid.selectionNaviBar.getLeftLayout());
        assertEquals(4, grid.photoAdapter.selectedItems.size());
        assertEquals(HJNaviBar.Style.STRING_DESELECT_ALL, grid.selectionNaviBar.getLeftStyle());
        tap(grid.selectionNaviBar.getLeftLayout());
        assertEquals(0, grid.photoAdapter.selectedItems.size());
        assertEquals(View.INVISIBLE, cell(0).selectIcon.getVisibility());

        // a horizontal drag from cell 0 to cell 2
        View from = cell(0), to = cell(2);
        float y = from.getTop() + from.getHeight() / 2f;
        // All events share the down time t, and the moves step 10 px to the right.
        long t = SystemClock.uptimeMillis();
        grid.gridView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from.getLeft() + 10, y, 0));
        for (float x = from.getLeft() + 20; x < to.getLeft() + 20; x += 10) {
            grid.gridView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        grid.gridView.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, to.getLeft() + 20, y, 0));
        TestHost.idle(400);
        // The drag selects every cell it crosses, in order, 0 through 2.
        assertEquals(List.of(HJApp.settings.getPhotoInfo(0), HJApp.settings.getPhotoInfo(1), HJApp.settings.getPhotoInfo(2)), grid.photoAdapter.selectedItems);
        assertEquals(View.VISIBLE, cell(1).selectIcon.getVisibility());

        // The selection bar's right side cancels: selection mode ends and the icons hide.
        tap(grid.selectionNaviBar.getRightLayout());
        TestHost.idle(1000);
        assertFalse(grid.isSelectionMode());
        assertEquals(View.INVISIBLE, cell(1).selectIcon.getVisibility());

        tap(grid.cameraNaviBar.getRightLayout());
        tapCell(0);
        main.onBackPressed(); // twice, before the bars' exit animation ends
        back();
        // Both backs were taken up by leaving selection mode, and the grid itself stays visible.
        assertFalse(grid.isSelectionMode());
        assertEquals(0, grid.photoAdapter.selectedItems.size());
        assertEquals(View.VISIBLE, grid.getVisibility());
    }

    @Test
    public void shareSendsEverySelectedPhoto() throws Exception {
        start(3);
        select(0, 2);
        tap(grid.bottomNaviBar.findViewById(HJNaviBar.Style.SHARE.getCode()));
        // The share starts a chooser, whose EXTRA_INTENT holds the actual send intent.
        Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        // The URIs come from the app's FileProvider, whose roots were cleared in setUp.
        assertEquals("kr.co.zalreza.hujicam.provider", uris.get(0).getAuthority());
        // Positions 0 and 2 are P2 and P0, since position 0 is the newest of P0 to P2.
        assertTrue(uris.get(0).getPath().endsWith("/P2.jpg"));
        assertTrue(uris.get(1).getPath().endsWith("/P0.jpg"));
    }

    @Test
    public void saveExportsTheSelectionBehindTheProgressOverlayWithThePhotosButton() throws Exception {
        start(3);
        select(0, 1);
        View save = grid.bottomNaviBar.findViewById(HJNaviBar.Style.SAVE.getCode());
        // Sent without idling, so the overlay is checked while the export is still running.
        save.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        save.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
        assertNotNull(grid.progressOverlay);
        // while the export runs, the spinner turns about its own centre
        SizedImageView spinner = grid.progressOverlay.spinnerView;
        Animation turn = spinner.getAnimation();
        Transformation quarter = new Transformation();
        turn.setStartTime(0);
        // Whatever angle the turn reaches at 375 ms, a pivot at the centre maps the centre onto
        // itself within half a pixel.
        turn.getTransformation(375, quarter);
        float[] centre = {spinner.layoutWidth / 2f, spinner.layoutHeight / 2f};
        quarter.getMatrix().mapPoints(centre);
        assertArrayEquals(new float[]{spinner.layoutWidth / 2f, spinner.layoutHeight / 2f}, centre, 0.5f);
        waitFor(() -> !TestHost.find(grid.progressOverlay, PhotosButton.class).isEmpty());
        // Both selected photos are now listed by the media store.
        assertEquals(2, exported().size());
        PhotosButton photos = TestHost.find(grid.progressOverlay, PhotosButton.class).get(0);
        // Waits for the button's fade-in to reach full opacity before tapping it.
        waitFor(() -> photos.getAlpha() == 1);
        tap(photos);
        TestHost.idle(1000);
        // The button opens a gallery app through a selector intent in the CATEGORY_APP_GALLERY
        // category, and the overlay closes.
        assertEquals(Intent.CATEGORY_APP_GALLERY, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getSelector().getCategories().iterator().next());
        assertNull(grid.progressOverlay);
    }

    @Test
    public void aPhotosTapWithNoGalleryAppStillClosesTheOverlay() throws Exception {
        start(1);
        select(0);
        tap(grid.bottomNaviBar.findViewById(HJNaviBar.Style.SAVE.getCode()));
        waitFor(() -> !TestHost.find(grid.progressOverlay, PhotosButton.class).isEmpty());
        PhotosButton photos = TestHost.find(grid.progressOverlay, PhotosButton.class).get(0);
        waitFor(() -> photos.getAlpha() == 1);
        // With activity checking on, starting an activity that nothing resolves throws
        // ActivityNotFoundException.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(photos);
        TestHost.idle(1000);
        // The failed launch still ends with the overlay removed.
        assertNull(grid.progressOverlay);
    }

    @Test
    public void theGridOfAnActivityThatWentNoLongerHearsBack() throws Exception {
        TestHost.prepare(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The first activity is set up directly, so it can be destroyed before a second one
        // starts.
        ActivityController<HJMain> first = Robolectric.buildActivity(HJMain.class).setup();
        main = TestHost.launch(first.get());
        openGrid();
        PhotoGridView old = grid;
        first.pause().stop().destroy();
        main = TestHost.start();
        openGrid();
        // Back hides only the new grid.
        back();
        assertEquals(View.INVISIBLE, grid.getVisibility());
        assertEquals(View.VISIBLE, old.getVisibility()); // it did not open its camera screen
    }

    @Test
    public void deleteAsksWithTheCountAndLeavesSelectionModeWhenTheGridIsEmpty() throws Exception {
        // Seven photos, P0 to P6; positions 1 and 2 are P5 and P4.
        start(7);
        select(1, 2);
        View delete = grid.bottomNaviBar.findViewById(HJNaviBar.Style.DELETE.getCode());
        tap(delete);
        assertEquals("Delete these 2 photos?", ((TextView) alert().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // Cancel deletes nothing.
        alert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestHost.idle(400);
        assertEquals(7, HJApp.settings.getPhotoCount());

        tap(delete);
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.idle(400);
        assertEquals(5, HJApp.settings.getPhotoCount());
        // P5, at position 1, is removed from disk along with its entry.
        assertFalse(new File(HJApp.settings.getPhotoPath("P5")).exists());
        assertEquals(5, grid.gridView.getChildCount());
        // Photos remain, so selection mode stays, with an empty selection.
        assertTrue(grid.isSelectionMode());
        assertEquals(0, grid.photoAdapter.selectedItems.size());

        // more than five: in the background, behind the progress overlay
        start(2);
        tap(grid.selectionNaviBar.getLeftLayout());
        tap(delete);
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Only 100 ms, so the overlay is still up.
        TestHost.idle(100);
        assertNotNull(grid.progressOverlay);
        waitFor(() -> grid.progressOverlay == null);
        assertEquals(0, grid.gridView.getChildCount());
        assertEquals(0, new File(HJApp.settings.getPhotoDirPath()).list().length);
        // The grid is empty, so selection mode ends by itself.
        assertFalse(grid.isSelectionMode());
    }

    @Test
    public void theSettingsIconOpensSettingsAndTheHintsFollowWhatWasSeen() throws Exception {
        start(1);
        tapCell(0);
        viewerLoaded();
        back();
        // After the first visit to the viewer, a hint about settings shows, and a tap dismisses
        // it.
        assertNotNull(TestHost.findText(grid.popover, main.getString(R.string.popover_setting_message)));
        tap(grid.popover);
        TestHost.idle(1000);
        assertNull(grid.popover);

        tap(grid.cameraNaviBar.findViewById(HJNaviBar.Style.SETTINGS.getCode()));
        assertEquals(1, TestHost.find(grid, SettingsPage.class).size());
        // The taps go through the window to reach the settings page's rows.
        TestHost.tapThroughWindow(main, TestHost.findText(grid, "Format"));
        TestHost.tapThroughWindow(main, TestHost.findText(grid, "DD MM 'YY"));
        back();
        // Leaving the format page alone does not yet change the captions.
        assertEquals("'21 01 01", cell(0).badgeLabel.getText().toString());
        back();
        assertEquals(0, TestHost.find(grid, SettingsPage.class).size());
        assertEquals("01 01 '21", cell(0).badgeLabel.getText().toString()); // the captions follow at once
        // Closing settings brings up the next hint.
        assertNotNull(TestHost.findText(grid.popover, main.getString(R.string.inapp0)));
        tap(grid.popover);
        TestHost.idle(1000);

        tapCell(0);
        viewerLoaded();
        back();
        // A later visit to the viewer brings no hint.
        assertNull(grid.popover);
    }

    /** Adds photos P0..Pn-1 (the newest last, so first in the list) and opens the grid, or adds to it. */
    void start(int count) throws Exception {
        // Days cycle from 1 to 9 by stored: stored 0 gives 2021-01-01, stored 8 gives 2021-01-09,
        // and stored 9 gives 2021-01-01 again.
        for (int i = 0; i < count; i++, stored++) store("P" + stored, "2021-01-0" + (stored % 9 + 1) + " 10:00:00");
        // The first call opens the grid; later calls tell the open grid to reload through
        // "NOTI_ADD_PHOTO".
        if (main == null) {
            TestHost.prepare(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            main = TestHost.startCamera();
            openGrid();
        } else {
            LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("NOTI_ADD_PHOTO"));
            TestHost.idle(1000);
        }
    }

    /** Lets the device run until done: background work (AsyncTask, Glide) and the screen's frames. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        View decor = HJApp.activity.getWindow().getDecorView();
        // Up to 1000 rounds. Each round draws the whole window into an offscreen bitmap so that
        // draw-time work runs, then sleeps 20 ms and idles 100 ms.
        Bitmap frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            decor.draw(new Canvas(frame));
            Thread.sleep(20);
            TestHost.idle(100);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The viewer is open and its photo loaded (Glide loads off the main thread). */
    void viewerLoaded() throws InterruptedException {
        waitFor(() -> TestHost.find(grid.detailPanel, PhotoView.class).get(0).getDrawable() != null);
    }

    void openGrid() {
        main.openGallery();
        TestHost.idle(1000);
        grid = TestHost.find(main.rootLayout, PhotoGridView.class).get(0);
    }

    /** Enters selection mode and taps the cells. */
    void select(int... positions) {
        tap(grid.cameraNaviBar.getRightLayout());
        for (int position : positions) tapCell(position);
    }

    PhotoGridItemView cell(int position) {
        // The GridView holds only visible children, so the child index is the position minus the
        // first visible position.
        return (PhotoGridItemView) grid.gridView.getChildAt(position - grid.gridView.getFirstVisiblePosition());
    }

    void tapCell(int position) {
        View cell = cell(position);
        // Grid coordinates, because the events go straight to gridView and not to the window.
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        grid.gridView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.gridView.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        TestHost.idle(1000);
    }

    void back() {
        main.onBackPressed();
        TestHost.idle(1000);
    }

    static void tap(View view) {
        TestHost.tap(view);
        TestHost.idle(600);
    }

    /** A shot through the volume key; the camera's JPEG carries the capture date. */
    void shoot(String exifDate) throws Exception {
        File file = File.createTempFile("shot", ".jpg");
        Files.write(file.toPath(), TestHost.jpeg(64, 48, Color.GRAY));
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, exifDate);
        exif.saveAttributes();
        // The shadowed camera returns TestHost.picture, so the dated JPEG is swapped in for one
        // shot and the previous bytes are restored after it.
        byte[] plain = TestHost.picture;
        TestHost.picture = Files.readAllBytes(file.toPath());
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("NOTI_VOLUME"));
        // 5000 ms of idle before the previous picture is put back.
        TestHost.idle(5000);
        TestHost.picture = plain;
    }

    /** A photo and its thumbnail in the app's folder and its entry in the list, as the lab adds one. */
    public static void store(String name, String date) throws Exception {
        // One 60x80 JPEG serves as both the photo and its thumbnail.
        byte[] jpeg = TestHost.jpeg(60, 80, Color.rgb(200, 90, 40));
        for (String path : new String[]{HJApp.settings.getPhotoPath(name), HJApp.settings.getThumbnailPath(name)}) {
            try (FileOutputStream out = new FileOutputStream(path)) {
                out.write(jpeg);
            }
        }
        // The date is parsed as yyyy-MM-dd HH:mm:ss, for example "2021-01-01 10:00:00".
        HJApp.settings.addPhoto(name, 60, 80, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date), 1);
    }

    /** The HJAlert showing (an AppCompat AlertDialog). */
    public static AlertDialog alert() {
        // The most recent dialog shown, cast to AppCompat's AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The files the media store lists (the gallery's view). */
    public static List<File> exported() {
        List<File> files = new ArrayList<>();
        // The DATA column holds each image's file path.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            while (cursor.moveToNext()) files.add(new File(cursor.getString(0)));
        }
        return files;
    }
}
