/*
 * Full-screen photo picker with a thumbnail grid fed by AlbumAdapter, a title bar with close, done
 * and an album switch, and a FilmPickerView strip along the bottom that collects chosen images. A
 * grid item click copies the cell's bitmap and on-screen frame into the strip and re-evaluates the
 * done button. done passes the strip's image ids to the PickerListener and close just reports
 * closing; both unregister the back receiver first. Tapping the title opens a PhotoPopupView
 * listing albums and fades out the bar's side buttons; choosing an album or backing out removes
 * the menu and restores them. Touch-down dims the touched cell, and a tap, cancel or release
 * outside undims it through a weak reference.
 */
package app.album.picker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.bradera.FilmPickerView;
import app.gallery.popup.PhotoListAdapter;
import app.gallery.popup.PhotoPopupView;
import app.media.AndroidUtils;
import app.media.Frame;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

import kr.co.zalreza.hujicam.a_Common.HJApp;
import kr.co.zalreza.hujicam.a_Common.ScreenLayout;
import kr.co.zalreza.hujicam.c_Interface.DraggableFrameLayout;
import kr.co.zalreza.hujicam.c_Interface.HJNaviBar;

public class AlbumPicker extends DraggableFrameLayout {
    PickerListener listener;

    GridView grid;
    AlbumAdapter albumAdapter;
    FilmPickerView bottomBar;
    AlbumTitleBar titleBar;
    PhotoPopupView pickerMenu;

    /**
     * The cell dimmed by the last touch-down, held weakly so this field does not keep a detached
     * cell alive; set to null once undimmed.
     */
    WeakReference pendingTarget;

    private BroadcastReceiver backReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A back broadcast closes the picker only while no album menu is open; with the menu
            // showing, it is ignored here.
            if (Objects.equals(intent.getAction(), "NOTI_BACK")) {
                if (pickerMenu == null) {
                    close();
                }
            }
        }
    };

    AlbumAdapter.OnAlbumsLoadedListener albumChangeListener = new AlbumAdapter.OnAlbumsLoadedListener() {
        @Override
        public void onAlbumsLoaded() {
            // Runs after each load, once the selection has been reset to the first album, so the
            // title shows that album's name.
            titleBar.setAlbumTitle(albumAdapter.getSelectedTitle());
        }
    };

    HJNaviBar.OnItemClickListener naviListener = new HJNaviBar.OnItemClickListener() {
        @Override
        public void onItemClick(int code) {
            // Title-bar codes are ignored while the strip's adapter holds a dragView.
            if (bottomBar.adapter.dragView != null) {
                return;
            }
            if (code == HJNaviBar.Style.CLOSE_DARK.getCode()) {
                close();

            } else if (code == HJNaviBar.Style.DONE_DARK.getCode()) {
                done();

            } else if (code == HJNaviBar.Style.PICKER.getCode()) {
                togglePicker();
            }
        }
    };

    FilmPickerView.ItemSelectListener bottomListener = new FilmPickerView.ItemSelectListener() {
        @Override
        public void onItemRemoved(int index) {
            updateDoneButton();
        }
    };

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            selectItem(position);
        }
    };

    /**
     * Both callbacks undo what togglePicker did when opening: they show the bars, flip the arrow
     * back, slide the menu away and drop the reference so the next title tap builds a new menu.
     */
    PhotoPopupView.Listener pickerListener = new PhotoPopupView.Listener() {
        @Override
        public void onItemSelected(int position) {
            setBarsVisible(true);
            // selectAlbum clamps the menu position and refreshes the grid before the new title is
            // read.
            albumAdapter.selectAlbum(position);
            titleBar.setAlbumTitle(albumAdapter.getSelectedTitle());
            titleBar.toggleArrow();
            pickerMenu.slideVertical(false);
            pickerMenu = null;
        }

        @Override
        public void onBack() {
            setBarsVisible(true);
            titleBar.toggleArrow();
            pickerMenu.slideVertical(false);
            pickerMenu = null;
        }
    };

    /**
     * Lets the album menu read straight from albumAdapter, so it lists the albums in the adapter's
     * order, all-photos first.
     */
    PhotoListAdapter.DataSource albumSource = new PhotoListAdapter.DataSource() {
        @Override
        public AlbumAdapter.Album getItemData(int index) {
            return albumAdapter.getAlbum(index);
        }
        @Override
        public int getItemCount() {
            return albumAdapter.getAlbumCount();
        }
    };


    public AlbumPicker(Context context) {
        super(context);

        setSize(ScreenLayout.newPreviewSize());
        setBackgroundColor(Color.WHITE);
        setClipChildren(false);
        setClipToOutline(false);
        setClipToPadding(false);
        setClickable(true);

        grid = new GridView(context);
        grid.setLayoutParams(AndroidUtils.frameParamsFromSize(FrameLayout.LayoutParams.MATCH_PARENT));
        grid.setNumColumns(HJApp.screenLayout.columnCount);
        grid.setOnItemClickListener(itemClickListener);
        grid.setSoundEffectsEnabled(false);
        grid.setBackgroundColor(Color.WHITE);
        grid.setOnTouchListener(touchListener);
        albumAdapter = new AlbumAdapter(context,grid);
        albumAdapter.setLoadListener(albumChangeListener);
        grid.setAdapter(albumAdapter);
        addView(grid);

        bottomBar = new FilmPickerView(context);
        // Pinned to the bottom, with its top at this panel's layoutHeight minus the strip's own
        // height.
        bottomBar.setPositionPx(0, layoutHeight - bottomBar.layoutHeight);
        bottomBar.setListener(bottomListener);
        addView(bottomBar);

        int barHeight = ScreenLayout.getBarHeight(context);
        // Top and bottom padding keep the first row below the title bar and the last row above the
        // strip.
        grid.setPadding(0,barHeight,0,bottomBar.layoutHeight);

        titleBar = new AlbumTitleBar(context);
        titleBar.getLeftLayout().setBackgroundColor(Color.WHITE);
        titleBar.getRightLayout().setBackgroundColor(Color.WHITE);
        titleBar.setLeftIcon(HJNaviBar.Style.CLOSE_DARK);
        titleBar.setRightIcon(HJNaviBar.Style.DONE_DARK);
        titleBar.setListener(naviListener);
        titleBar.setBackgroundColor(Color.WHITE);
        // Done starts disabled; updateDoneButton enables it once the strip holds an image.
        titleBar.setRightEnabled(false);
        addView(titleBar);

        // Loading is asynchronous; albumChangeListener fills in the title when it completes.
        albumAdapter.loadAlbums();

        // backReceiver is passed here with the NOTI_BACK filter, and passed again in close() and
        // done() before the listener is called.
        LocalBroadcastManager
                .getInstance(context)
                .registerReceiver(backReceiver, new IntentFilter("NOTI_BACK"));

        slideVertical(true);
    }

    @Override
    public void slideVertical(boolean instant) {
        super.slideVertical(instant);
    }

    @Override
    public boolean onTouchDown(View v, MotionEvent e) {
        // Dims the thumbnail under the finger. Points outside any cell, or positions not below the
        // selected album's count, are ignored. Returns false in every case.
        int index = grid.pointToPosition((int) e.getX(), (int) e.getY());
        if (index == GridView.INVALID_POSITION) {
            return false;
        }
        if (index < albumAdapter.getCount()) {
            ThumbnailView touchImage = albumAdapter.getChildView(index);
            if(touchImage!=null)setSelectedView(touchImage, true);
        }
        return false;
    }

    @Override
    public boolean onTap(View v, MotionEvent e){
        // Every way a touch can end (tap, cancel, release outside) undims the cell dimmed on
        // touch-down.
        setSelectedView(null,false);
        return false;
    }

    @Override
    public boolean onTouchCancel(View v, MotionEvent e) {
        setSelectedView(null, false);
        return false;
    }

    @Override
    public boolean onTouchUpOutside(View v, MotionEvent e){
        setSelectedView(null, false);
        return false;
    }

    void togglePicker(){
        // The arrow flips on every toggle that passes this check. Opening hides the side buttons
        // and adds a new menu wired to albumSource; closing reverses that and drops the reference.
        if(!ScreenLayout.disableTouchIfEnabled(context) )return;
        titleBar.toggleArrow();
        if (pickerMenu == null) {
            setBarsVisible(false);
            pickerMenu = new PhotoPopupView(context);
            pickerMenu.setListener(pickerListener);
            pickerMenu.adapter.setDataSource(albumSource);
            addView(pickerMenu);
        } else {
            setBarsVisible(true);
            pickerMenu.slideVertical(false);
            pickerMenu = null;
        }
    }

    public void close(){
        // Only acts when a listener is set; unregistering first means a later back broadcast no
        // longer reaches close().
        if (listener != null) {
            LocalBroadcastManager
                    .getInstance(context)
                    .unregisterReceiver(backReceiver);
            listener.close();
        }
    }

    public void done(){
        if (listener != null) {
            LocalBroadcastManager
                    .getInstance(context)
                    .unregisterReceiver(backReceiver);
            listener.done(bottomBar.adapter.getImageIds());
        }
    }

    /**
     * Fades the title bar's side buttons over 200 ms. Showing makes them visible before fading in,
     * and the done side returns to full alpha only when the strip has items, otherwise 0.4. Hiding
     * sets them INVISIBLE only after the fade, so they keep their place in the layout.
     */
    public void setBarsVisible(boolean visible){
        final DraggableFrameLayout leftLayout = titleBar.getLeftLayout();
        final DraggableFrameLayout rightLayout = titleBar.getRightLayout();
        if(visible){
            leftLayout.setVisibility(VISIBLE);
            leftLayout.animate().alpha(1f)
                    .setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            leftLayout.clearAnimation();
                        }
                    })
                    .start();
            rightLayout.setVisibility(VISIBLE);
            rightLayout.animate().alpha(bottomBar.adapter.items.length() > 0 ? 1f : 0.4f)
                    .setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                        }
                    })
                    .start();
        } else {
            leftLayout.animate().alpha(0f)
                    .setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            leftLayout.setVisibility(INVISIBLE);
                        }
                    })
                    .start();
            rightLayout.animate().alpha(0f)
                    .setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            rightLayout.setVisibility(INVISIBLE);
                        }
                    })
                    .start();
        }
    }

    public void setListener(PickerListener listener) {
        this.listener = listener;
    }

    public void setSelectedView(ThumbnailView view, boolean dimmed){
        // Dimming needs a non-null view and replaces the pending target. Undimming touches only a
        // cell the weak reference still holds, then forgets it.
        if(dimmed){
            pendingTarget = new WeakReference<>(view);
            view.setDimmed(true,true);
        } else {
            if(pendingTarget != null){
                ThumbnailView pendingView = (ThumbnailView) pendingTarget.get();
                if(pendingView != null)pendingView.setDimmed(false,true);
                pendingTarget = null;
            }
        }
    }

    public void selectItem(int index) {
        ThumbnailView thumbView = albumAdapter.getChildView(index);
        // Acts only once the cell's image reports hasImage, because the strip receives the cell's
        // current bitmap; off-screen positions give a null cell and are skipped.
        if ((thumbView == null) || !thumbView.image.hasImage) {
            return;
        }
        String id = albumAdapter.getImageId(index);
        String selectedImagePath = albumAdapter.getItemData(index);
        Bitmap bitmap = ((BitmapDrawable) thumbView.image.getDrawable()).getBitmap();
        // The frame starts from the cell's bounds and is inset by its padding to match the image
        // area, then converted from this view's coordinates to the strip's, presumably so the
        // strip can start its item from where the thumbnail sits.
        Frame frame = new Frame(thumbView.getX(), thumbView.getY(),
                thumbView.getRight(), thumbView.getBottom());
        frame.insetEdges(thumbView.getPaddingLeft(), thumbView.getPaddingTop(),
                thumbView.getPaddingRight(), thumbView.getPaddingBottom());
        bottomBar.addImage(id, selectedImagePath, bitmap, AndroidUtils.offsetRectToView(frame, this, bottomBar));
        updateDoneButton();
    }

    public void updateDoneButton(){
        // Done is enabled exactly when the strip holds at least one item.
        titleBar.setRightEnabled(bottomBar.adapter.items.length()>0?true:false);
    }

    /**
     * Implemented by the host; close() and done() call it only after unregistering the back
     * receiver.
     */
    public interface PickerListener {
        void close();
        void done(ArrayList<String> imagePaths);
    }
}
