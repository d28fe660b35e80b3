/*
 * Robolectric tests drive the full-screen photo viewer opened from the gallery grid with synthetic
 * touch events, then check its state. Each test starts from a fresh process with two stored
 * photos, launches the camera screen, opens the gallery and keeps its grid. The open helper then
 * taps a cell and waits until the pager shows a decoded photo, so setUp must run before open. The
 * swipe, doubleTap and fingers helpers build the gesture streams. The tests read the viewer's
 * position, bar visibility, zoom scale, exported files, alerts and toasts to check paging, zoom,
 * share, save, delete and closing.
 */
package app.photo.viewer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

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
import java.util.List;

import app.photo.grid.PhotoGridItemView;
import app.photo.grid.PhotoGridView;
import app.photo.grid.PhotoGridViewTest;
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
        PhotoGridViewTest.freshProcess();
        TestHost.prepare(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PhotoGridViewTest.store("A", "2020-03-04 05:06:07");
        PhotoGridViewTest.store("B", "2021-08-09 10:11:12");
        main = TestHost.startCamera();
        main.openGallery();
        // Lets the gallery's posted work and animations run, so the grid and its cells exist
        // before it is looked up.
        TestHost.idle(1000);
        // Kept so later tests can count the grid's cells and check whether a viewer is still
        // attached under it.
        grid = TestHost.find(main.rootLayout, PhotoGridView.class).get(0);
    }

    @Test
    public void swipeMovesBetweenPhotosAndTheTitleFollows() throws Exception {
        // Position 0 is the newest photo, because stored photos are listed newest first.
        PhotoPageView page = open(0);
        assertEquals("2021. 08. 09  10:11", page.topBar.titleView.getText().toString());
        // Dragging from x 300 to x 20 pulls the next page in from the right, so the position goes
        // from 0 to 1.
        swipe(page, 300, 20);
        assertEquals(1, page.position);
        assertEquals("2020. 03. 04  05:06", page.topBar.titleView.getText().toString());
        swipe(page, 20, 300);
        assertEquals("2021. 08. 09  10:11", page.topBar.titleView.getText().toString());
    }

    @Test
    public void zoomCyclesOnDoubleTapAndPinchesAndASingleTapTogglesTheBars() throws Exception {
        PhotoPageView page = open(0);
        // Taken right after open, while position 0 is bound; its PhotoView holds the scale under
        // test.
        PhotoView photo = ((PhotoAdapter.PhotoViewHolder) page.pager.findViewHolderForAdapterPosition(0)).zoomView.photoView;
        doubleTap(photo);
        // The expected double-tap cycle is 1 to 2.5 to 4 and back to 1.
        assertEquals(2.5f, photo.getScale(), 0.01f);
        assertFalse(page.naviVisible); // the photo reaches under the bars
        TestHost.tap(photo);
        assertTrue(page.naviVisible);
        assertEquals(1f, page.topBar.getAlpha(), 0f);
        TestHost.tap(photo);
        assertFalse(page.naviVisible);
        assertEquals(0f, page.topBar.getAlpha(), 0f);
        doubleTap(photo);
        assertEquals(4f, photo.getScale(), 0.01f);
        doubleTap(photo);
        assertEquals(1f, photo.getScale(), 0.01f);

        // A tap toggles the bars before the pinch; the check after the pinch expects them hidden
        // once the photo is zoomed.
        TestHost.tap(photo);
        long t = SystemClock.uptimeMillis();
        // The first finger goes down at (160, 145), where fingers puts the upper finger at a
        // distance of 180: 235 - 180 / 2 = 145.
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 145, 0));
        for (int i = 0; i <= 10; i++) {
            // Step 0 adds the second finger as pointer index 1. The ten moves then spread the
            // fingers from 180 to 400 pixels apart, 22 pixels every 20 ms, more than doubling
            // their span.
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            photo.dispatchTouchEvent(fingers(t, t + 20 * i, action, 180 + 22 * i));
        }
        photo.dispatchTouchEvent(fingers(t, t + 220, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 400));
        // The remaining finger lifts at y 35, the upper finger's spot at distance 400 (235 - 200).
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, 160, 35, 0));
        // Lets any settling animation finish before the scale is read.
        TestHost.idle(1000);
        assertTrue(photo.getScale() > 1.5f);
        assertFalse(page.naviVisible);
        // a tap near the bottom edge goes through the hidden bottom bar to the photo
        View share = page.bottomBar.getLeftLayout(), save = page.bottomBar.findViewById(HJNaviBar.Style.SAVE.getCode());
        // The x is the middle of the gap between the share layout's right edge and the save
        // button's left edge. The tap lands on neither button and, with the bar hidden, has to
        // reach the photo.
        TestHost.tapThroughWindow(main, page.bottomBar, (share.getX() + share.getWidth() + save.getX()) / 2f, page.bottomBar.getHeight() / 2f);
        assertTrue(page.naviVisible);
    }

    @Test
    public void shareSendsTheContentUriToAChooser() throws Exception {
        // Position 1 is the older photo "A", which the share URI below must point to.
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
        // Without the read grant, the receiving app could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void saveExportsThePhotoAndShowsTheSavedToast() throws Exception {
        PhotoPageView page = open(0);
        // with the photo's file gone nothing is saved, and no toast says it was
        File photo = new File(HJApp.settings.getPhotoPath("B")), aside = new File(photo.getPath() + ".aside");
        // Moving the file aside makes the save find nothing to export.
        assertTrue(photo.renameTo(aside));
        TestHost.tap(page.bottomBar.findViewById(HJNaviBar.Style.SAVE.getCode()));
        assertEquals(0, TestHost.find(page, HJToast.class).size());
        // Restoring the file lets the second save succeed.
        assertTrue(aside.renameTo(photo));

        TestHost.tap(page.bottomBar.findViewById(HJNaviBar.Style.SAVE.getCode()));
        List<File> exported = PhotoGridViewTest.exported();
        assertEquals(1, exported.size());
        // Equal lengths show that the exported file holds the whole photo.
        assertEquals(new File(HJApp.settings.getPhotoPath("B")).length(), exported.get(0).length());
        assertEquals(1, TestHost.find(page, HJToast.class).size());
    }

    @Test
    public void deleteAsksThenRemovesThePhotoAndClosesWhenNoneIsLeft() throws Exception {
        PhotoPageView page = open(1);
        View delete = page.bottomBar.findViewById(HJNaviBar.Style.DELETE.getCode());
        TestHost.tap(delete);
        // Cancelling the dialog must leave both photos stored.
        PhotoGridViewTest.alert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestHost.idle(1000);
        assertEquals(2, HJApp.settings.getPhotoCount());

        TestHost.tap(delete);
        PhotoGridViewTest.alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.idle(1000);
        // After "A" is deleted, "B" moves up to index 0.
        assertEquals("B", HJApp.settings.getPhotoName(0));
        assertFalse(new File(HJApp.settings.getPhotoPath("A")).exists());
        assertFalse(new File(HJApp.settings.getThumbnailPath("A")).exists());
        assertEquals(1, TestHost.find(grid, PhotoGridItemView.class).size());
        // the last page went: the viewer shows the one before
        assertEquals(0, page.position);
        assertEquals("2021. 08. 09  10:11", page.topBar.titleView.getText().toString());
        // A photo is still left, so the viewer stays attached.
        assertNotNull(page.getParent());

        TestHost.tap(delete);
        PhotoGridViewTest.alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.idle(1000);
        assertEquals(0, HJApp.settings.getPhotoCount());
        // With no photo left, the viewer removes itself.
        assertNull(page.getParent());
        assertEquals(0, TestHost.find(grid, PhotoGridItemView.class).size());
    }

    @Test
    public void backAndTheCloseIconCloseTheViewer() throws Exception {
        PhotoPageView page = open(1);
        main.onBackPressed();
        TestHost.idle(1000);
        assertNull(page.getParent());
        assertEquals(View.VISIBLE, grid.getVisibility());

        page = open(1);
        // The top bar's left layout is the close icon.
        TestHost.tap(page.topBar.getLeftLayout());
        TestHost.idle(1000);
        assertNull(page.getParent());
        assertEquals(0, TestHost.find(grid, PhotoPageView.class).size());
    }

    /** Taps the grid cell at the position; the viewer opens on it. */
    PhotoPageView open(int position) throws InterruptedException {
        // The first GridView inside the photo grid holds one child per cell, in position order.
        GridView gridView = TestHost.find(grid, GridView.class).get(0);
        View cell = gridView.getChildAt(position);
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        // A down at time 0 and an up at 50 at the cell's centre count as a click.
        gridView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        gridView.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        TestHost.idle(1000);
        PhotoPageView page = TestHost.find(grid, PhotoPageView.class).get(0);
        // Confirms the viewer opened on the tapped cell.
        assertEquals(position, page.position);
        // the pager's photo loads off the main thread (Glide)
        PhotoView photo = ((PhotoAdapter.PhotoViewHolder) page.pager.findViewHolderForAdapterPosition(position)).zoomView.photoView;
        PhotoGridViewTest.waitFor(() -> photo.getDrawable() != null);
        return page;
    }

    static void doubleTap(View view) {
        long t = SystemClock.uptimeMillis();
        // Two down-up pairs at (100, 100), 150 ms apart with each up 50 ms after its down, so the
        // second tap falls within the double-tap window.
        for (int i = 0; i < 2; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 150, MotionEvent.ACTION_DOWN, 100, 100, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 150 + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        }
        // Lets the zoom animation finish before callers read the scale.
        TestHost.idle(1000);
    }

    /** Two fingers a distance apart above and below (160, 235). */
    static MotionEvent fingers(long down, long time, int action, float distance) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // The first pointer keeps id 0 by default, so the two ids differ.
        ids[1].id = 1;
        at[0].x = at[1].x = 160;
        at[0].y = 235 - distance / 2;
        at[1].y = 235 + distance / 2;
        // Two pointers, pressure and size 1, and zero meta state, button state, precision, device,
        // edge flags, source and flags.
        return MotionEvent.obtain(down, time, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    static void swipe(View view, float x1, float x2) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, 200, 0));
        // Ten moves 10 ms apart along y 200, each a tenth of the way; 300 to 20 moves 28 pixels
        // per step.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, 200, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x2, 200, 0));
        // Two seconds let the pager's snap finish before the position or title is read.
        TestHost.idle(2000);
    }
}
