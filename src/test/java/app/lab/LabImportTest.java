/*
 * End-to-end Robolectric tests of the lab. Each test seeds small JPEGs into public storage, then
 * opens the camera, the gallery and the grid's "+" bar to reach the AlbumPicker. It drives the
 * picker with touch events dispatched to the real window. openPicker fills the shared main, grid
 * and picker fields that every later helper reads, so it must run first. tap and touch idle the
 * main looper after each gesture so animations and posted work settle. waitFor also sleeps, so
 * that background threads for the album query, image loading and developing can finish.
 */
package app.lab;

import static org.junit.Assert.*;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.album.picker.AlbumPicker;
import app.album.picker.AlbumTitleBar;
import app.album.picker.ThumbnailView;
import app.bradera.FilmPickerView;
import app.bradera.FilmCellView;
import app.gallery.popup.PhotoPopupView;
import app.photo.grid.PhotoGridItemView;
import app.photo.grid.PhotoGridView;
import kr.co.zalreza.hujicam.TestHost;
import kr.co.zalreza.hujicam.a_Common.HJApp;
import kr.co.zalreza.hujicam.a_Common.ScreenLayout;
import kr.co.zalreza.hujicam.c_Interface.HJNaviBar;
import kr.co.zalreza.hujicam.c_Interface.PhotosButton;
import kr.co.zalreza.hujicam.d_Main.HJMain;
import kr.co.zalreza.hujicam.f_Lab.e_developer.DeveloperDialog;
import kr.co.zalreza.hujicam.f_Lab.e_developer.ToggleRow;

/**
 * The lab: the grid's "+" bar, the album picker over the media store, the film strip and the
 * developing dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TestHost.JpegCamera.class, LabImportTest.DecodingMedia.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LabImportTest {
    /**
     * What the framework's getBitmap does (Robolectric's own hands a blank 100x100 bitmap instead):
     * decode what the provider serves.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
            // The stream is closed after decoding, and bytes that cannot be decoded give null, as
            // BitmapFactory does.
            try (InputStream in = cr.openInputStream(url)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    // Set by openPicker and read by the helpers; null until then.
    HJMain main;
    PhotoGridView grid;
    AlbumPicker picker;

    @Test
    public void albumsComeFromTheMediaStoreAndTheTitlePopupSwitchesThem() throws Exception {
        // The modified times, in seconds, set the folder order: Camera (3000) is newer than Trip
        // (2000), so it is listed first.
        image(Environment.DIRECTORY_PICTURES, "Trip/a.jpg", 1000, null);
        image(Environment.DIRECTORY_PICTURES, "Trip/b.jpg", 2000, null);
        image(Environment.DIRECTORY_DCIM, "Camera/c.jpg", 3000, null);
        // A one-byte GIF in Camera; the expected 3 thumbnails and Camera's count of 1 show that it
        // is left out.
        write(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/d.gif"), new byte[]{1});
        openPicker(3);
        AlbumTitleBar title = TestHost.find(picker, AlbumTitleBar.class).get(0);
        assertEquals("All Photos", title.titleView.getText().toString());

        tap(title.titleView);
        PhotoPopupView popup = TestHost.find(picker, PhotoPopupView.class).get(0);
        List<TextView> texts = TestHost.find(popup, TextView.class);
        // all photos first, then one per folder, newest folder first, each with its count
        assertEquals("All Photos 3 Camera 1 Trip 2", join(texts));
        // Choosing a folder closes the popup and narrows the grid to that folder's two images.
        tap(TestHost.findText(popup, "Trip"));
        TestHost.idle(500);
        assertEquals("Trip", title.titleView.getText().toString());
        assertEquals(2, pickerGrid().getAdapter().getCount());
        assertTrue(TestHost.find(picker, PhotoPopupView.class).isEmpty());

        tap(title.titleView);
        // The first back only closes the reopened popup, and the picker stays on the grid.
        back();
        assertTrue(TestHost.find(picker, PhotoPopupView.class).isEmpty());
        assertSame(grid, picker.getParent());
        // The second back removes the picker and shows the grid again.
        back();
        assertNull(picker.getParent());
        assertEquals(View.VISIBLE, grid.getVisibility());
    }

    @Test
    public void filmStripTakesPhotosIntoTheSelectedFrameAndGivesThemBack() throws Exception {
        image(Environment.DIRECTORY_PICTURES, "Trip/a.jpg", 1000, null);
        image(Environment.DIRECTORY_PICTURES, "Trip/b.jpg", 2000, null);
        openPicker(2);
        FilmPickerView strip = TestHost.find(picker, FilmPickerView.class).get(0);
        View done = TestHost.find(picker, AlbumTitleBar.class).get(0).getRightLayout();
        // Done stays disabled while no frame holds a photo.
        assertFalse(done.isEnabled());

        List<ThumbnailView> thumbs = TestHost.find(pickerGrid(), ThumbnailView.class);
        // The same thumbnail may be taken twice: the counter counts filled frames, not distinct
        // photos. selectedPosition 3 is the next empty frame after 0, 1 and 2.
        tap(thumbs.get(0));
        tap(thumbs.get(1));
        tap(thumbs.get(0));
        assertEquals("3/36", counter(strip));
        assertEquals(3, strip.adapter.getImageIds().size());
        assertEquals(3, strip.adapter.selectedPosition);
        assertTrue(done.isEnabled());

        // select frame 0, its delete badge removes it; the next photo goes back into it
        FilmCellView cell0 = cell(strip, 0);
        tap(cell0);
        // Child 2 of a cell is its delete badge, which is visible only on the selected frame.
        View badge = cell0.getChildAt(2);
        assertEquals(View.VISIBLE, badge.getVisibility());
        touch(badge, MotionEvent.ACTION_DOWN, 0, badge.getWidth() / 2f, badge.getHeight() / 2f);
        touch(badge, MotionEvent.ACTION_UP, 50, badge.getWidth() / 2f, badge.getHeight() / 2f);
        // 400 ms lets the removal finish before the counter is read.
        TestHost.idle(400);
        assertEquals("2/36", counter(strip));
        // items is keyed by frame number as a string, and an emptied frame reads as null.
        assertTrue(strip.adapter.items.isNull("0"));
        // The freed frame 0 is refilled instead of a fourth frame being used, so the count returns
        // to 3.
        tap(thumbs.get(1));
        assertFalse(strip.adapter.items.isNull("0"));
        assertEquals("3/36", counter(strip));

        // a drag that the parent takes over (a cancel) leaves the picture in its frame
        FilmCellView cell2 = cell(strip, 2);
        // A down, a 10 px move up, then a cancel, as when a parent intercepts the gesture.
        touch(cell2, MotionEvent.ACTION_DOWN, 0, 40, 40);
        touch(cell2, MotionEvent.ACTION_MOVE, 20, 40, 30);
        touch(cell2, MotionEvent.ACTION_CANCEL, 40, 40, 30);
        TestHost.idle(400);
        assertNull(strip.adapter.dragView);
        // Child 1 of a cell is the picture view, and it still has its drawable.
        assertNotNull(((ImageView) cell2.getChildAt(1)).getDrawable());

        // dragging a frame's picture up off the strip removes it
        for (int slot = 0; slot < 3; slot++) {
            FilmCellView cell = cell(strip, slot);
            touch(cell, MotionEvent.ACTION_DOWN, 0, 40, 40);
            touch(cell, MotionEvent.ACTION_MOVE, 20, 40, 30);
            // y = -150 is well above the cell, off the strip, and the up ends there.
            touch(cell, MotionEvent.ACTION_MOVE, 40, 40, -150);
            touch(cell, MotionEvent.ACTION_UP, 60, 40, -150);
            TestHost.idle(400);
        }
        assertEquals("0/36", counter(strip));
        // Every frame is gone, not just emptied: the items object has no keys left.
        assertEquals(0, strip.adapter.items.length());
        assertFalse(done.isEnabled());

        // The title bar's left side closes the picker without developing.
        tap(TestHost.find(picker, AlbumTitleBar.class).get(0).getLeftLayout());
        assertNull(picker.getParent());
    }

    @Test
    public void developingMakesPhotosOfThePickedImagesOnLegacyStorage() throws Exception {
        ShadowEnvironment.setIsExternalStorageLegacy(true); // files by path, not by media id
        // Only a has EXIF, with a quarter turn and a date; b has neither.
        image(Environment.DIRECTORY_PICTURES, "Trip/a.jpg", 1000, "2001:02:03 04:05:06");
        image(Environment.DIRECTORY_PICTURES, "Trip/b.jpg", 2000, null);
        openPicker(2);
        List<ThumbnailView> thumbs = TestHost.find(pickerGrid(), ThumbnailView.class);
        tap(thumbs.get(1)); // a: 64x48 turned a quarter by its EXIF, dated by it
        tap(thumbs.get(0)); // b
        DeveloperDialog dialog = pressDone();
        // "1998" is the date option at index 2, as the stored date mode shows.
        tap(TestHost.findText(dialog, "1998"));
        assertEquals(2, HJApp.settings.getDevDateMode());
        tap(TestHost.findText(dialog, "Begin Developing"));
        // The dialog detaches when developing ends, so this waits out the background work.
        waitFor(() -> dialog.getParent() == null);

        assertEquals(2, HJApp.settings.getPhotoCount());
        // The list is newest first, so a, which was picked first, is entry 1 and b is entry 0.
        JSONObject a = HJApp.settings.getPhotoInfo(1), b = HJApp.settings.getPhotoInfo(0);
        // a's 64x48 pixels become 48x64 after the quarter turn. Its EXIF date is stored in the
        // settings' own format, and the dialog's date mode 2 is kept.
        assertEquals("48x64 2001-02-03 04:05:06 2", a.getInt("WIDTH") + "x" + a.getInt("HEIGHT") + " " + a.getString("DATE") + " " + a.getInt("DATE_MODE"));
        // b has no EXIF, so it stays 64x48.
        assertEquals("64x48", b.getInt("WIDTH") + "x" + b.getInt("HEIGHT"));
        for (int i = 0; i < 2; i++) {
            String name = HJApp.settings.getPhotoName(i);
            Bitmap photo = BitmapFactory.decodeFile(HJApp.settings.getPhotoPath(name));
            // The saved pixels are upright: b (entry 0) is 64 wide and a (entry 1) is 48 wide.
            assertEquals(i == 0 ? 64 : 48, photo.getWidth());
            assertTrue(new File(HJApp.settings.getThumbnailPath(name)).length() > 0);
        }
        // With saving into photos off, nothing is written to the public HUJI folder.
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "HUJI").exists());
        TestHost.idle(500);
        assertEquals(2, TestHost.find(grid, PhotoGridItemView.class).size());
    }

    @Test
    public void labSettingsStayAndSaveImmediatelyExportsWithoutKeeping() throws Exception {
        image(Environment.DIRECTORY_PICTURES, "Trip/a.jpg", 1000, "2001:02:03 04:05:06");
        openPicker(1);
        // These are stored before the dialog opens, so its rows must show these values.
        HJApp.settings.setDevDateMode(0);
        HJApp.settings.setDevLight(true);
        tap(TestHost.find(pickerGrid(), ThumbnailView.class).get(0));
        DeveloperDialog dialog = pressDone();
        // the rows show the stored settings
        assertEquals(ScreenLayout.colorBlue, TestHost.findText(dialog, "Off").getCurrentTextColor());
        ToggleRow light = row(dialog, "Random Light Effects"), save = row(dialog, "Save Immediately into Photos"),
                keep = row(dialog, "Also Keep in the App");
        assertTrue(light.switchView.checked);
        // Keeping in the app is on, although this test never sets it.
        assertTrue(keep.switchView.checked);

        tap(light.switchView);
        tap(keep.switchView); // disabled while saving into photos is off
        // Light is now off, and the tap on the disabled keep switch changed nothing.
        assertFalse(HJApp.settings.isDevLight());
        assertTrue(HJApp.settings.isDevSaveInApp());
        tap(save.switchView);
        // Turning saving into photos on enables the keep switch.
        assertTrue(keep.switchView.isEnabled());
        tap(keep.switchView);
        assertTrue(HJApp.settings.isDevAutoSave());
        assertFalse(HJApp.settings.isDevSaveInApp());

        tap(TestHost.findText(dialog, "Begin Developing"));
        PhotosButton photos = TestHost.find(dialog, PhotosButton.class).get(0);
        // The PhotosButton appears in the dialog once the export is done.
        waitFor(() -> photos.getVisibility() == View.VISIBLE);
        File[] exported = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "HUJI").listFiles();
        // The exported name comes from the EXIF date: "2001:02:03 04:05:06" becomes
        // "20010203_040506", followed by "_0".
        assertEquals("20010203_040506_0.jpg", exported[0].getName());
        // 48 wide, because the export is upright too.
        assertEquals(48, BitmapFactory.decodeFile(exported[0].getPath()).getWidth());
        // Nothing is kept: there is no entry in the list and no file in the app's folder.
        assertEquals(0, HJApp.settings.getPhotoCount());
        assertEquals(0, new File(HJApp.settings.getPhotoDirPath()).list().length);
        tap(photos);
        assertNull(dialog.getParent());
    }

    // ---------------------------------------------------------------------------------------

    /** A 64x48 JPEG in a public folder of the device's storage, with an EXIF quarter turn and date when given. */
    private static void image(String folder, String path, long modified, String exifDate) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(folder), path);
        write(file, TestHost.jpeg(64, 48, Color.rgb(200, 60, 40)));
        if (exifDate != null) {
            ExifInterface exif = new ExifInterface(file.getPath());
            // Orientation and date are set together, and only when a date is given.
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
            exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, exifDate);
            exif.saveAttributes();
        }
        // setLastModified takes milliseconds, hence the * 1000; the assert fails the test if the
        // time was not set.
        assertTrue(file.setLastModified(modified * 1000));
    }

    private static void write(File file, byte[] bytes) throws Exception {
        // Creates folders such as Trip; its result is ignored because an existing folder also
        // returns false.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    /** The camera screen, the gallery, then the grid's "+" bar; waits for the thumbnails. */
    private void openPicker(int thumbnails) {
        TestHost.prepare(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_MEDIA_LOCATION);
        main = TestHost.startCamera();
        main.openGallery();
        TestHost.idle(1000);
        grid = TestHost.find(main.rootLayout, PhotoGridView.class).get(0);
        // Only the bar whose centre shows the ADD style is tapped, and its button's id is that
        // style's code.
        for (HJNaviBar bar : TestHost.find(grid, HJNaviBar.class)) {
            if (bar.getCenterStyle() == HJNaviBar.Style.ADD) tap(bar.findViewById(HJNaviBar.Style.ADD.getCode()));
        }
        picker = TestHost.find(grid, AlbumPicker.class).get(0);
        // The album query and the thumbnail loads run off the main thread, so this waits for the
        // exact count with every image loaded.
        waitFor(() -> {
            List<ThumbnailView> cells = TestHost.find(pickerGrid(), ThumbnailView.class);
            return cells.size() == thumbnails && cells.stream().allMatch(c -> c.image.hasImage);
        });
    }

    private DeveloperDialog pressDone() {
        // The title bar's right side is Done; the picker must detach before the dialog is looked
        // up on the grid.
        tap(TestHost.find(picker, AlbumTitleBar.class).get(0).getRightLayout());
        TestHost.idle(500);
        assertNull(picker.getParent());
        return TestHost.find(grid, DeveloperDialog.class).get(0);
    }

    private GridView pickerGrid() {
        return TestHost.find(picker, GridView.class).get(0);
    }

    private static FilmCellView cell(FilmPickerView strip, int slot) {
        // A cell's id is its frame slot; the result is null when no cell has that id.
        for (FilmCellView cell : TestHost.find(strip, FilmCellView.class)) if (cell.getId() == slot) return cell;
        return null;
    }

    private static String counter(FilmPickerView strip) {
        // The counter is the text ending in "/36", such as "3/36"; the result is null when none
        // matches.
        for (TextView text : TestHost.find(strip, TextView.class)) if (text.getText().toString().endsWith("/36")) return text.getText().toString();
        return null;
    }

    private static ToggleRow row(DeveloperDialog dialog, String label) {
        for (ToggleRow row : TestHost.find(dialog, ToggleRow.class)) if (label.contentEquals(row.label.getText())) return row;
        return null;
    }

    private static String join(List<TextView> texts) {
        StringBuilder all = new StringBuilder();
        // A space goes only between texts, giving for example "All Photos 3 Camera 1 Trip 2".
        for (TextView text : texts) all.append(all.length() > 0 ? " " : "").append(text.getText());
        return all.toString();
    }

    private void back() {
        // Back is sent as the app's "NOTI_BACK" local broadcast.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("NOTI_BACK"));
        TestHost.idle(500);
    }

    /** A finger on the window at the view's (x, y), as the device hands it to the window. */
    private void touch(View view, int action, long time, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Dispatched at the decor view so that parents can intercept the touch as on a device; the
        // down time is 0, and time is the event time.
        main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, time, action, at[0] + x, at[1] + y, 0));
    }

    private void tap(View view) {
        // A down and an up 50 ms apart at the view's centre, then 400 ms of idle.
        touch(view, MotionEvent.ACTION_DOWN, 0, view.getWidth() / 2f, view.getHeight() / 2f);
        touch(view, MotionEvent.ACTION_UP, 50, view.getWidth() / 2f, view.getHeight() / 2f);
        TestHost.idle(400);
    }

    /** Work on the app's background threads (album query, Glide, developing) ends on the main looper. */
    private static void waitFor(BooleanSupplier done) {
        // Up to 100 rounds of 100 ms of looper time plus 30 ms of real sleep for background
        // threads; the final assert fails the test on a timeout.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            TestHost.idle(100);
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }
}
