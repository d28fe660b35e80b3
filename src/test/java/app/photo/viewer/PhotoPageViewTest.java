package app.photo.viewer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.chrisbanes.photoview.PhotoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.photo.grid.PhotoGridItemView;
import app.photo.grid.PhotoGridView;
import kr.co.zalreza.hujicam.TestHost;
import kr.co.zalreza.hujicam.a_Common.HJApp;
import kr.co.zalreza.hujicam.c_Interface.HJNaviBar;
import kr.co.zalreza.hujicam.c_Interface.HJToast;
import kr.co.zalreza.hujicam.d_Main.HJMain;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.JpegCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPageViewTest {
    HJMain main;
    PhotoGridView grid;

    /** Two stored photos the way the lab adds them: newest ("B", 2021) first. */
    @Before
    public void setUp() throws Exception {
        TestHost.prepare(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        store("A", "2020-03-04 05:06:07");
        store("B", "2021-08-09 10:11:12");
        main = TestHost.startCamera();
        main.openGallery();
        TestHost.idle(1000);
        grid = TestHost.find(main.headerView, PhotoGridView.class).get(0);
    }

    @Test
    public void swipeMovesBetweenPhotosAndTheTitleFollows() throws Exception {
        PhotoPageView page = open(0);
        assertEquals("2021. 08. 09  10:11", page.topBar.titleView.getText().toString());
        swipe(page, 300, 20);
        assertEquals(1, page.position);
        assertEquals("2020. 03. 04  05:06", page.topBar.titleView.getText().toString());
        swipe(page, 20, 300);
        assertEquals("2021. 08. 09  10:11", page.topBar.titleView.getText().toString());
    }

    @Test
    public void zoomCyclesOnDoubleTapAndASingleTapTogglesTheBars() throws Exception {
        PhotoPageView page = open(0);
        PhotoView photo = ((PhotoAdapter.PhotoViewHolder) page.pager.findViewHolderForAdapterPosition(0)).zoomView.photoView;
        float[] scales = {2.5f, 4f, 1f};
        for (float scale : scales) {
            long t = SystemClock.uptimeMillis();
            for (int i = 0; i < 2; i++) {
                photo.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 150, MotionEvent.ACTION_DOWN, 100, 100, 0));
                photo.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 150 + 50, MotionEvent.ACTION_UP, 100, 100, 0));
            }
            TestHost.idle(1000);
            assertEquals(scale, photo.getScale(), 0.01f);
            // zooming in over the bars hides them; zooming out leaves them as they are
            assertFalse(page.naviVisible);
        }
        TestHost.tap(photo);
        assertTrue(page.naviVisible);
        assertEquals(1f, page.topBar.getAlpha(), 0f);
        TestHost.tap(photo);
        assertFalse(page.naviVisible);
    }

    @Test
    public void shareSendsTheContentUriToAChooser() throws Exception {
        PhotoPageView page = open(1);
        TestHost.tap(page.bottomBar.findViewById(HJNaviBar.Style.SHARE.getCode()));
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("kr.co.zalreza.hujicam.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/A.jpg"));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void saveExportsThePhotoAndShowsTheSavedToast() throws Exception {
        PhotoPageView page = open(0);
        TestHost.tap(page.bottomBar.findViewById(HJNaviBar.Style.SAVE.getCode()));
        List<File> exported = exported();
        assertEquals(1, exported.size());
        assertEquals(new File(HJApp.settings.getPhotoPath("B")).length(), exported.get(0).length());
        assertEquals(1, TestHost.find(page, HJToast.class).size());
    }

    @Test
    public void deleteAsksThenRemovesThePhotoAndClosesWhenNoneIsLeft() throws Exception {
        PhotoPageView page = open(0);
        View delete = page.bottomBar.findViewById(HJNaviBar.Style.DELETE.getCode());
        TestHost.tap(delete);
        alert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestHost.idle(1000);
        assertEquals(2, HJApp.settings.getPhotoCount());

        TestHost.tap(delete);
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.idle(1000);
        assertEquals("A", HJApp.settings.getPhotoName(0));
        assertFalse(new File(HJApp.settings.getPhotoPath("B")).exists());
        assertFalse(new File(HJApp.settings.getThumbnailPath("B")).exists());
        assertEquals(1, TestHost.find(grid, PhotoGridItemView.class).size());
        assertEquals("2020. 03. 04  05:06", page.topBar.titleView.getText().toString());
        assertNotNull(page.getParent());

        TestHost.tap(delete);
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.idle(1000);
        assertEquals(0, HJApp.settings.getPhotoCount());
        assertNull(page.getParent());
        assertEquals(0, TestHost.find(grid, PhotoGridItemView.class).size());
    }

    @Test
    public void backAndTheCloseIconCloseTheViewer() throws Exception {
        PhotoPageView page = open(1);
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("NOTI_BACK"));
        TestHost.idle(1000);
        assertNull(page.getParent());
        assertEquals(View.VISIBLE, grid.getVisibility());

        page = open(1);
        TestHost.tap(page.topBar.getLeftLayout());
        TestHost.idle(1000);
        assertNull(page.getParent());
        assertEquals(0, TestHost.find(grid, PhotoPageView.class).size());
    }

    /** Taps the grid cell at the position; the viewer opens on it. */
    PhotoPageView open(int position) throws InterruptedException {
        GridView gridView = TestHost.find(grid, GridView.class).get(0);
        View cell = gridView.getChildAt(position);
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        gridView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        gridView.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        TestHost.idle(1000);
        PhotoPageView page = TestHost.find(grid, PhotoPageView.class).get(0);
        assertEquals(position, page.position);
        // the pager's photo loads off the main thread (Glide)
        PhotoView photo = ((PhotoAdapter.PhotoViewHolder) page.pager.findViewHolderForAdapterPosition(position)).zoomView.photoView;
        for (int i = 0; i < 200 && photo.getDrawable() == null; i++) {
            Thread.sleep(10);
            TestHost.idle(10);
        }
        return page;
    }

    /** The HJAlert showing (an AppCompat AlertDialog). */
    static AlertDialog alert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The files the media store lists (the gallery's view). */
    static List<File> exported() {
        List<File> files = new ArrayList<>();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            while (cursor.moveToNext()) files.add(new File(cursor.getString(0)));
        }
        return files;
    }

    static void swipe(View view, float x1, float x2) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, 200, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, 200, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x2, 200, 0));
        TestHost.idle(2000);
    }

    /** A photo and its thumbnail in the app's folder and its entry in the list, as the lab adds one. */
    static void store(String name, String date) throws Exception {
        byte[] jpeg = TestHost.jpeg(60, 80, Color.rgb(name.charAt(0), 90, 40));
        for (String path : new String[]{HJApp.settings.getPhotoPath(name), HJApp.settings.getThumbnailPath(name)}) {
            try (FileOutputStream out = new FileOutputStream(path)) {
                out.write(jpeg);
            }
        }
        HJApp.settings.addPhoto(name, 60, 80, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date), 1);
    }
}
