/*
 * Shows the saved photos in a grid and hosts the layers opened from it: settings, a photo viewer,
 * an album picker, a developer dialog, popovers, a delete alert and a progress overlay. Each layer
 * is kept in a field that is set when it is added and set back to null by its own listener, and
 * the back and camera handlers read these fields. Selection uses two adapter lists: selectedItems
 * holds committed picks, and checkedItems holds the range under a live horizontal drag, which is
 * merged into selectedItems on touch up. While selection mode lasts, a 16 ms timer posts messages
 * to scrollHandler on the main thread, which auto-scrolls and extends the drag range. Share, save
 * and delete act on selectedItems, and saves and large deletes run as background tasks behind the
 * progress overlay.
 */
package app.photo.grid;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import app.album.picker.AlbumPicker;
import app.media.AndroidUtils;
import app.media.Frame;
import app.media.ImageUtils;
import app.media.Point;
import app.media.Size2;
import app.photo.viewer.PhotoPageView;
import app.settings.page.SettingsPage;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.zalreza.hujicam.R;
import kr.co.zalreza.hujicam.a_Common.HJApp;
import kr.co.zalreza.hujicam.a_Common.ScreenLayout;
import kr.co.zalreza.hujicam.c_Interface.DraggableFrameLayout;
import kr.co.zalreza.hujicam.c_Interface.HJAlert;
import kr.co.zalreza.hujicam.c_Interface.HJNaviBar;
import kr.co.zalreza.hujicam.c_Interface.HJPermission;
import kr.co.zalreza.hujicam.c_Interface.HJPopover;
import kr.co.zalreza.hujicam.d_Main.HJMain;
import kr.co.zalreza.hujicam.f_Lab.e_developer.DeveloperDialog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Photo grid screen. It has a top camera bar, an add bar at the bottom and an optional banner ad.
 * Selection mode exists exactly while selectionNaviBar is non-null. In that mode a horizontal drag
 * selects a contiguous range of cells, and the list auto-scrolls when the finger is held over a
 * bar.
 */
public class PhotoGridView extends DraggableFrameLayout {

    // View Components
    GridView gridView;
    /**
     * Owns the cells and both selection lists, selectedItems and checkedItems. Nearly every
     * selection step reads or changes these lists directly.
     */
    PhotoGridAdapter photoAdapter;

    HJNaviBar cameraNaviBar;
    /**
     * Created in enterSelectionMode and set to null only at the end of the exit animation.
     * isSelectionMode therefore stays true while the bars slide out.
     */
    HJNaviBar selectionNaviBar;
    /**
     * Share, save and delete bar. It is created and removed together with selectionNaviBar, and
     * scrollHandler uses its top edge as the lower limit of the rest zone.
     */
    HJNaviBar bottomNaviBar;
    HJNaviBar addNaviBar;
    /**
     * Set by loadAds only when the ad size has a non-zero height. updateAdAndNaviLayout removes it
     * and sets it to null in normal mode.
     */
    AdView adView;

    /**
     * Each panel field is non-null only while that panel is shown. Openers check for null so the
     * same panel is never stacked twice, and the back handler opens the camera only when all of
     * them are null.
     */
    SettingsPage settingsPanel;
    PhotoPageView detailPanel;
    AlbumPicker labPanel;
    DeveloperDialog developerPanel;
    HJPopover popover;
    HJAlert deleteAlert;
    ProgressOverlayView progressOverlay;
    /**
     * Weak, so a cell the grid drops or recycles is not kept alive by the dim state. It is set on
     * touch down and released on tap, cancel, touch up outside and when a drag starts.
     */
    WeakReference highlightedItem;

    // Status
    int scrollState;

    // Touch Selection
    Point touchDownPoint;
    /**
     * Set from touch events on gridView, which is sized to match this layout. scrollHandler
     * therefore compares these coordinates directly with bar edges.
     */
    Point touchCurrentPoint;
    /**
     * Adapter positions of the drag anchor and the current drag end. Both are -1
     * (GridView.INVALID_POSITION) while no drag is active, and updateDragSelection fills in a
     * missing anchor.
     */
    int selectionStart;
    int selectionEnd;
    /**
     * Becomes true only once a move passes the horizontal threshold in onSelectionTouchMove. Until
     * then, moves are left to the grid for normal scrolling.
     */
    boolean dragging;
    /**
     * The grid still delivers an item click for the finger that ended a drag. This flag swallows
     * that one click so it does not toggle the last cell back off.
     */
    boolean skipNextClick;

    /**
     * Deferred refresh: when a photo arrives while the grid is scrolled away, the grid first jumps
     * to the top and layoutChangeListener rebinds on the next layout.
     */
    boolean pendingRelayout;
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // At scroll offset 0 the new photo can be shown at once. Otherwise setSelection(0)
            // moves the grid to the top, and the rebind waits for the layout that the jump
            // triggers.
            if (Objects.equals(intent.getAction(), "NOTI_ADD_PHOTO")) {
                if (photoAdapter.getScrollOffset() == 0) {
                    photoAdapter.notifyDataSetChanged();
                } else {
                    pendingRelayout = true;
                    gridView.setSelection(0);
                }
            } else if (Objects.equals(intent.getAction(), "NOTI_BACK")) {
                // Back broadcasts are handled only while the grid shows. In selection mode they exit
                // unless the progress overlay is up, taking the touch lock as Cancel does, so a
                // second back during the exit animation is ignored. Otherwise they open the camera
                // only when no panel, dialog or popover is open.
                if (!HJApp.gridShowing) {
                    return;
                }
                if (selectionNaviBar != null) {
                    if (progressOverlay == null && ScreenLayout.disableTouchIfEnabled(getContext())) {
                        exitSelection();
                    }
                } else {
                    if (settingsPanel == null && detailPanel == null && progressOverlay == null && labPanel == null && developerPanel == null && popover == null) {
                        openCamera();
                    }
                }
            } else if (Objects.equals(intent.getAction(), "NOTI_PURCHASE_SUCCEED") || Objects.equals(intent.getAction(), "NOTI_PURCHASE_REFUND") || Objects.equals(intent.getAction(), "NOTI_PURCHASE_FAILED")) {
                try {
                    updateAdAndNaviLayout();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Runs the rebind deferred by the add-photo broadcast. The flag is cleared before
     * notifyDataSetChanged, so the layout pass caused by the rebind does not rebind again.
     */
    View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (pendingRelayout) {
                pendingRelayout = false;
                photoAdapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * In selection mode a click toggles the cell, except for the first click after a drag, which
     * skipNextClick swallows. Outside selection mode a click opens the viewer at that position.
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            if (isSelectionMode()) {
                if (skipNextClick) {
                    skipNextClick = false;
                } else {
                    toggleSelection(position);
                }
            } else {
                showDetailPanel(position);
            }
        }
    };
    HJNaviBar.OnItemClickListener cameraNaviListener = new HJNaviBar.OnItemClickListener() {
        @Override
        public void onItemClick(int code) {
            if (code == HJNaviBar.Style.CAMERA.getCode()) {
                openCamera();
            } else if (code == HJNaviBar.Style.SETTINGS.getCode()) {
                if (settingsPanel == null) {
                    settingsPanel = new SettingsPage(context);
                    settingsPanel.setListener(settingsPanelListener);
                    addView(settingsPanel);
                }
            } else if (code == HJNaviBar.Style.STRING_SELECT.getCode()) {
                // Entering selection mode needs the touch lock. animateNaviBars releases it when
                // the enter animation ends, so taps during the animation are ignored.
                if (selectionNaviBar == null && ScreenLayout.disableTouchIfEnabled(context)) {
                    enterSelectionMode();
                }
            }
        }
    };
    SettingsPage.PageListener settingsPanelListener = new SettingsPage.PageListener() {
        @Override
        public void onClosed() {
            settingsPanel = null;
        }

        // Runs after the settings page closes. The in-app popover is offered only in normal mode
        // to users without premium, and showPopover does nothing if a popover is already up.
        @Override
        public void onCleanup() {
            HJApp.settings.setSettingsSeen(true);
            // Cells are bound again so their captions take the chosen date mode and format.
            photoAdapter.notifyDataSetChanged();
            if (HJApp.settings.isNormalMode() && !HJApp.settings.isPremium()) {
                showPopover(HJPopover.Style.INAPP);
            }
        }
    };
    /**
     * Every code from the add bar starts the permission flow that ends in the album picker.
     */
    HJNaviBar.OnItemClickListener addNaviListener = new HJNaviBar.OnItemClickListener() {
        @Override
        public void onItemClick(int code) {
            requestPermissionAndOpenLab();
        }
    };
    private AlbumPicker.PickerListener labPanelListener = new AlbumPicker.PickerListener() {
        @Override
        public void close() {
            labPanel.slideVertical(false);
            labPanel = null;
        }

        @Override
        public void done(ArrayList<String> items) {
            // A non-empty pick made while the picker is still open opens the developer dialog.
            // Inserting it at getChildCount() - 1 puts it below the current topmost child, so the
            // picker can slide out over it.
            if (items.size() > 0) {
                if (labPanel != null) {
                    developerPanel = new DeveloperDialog(context, items);
                    developerPanel.setListener(developerPanelListener);
                    addView(developerPanel, getChildCount() - 1);
                }
            }
            labPanel.slideVertical(false);
            labPanel = null;
        }
    };
    private DeveloperDialog.DismissListener developerPanelListener = new DeveloperDialog.DismissListener() {
        @Override
        public void onDismiss() {
            developerPanel = null;
        }
    };
    // Scrolls the grid while a drag selection is held above the top bar or below the bottom bar
    @SuppressLint("HandlerLeak") public Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Timer messages can still arrive after selection ends or between gestures. Each guard
            // here turns such a tick into a no-op.
            if (!isSelectionMode()) {
                return;
            }
            if (!dragging) {
                return;
            }
            if (photoAdapter.checkedItems.size() == 0) {
                return;
            }
            // The band between the bottom of the selection bar and the top of the bottom bar is a
            // rest zone. Only a finger held over a bar scrolls the grid.
            int selectionY1 = selectionNaviBar.getBottom();
            int selectionY2 = (int) bottomNaviBar.getY();
            if (touchCurrentPoint.y > selectionY1 && touchCurrentPoint.y < selectionY2) {
                return;
            }
            if (touchCurrentPoint.y < selectionY1) {
                // The step is the distance past the bar, capped at 50 px. With selectionY1 = 200
                // and the finger at y = 120, diff = -min(80, 50) = -50, so the grid moves up 50 px
                // per 16 ms tick, about 3100 px per second.
                float diff = Math.min(selectionY1 - touchCurrentPoint.y, 50) * -1;
                photoAdapter.scrollByOffset((int) diff);
                // Passes scrolling = true so updateDragSelection can still find a cell while the
                // finger is over a bar and no cell lies under it.
                updateDragSelection(true, true);
            } else if (touchCurrentPoint.y > selectionY2) {
                float diff = Math.min(touchCurrentPoint.y - selectionY2, 50);
                photoAdapter.scrollByOffset((int) diff);
                updateDragSelection(true, false);
            }
        }
    };
    /**
     * The timer thread only posts message 1 to scrollHandler. That handler was created on the
     * constructing thread's looper, so all grid and adapter work stays on that thread.
     */
    private TimerTask animTimerTask;
    private Timer refreshTimer;

    /* Public - Events */
    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            PhotoGridView.this.scrollState = scrollState;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };
    HJNaviBar.OnItemClickListener selectionNaviListener = new HJNaviBar.OnItemClickListener() {
        @Override
        public void onItemClick(int code) {
            if (code == HJNaviBar.Style.STRING_SELECT_ALL.getCode()) {
                // Touch is locked while the adapter changes the selection. It is released after
                // refreshNaviBars has set the label again from the actual counts.
                ScreenLayout.setTouchable(context, false);
                selectionNaviBar.setLeftString(HJNaviBar.Style.STRING_DESELECT_ALL);
                photoAdapter.selectAll();
            } else if (code == HJNaviBar.Style.STRING_DESELECT_ALL.getCode()) {
                ScreenLayout.setTouchable(context, false);
                selectionNaviBar.setLeftString(HJNaviBar.Style.STRING_SELECT_ALL);
                photoAdapter.clearVisibleSelection();
            } else if (code == HJNaviBar.Style.STRING_CANCEL.getCode()) {
                // Cancel takes the touch lock and returns early. The lock is released by the exit
                // animation's end, not here.
                if (ScreenLayout.disableTouchIfEnabled(context)) {
                    exitSelection();
                }
                return;
            } else {
                return;
            }
            refreshNaviBars();
            ScreenLayout.setTouchable(context, true);
        }
    };
    HJNaviBar.OnItemClickListener bottomNaviListener = new HJNaviBar.OnItemClickListener() {
        @Override
        public void onItemClick(int code) {
            // These actions read selectedItems only, so each button does nothing until at least
            // one pick has been committed.
            if (photoAdapter.selectedItems.size() == 0) {
                return;
            }
            if (code == HJNaviBar.Style.SHARE.getCode()) {
                sharePhotos();
            } else if (code == HJNaviBar.Style.SAVE.getCode()) {
                savePhotos();
            } else if (code == HJNaviBar.Style.DELETE.getCode()) {
                if (deleteAlert == null) {
                    int count = photoAdapter.selectedItems.size();
                    // The count picks between the plural and singular text. With three photos, the
                    // delete_photos format is filled in with 3.
                    String msg = count > 1 ? String.format(AndroidUtils.getStringSafe(context, R.string.delete_photos), count) : AndroidUtils.getStringSafe(context, R.string.delete_photo);
                    deleteAlert = new HJAlert(context);
                    deleteAlert.setListener(new HJAlert.OnResultListener() {
                        @Override
                        public void onResult(int result) {
                            // The alert field is cleared first, so a later delete can open a new
                            // alert. Result 1 is taken as confirmation: more than five photos go
                            // to the background DeleteTask, and five or fewer are removed inline.
                            deleteAlert = null;
                            if (result == 1) {
                                if (count > 5) {
                                    startDeleteTask();
                                } else {
                                    deleteSelectedPhotos();
                                }
                            }
                        }
                    });
                    deleteAlert.show(HJAlert.Style.DELETE, msg, null);
                }
            }
        }
    };
    ProgressOverlayView.DismissListener progressOverlayListener = new ProgressOverlayView.DismissListener() {
        @Override
        public void onDismissed() {
            // The overlay removes itself from this layout once its dismissal ends. Clearing the
            // field lets the back handler act again.
            if (progressOverlay != null) {
                removeView(progressOverlay);
                progressOverlay = null;
            }
        }
    };
    PhotoPageView.PageListener detailPanelListener = new PhotoPageView.PageListener() {
        @Override
        public void onDismissed() {

            // After the viewer closes, the settings hint appears until the user has seen settings
            // or dismissed that hint.
            if (!HJApp.settings.isSettingsSeen()) {
                showPopover(HJPopover.Style.SETTING);
            }
        }

        @Override
        public void onClose() {
            // Clearing the reference lets showDetailPanel open another photo.
            detailPanel = null;
        }
    };
    /**
     * Every ad callback is empty, so ad events change nothing in this view.
     */
    AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
        }

        @Override
        public void onAdOpened() {
        }

        @Override
        public void onAdClosed() {
        }

        @Override
        public void onAdClicked() {
        }

        @Override
        public void onAdFailedToLoad(LoadAdError error) {
        }

        @Override
        public void onAdImpression() {
        }
    };

    public PhotoGridView(Context context) {
        super(context);
        setRect(HJApp.screenLayout.screenArea);
        setBackgroundColor(Color.BLACK);
        setClickable(true);

        // The image memory budget is lowered and cached images are cleared before the grid starts
        // loading thumbnails.
        Glide.get(context).setMemoryCategory(MemoryCategory.LOW);
        HJApp.clearImageCache(context);

        /* Initailize GridView */
        gridView = new GridView(context);
        gridView.setLayoutParams(AndroidUtils.frameParamsFromSize(ViewGroup.LayoutParams.MATCH_PARENT));
        gridView.setNumColumns(HJApp.screenLayout.columnCount);
        gridView.setOnItemClickListener(itemClickListener);
        gridView.setSoundEffectsEnabled(false);
        gridView.setBackgroundColor(Color.BLACK);
        gridView.setOnTouchListener(touchListener);
        gridView.addOnLayoutChangeListener(layoutChangeListener);
        gridView.setOnScrollListener(scrollListener);
        // The adapter is handed the grid so getChildAtPosition can map adapter positions to the
        // cell views currently on screen.
        photoAdapter = new PhotoGridAdapter(this.context, gridView);
        gridView.setAdapter(photoAdapter);

        // The order of addView sets the z-order: the grid is at the bottom, the bars are above it,
        // and loadAds later adds the banner on top.
        addView(gridView);

        /* Initialize NaviBar */
        cameraNaviBar = new HJNaviBar(this.context);
        cameraNaviBar.setLeftIcon(HJNaviBar.Style.CAMERA);
        cameraNaviBar.setCenterIcon(HJNaviBar.Style.SETTINGS);
        cameraNaviBar.setRightString(HJNaviBar.Style.STRING_SELECT);
        cameraNaviBar.setListener(cameraNaviListener);
        addView(cameraNaviBar);

        addNaviBar = new HJNaviBar(this.context);
        addNaviBar.setCenterIcon(HJNaviBar.Style.ADD);
        addNaviBar.setListener(addNaviListener);
        addView(addNaviBar);

        /* Initialize adView */
        updateAdAndNaviLayout();
        loadAds();

        /* Register Notifications */
        LocalBroadcastManager.getInstance(this.context).registerReceiver(actionReceiver, new IntentFilter("NOTI_ADD_PHOTO"));
        LocalBroadcastManager.getInstance(this.context).registerReceiver(actionReceiver, new IntentFilter("NOTI_BACK"));
        LocalBroadcastManager.getInstance(this.context).registerReceiver(actionReceiver, new IntentFilter("NOTI_PURCHASE_SUCCEED"));
        LocalBroadcastManager.getInstance(this.context).registerReceiver(actionReceiver, new IntentFilter("NOTI_PURCHASE_REFUND"));
        LocalBroadcastManager.getInstance(this.context).registerReceiver(actionReceiver, new IntentFilter("NOTI_PURCHASE_FAILED"));
    }

    /**
     * The grid is detached only when its activity goes (a new activity builds a new grid), so the
     * receiver registered in the constructor is released here.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(actionReceiver);
    }

    /**
     * One 300 ms animation drives both bars. Its value sets the selection bar's alpha and lifts
     * the bottom bar by value times its height from the preview's bottom edge. With a preview
     * height of 2000 and a bar height of 150, the bar sits at y = 1925 when the value is 0.5.
     */
    private void animateNaviBars(boolean in) {
        ValueAnimator animator = new ValueAnimator();
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(300);

        if (in) {
            animator.setFloatValues(0f, 1f);
        } else {
            // On exit outside normal mode, the bottom padding is removed before the bars slide
            // out. In normal mode the padding stays for the add bar.
            if (!HJApp.settings.isNormalMode()) {
                gridView.setPadding(0, gridView.getPaddingTop(), 0, 0);
            }
            animator.setFloatValues(1f, 0f);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();

                selectionNaviBar.setAlpha(value);
                bottomNaviBar.setPosition(0, ScreenLayout.newPreviewSize().height - (bottomNaviBar.layoutHeight * value));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (in) {
                    // After entering, the grid's bottom padding is set to the bar height so the
                    // last row can scroll clear of the bottom bar.
                    gridView.setPadding(0, gridView.getPaddingTop(), 0, ScreenLayout.getBarHeight(context));
                } else {
                    // Selection mode ends here, not in exitSelection: the committed list is
                    // emptied and both bars are removed and set to null. Either direction then
                    // releases the touch lock its caller took.
                    photoAdapter.selectedItems.clear();
                    removeView(selectionNaviBar);
                    removeView(bottomNaviBar);
                    selectionNaviBar = null;
                    bottomNaviBar = null;
                }
                ScreenLayout.setTouchable(context, true);
            }
        });

        animator.start();
    }

    /**
     * The visual selection is cleared and the timer and drag state are stopped before the
     * animation starts. selectedItems itself is emptied only when the animation ends.
     */
    private void exitSelection() {
        photoAdapter.clearSelection();
        cancelRefresh();
        animateNaviBars(false);
    }

    private void cancelRefresh() {
        refreshTimer.cancel();
        resetDragState(true);
    }

    /**
     * The timer fires immediately and then every 16 ms. A new Timer is made on each entry because
     * cancelRefresh cancels the previous one.
     */
    private void startRefresh() {
        resetDragState(true);
        animTimerTask = new TimerTask() {
            @Override
            public void run() {
                scrollHandler.obtainMessage(1).sendToTarget();
            }
        };
        refreshTimer = new Timer();
        refreshTimer.schedule(animTimerTask, 0, 16);
    }

    /**
     * From API level Q, READ is requested first and MEDIA inside its callback. Below Q, only WRITE
     * is requested. Each callback checks labPanel again, so a picker opened while a request was
     * pending is not added twice.
     */
    private void requestPermissionAndOpenLab() {
        HJPermission permission;
        HJPermission.PermissionListener listener;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permission = new HJPermission(context, HJPermission.Type.READ, ((HJMain) context).rootLayout);
            listener = new HJPermission.PermissionListener() {
                @Override
                public void onResult(HJPermission.Type type, boolean isGranted) {
                    if (isGranted) {
                        if (labPanel == null) {
                            HJPermission permission = new HJPermission(context, HJPermission.Type.MEDIA, ((HJMain) context).rootLayout);
                            permission.setListener(new HJPermission.PermissionListener() {
                                @Override
                                public void onResult(HJPermission.Type type, boolean isGranted) {
                                    if (isGranted) {
                                        if (labPanel == null) {
                                            labPanel = new AlbumPicker(context);
                                            labPanel.setListener(labPanelListener);
                                            addView(labPanel);
                                        }
                                    }
                                }
                            });
                            permission.request();
                        }
                    }
                }
            };
        } else {
            permission = new HJPermission(context, HJPermission.Type.WRITE, ((HJMain) context).rootLayout);
            listener = new HJPermission.PermissionListener() {
                @Override
                public void onResult(HJPermission.Type type, boolean isGranted) {
                    if (isGranted) {
                        if (labPanel == null) {
                            labPanel = new AlbumPicker(context);
                            labPanel.setListener(labPanelListener);
                            addView(labPanel);
                        }
                    }
                }
            };
        }
        permission.setListener(listener);
        permission.request();
    }

    /**
     * setDragging(false) passes clearSkip = false, so the skipNextClick just set by
     * onSelectionTouchUp survives until the click it must swallow arrives.
     */
    private void resetDragState(boolean clearSkip) {
        photoAdapter.checkedItems.clear();
        selectionStart = -1;
        selectionEnd = -1;
        dragging = false;
        if (clearSkip) {
            skipNextClick = false;
        }
    }

    /**
     * In normal mode the banner is removed and the add bar sits at the bottom, so the grid is
     * padded by one bar height at both ends. Otherwise the add bar is pushed below the area and
     * hidden, and the top padding also covers the ad. For example, a bar of 150 and an ad of 168
     * give a top padding of 318 and a bottom padding of 0.
     */
    private void updateAdAndNaviLayout() {
        int barHeight = ScreenLayout.getBarHeight(context);
        Size2 areaSize = HJApp.screenLayout.screenArea.getSize();
        Size2 adSize = ScreenLayout.newAdSize(context);
        int gridPadding, naviBarY, addBarY;

        if (HJApp.settings.isNormalMode()) {
            if (adView != null) {
                removeView(adView);
                adView = null;
            }
            gridPadding = barHeight;
            naviBarY = (int) adSize.height;
            addBarY = (int) areaSize.height - barHeight;
            addNaviBar.setVisibility(VISIBLE);
        } else {
            gridPadding = 0;
            naviBarY = (int) adSize.height;
            addBarY = (int) areaSize.height;
            addNaviBar.setVisibility(INVISIBLE);
            barHeight += adSize.height;
        }
        gridView.setPadding(0, barHeight, 0, gridPadding);

        cameraNaviBar.setPositionPx(0, naviBarY);
        addNaviBar.setPositionPx(0, addBarY);
    }

    /**
     * Starting a drag anchors the range at the touch-down cell, not the current one, and removes
     * that cell's dim. If touch down hit no cell, selectionStart stays -1 and updateDragSelection
     * anchors at the first cell it resolves.
     */
    private void setDragging(boolean dragging) {
        this.dragging = dragging;
        if (dragging) {
            int pos = gridView.pointToPosition((int) touchDownPoint.x, (int) touchDownPoint.y);
            if (pos != GridView.INVALID_POSITION) {
                selectionStart = pos;
                PhotoGridItemView item = photoAdapter.getChildAtPosition(selectionStart);
                if (item != null) {
                    setItemHighlighted(item, false);
                }
            }
        } else {
            resetDragState(false);
        }
    }

    /**
     * The selection bar is laid fully transparent over the camera bar, and the bottom bar starts
     * at the preview's bottom edge. Both must exist before refreshNaviBars and the animation run,
     * because both dereference them.
     */
    private void enterSelectionMode() {
        selectionNaviBar = new HJNaviBar(context);
        selectionNaviBar.setLeftString(HJNaviBar.Style.STRING_SELECT_ALL);
        selectionNaviBar.setRightString(HJNaviBar.Style.STRING_CANCEL);
        selectionNaviBar.setListener(selectionNaviListener);
        selectionNaviBar.setPoint(cameraNaviBar);
        selectionNaviBar.setAlpha(0);
        addView(selectionNaviBar);

        bottomNaviBar = new HJNaviBar(context);
        bottomNaviBar.setLeftIcon(HJNaviBar.Style.SHARE);
        bottomNaviBar.setCenterIcon(HJNaviBar.Style.SAVE);
        bottomNaviBar.setRightIcon(HJNaviBar.Style.DELETE);
        bottomNaviBar.setListener(bottomNaviListener);
        bottomNaviBar.setPosition(0, ScreenLayout.newPreviewSize().height);
        addView(bottomNaviBar);

        refreshNaviBars();
        startRefresh();
        animateNaviBars(true);
    }

    /**
     * Only one popover is shown at a time. The settings hint is anchored at 80% of the camera
     * bar's height, and the in-app hint near the top of the add bar, both 200 px from the left
     * edge.
     */
    public void showPopover(HJPopover.Style type) {
        if (popover != null) {
            return;
        }
        Point point = null;

        if (type == HJPopover.Style.SETTING) {
            point = new Point(200, cameraNaviBar.getY() + (cameraNaviBar.layoutHeight * 0.8f));
        } else if (type == HJPopover.Style.INAPP) {
            point = new Point(200, addNaviBar.getY() + (cameraNaviBar.layoutHeight * 0.1f));
        }
        popover = new HJPopover(context, point, type);
        popover.setListener(new HJPopover.DismissListener() {
            @Override
            public void onDismissed(HJPopover.Style type) {
                // Dismissing a popover marks its hint as seen, which keeps onDismissed in the
                // viewer listener from showing the settings hint again.
                if (type == HJPopover.Style.SETTING) {
                    HJApp.settings.setSettingsSeen(true);
                } else if (type == HJPopover.Style.INAPP) {
                    HJApp.settings.setInAppSeen(true);
                }
                popover = null;
            }
        });
        addView(popover);
    }

    public void showDetailPanel(int position) {
        if (detailPanel != null) {
            return;
        }

        // The start rect is taken from the cell before the viewer is added. The cell's photo is
        // then hidden so the viewer's animated copy appears to lift out of it, and
        // showItemAndScroll shows it again.
        Frame rect = computeAnimRect(position);
        PhotoGridItemView view = getItemView(position);
        detailPanel = new PhotoPageView(context, this, position);
        detailPanel.animateIn(view.photoView.getDrawable(), rect, view.photoView.getSize());
        view.photoView.setVisibility(INVISIBLE);
        detailPanel.setListener(detailPanelListener);
        addView(detailPanel);
    }

    /**
     * Exceptions are logged and end the loop early, and the method returns true in every case.
     * DeleteTask passes that value on as its result.
     */
    public boolean removeSavedPhotos() {
        ArrayList<JSONObject> selectedItems = photoAdapter.selectedItems;
        try {
            for (int i = 0; i < selectedItems.size(); i++) {
                JSONObject object = selectedItems.get(i);
                JSONArray photosList = HJApp.settings.getPhotoList();
                for (int j = 0; j < photosList.length(); j++) {
                    JSONObject comp = (JSONObject) photosList.get(j);

                    // Matches by reference, not by content. The list is fetched again for each
                    // selected item because removePhoto shifts later indices.
                    if (comp.equals(object)) {
                        HJApp.settings.removePhoto(j);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * When no photos remain, the store is cleared and selection mode is left. Otherwise the mode
     * stays and refreshNaviBars disables the bottom buttons, because nothing is selected.
     */
    public void finishDelete() {
        if (HJApp.settings.getPhotoCount() == 0) {
            HJApp.settings.clearPhotos();
            exitSelection();
        } else {
            photoAdapter.clearSelection();
            refreshNaviBars();
        }
    }

    public void loadAds() {
        Size2 adSize = ScreenLayout.newAdSize(context);
        List<String> adTestDevices;

        // A zero ad height means no banner is wanted, so no view or request is made.
        if (adSize.height == 0) {
            return;
        }
        adTestDevices = new ArrayList<>();
        adTestDevices.add("B3EEABB8EE11C2BE770B684D95219ECB");
        adTestDevices.add("FF79B3579F2085156098EDB9B296B006");
        adTestDevices.add("61750410F5B5721A32EF21EDA6B09624");
        adTestDevices.add("52A56DF8281A5BE9DD8F4A3E4F2EFDCE");
        adTestDevices.add("E12AA8591708052A91050752E23858DA");
        adTestDevices.add("2ED7EDA1693ACD728D9280AFE28A160A");
        adTestDevices.add("2DD5ED59FC8FE2120588A9DC1FC848E8");

        // The test device list is applied globally through MobileAds before the request, so those
        // devices receive test ads.
        RequestConfiguration.Builder builder = new RequestConfiguration.Builder();
        builder.setTestDeviceIds(adTestDevices);
        MobileAds.setRequestConfiguration(builder.build());

        // A standard banner is pinned at the top-left corner. Being added last, it sits above the
        // grid and the bars.
        adView = new AdView(context);
        adView.setAdUnitId(((HJApp) context.getApplicationContext()).bannerId());
        adView.setLayoutParams(AndroidUtils.frameParamsFromSize(ViewGroup.LayoutParams.WRAP_CONTENT));
        adView.setBackgroundColor(Color.BLACK);
        adView.setSoundEffectsEnabled(false);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdListener(adListener);
        adView.setClickable(true);
        adView.setX(0);
        adView.setY(0);

        addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /* Public - Methods */

    public void showItemAndScroll(int position) {
        // Shows the cell photo that showDetailPanel hid, then brings that cell into view if it is
        // clipped.
        PhotoGridItemView view = photoAdapter.getChildAtPosition(position);
        view.photoView.setVisibility(VISIBLE);

        scrollToPosition(position);
    }

    public boolean onSelectionTouchMove(View view, MotionEvent ev) {
        if (!isSelectionMode()) {
            return false;
        }
        touchCurrentPoint = new Point(ev.getX(), ev.getY());
        if (!dragging) {
            float delta_x = touchCurrentPoint.x - touchDownPoint.x;
            float delta_y = touchCurrentPoint.y - touchDownPoint.y;

            // A drag starts only on a mostly horizontal move: more than 5 px across and under 3 px
            // vertically from touch down. A move of (10, 2) starts a drag, and (10, 4) leaves the
            // gesture to grid scrolling. Once dragging, vertical movement is allowed.
            if (Math.abs(delta_x) > 5 && Math.abs(delta_y) < 3) {
                setDragging(true);
                updateDragSelection(false, false);
            }
        } else {
            updateDragSelection(false, false);
        }
        // Returning dragging consumes moves during a drag, so the grid does not scroll under the
        // finger.
        return dragging;
    }

    public boolean onSelectionTouchUp(View view, MotionEvent ev) {
        if (!dragging) {
            return false;
        }
        // The next click is skipped when the drag spanned more than one cell, or covered exactly
        // one unselected cell. Without this, that click would toggle the cell the finger lifted
        // on.
        if (selectionStart != GridView.INVALID_POSITION && (selectionStart != selectionEnd || photoAdapter.checkedItems.size() == 1)) {
            skipNextClick = true;
        }
        try {
            // The checked range is merged into the committed list without duplicates. contains
            // relies on equals, which for JSONObject compares references.
            for (int i = 0; i < photoAdapter.checkedItems.size(); i++) {
                if (!photoAdapter.selectedItems.contains(photoAdapter.checkedItems.get(i))) {
                    photoAdapter.selectedItems.add(photoAdapter.checkedItems.get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setDragging(false);
        return false;
    }

    public void scrollToPosition(int position) {
        FrameLayout cell = getItemView(position);
        if (cell == null) {
            return;
        }
        float scrollY = gridView.getY();

        float cellY1 = cell.getY();
        float cellY2 = cell.getBottom();
        // Cell coordinates are relative to the grid, and the viewport is the grid area inside its
        // padding. With a top padding of 318, a cell whose top is at 300 is partly hidden and
        // triggers setSelection.
        float viewY1 = scrollY + gridView.getPaddingTop();
        float viewY2 = scrollY + gridView.getHeight() - gridView.getPaddingBottom();
        if (cellY1 < viewY1 || cellY2 > viewY2) {
            gridView.setSelection(position);
        }
    }

    public void setItemHighlighted(PhotoGridItemView item, boolean highlighted) {
        // Only one cell is dimmed at a time. Un-highlighting ignores the item argument and undims
        // whichever stored cell is still alive.
        if (highlighted) {
            highlightedItem = new WeakReference(item);
            item.setDimmed(true, true);
        } else if (highlightedItem != null) {
            PhotoGridItemView oldItem = (PhotoGridItemView) highlightedItem.get();
            if (oldItem != null) oldItem.setDimmed(false, true);
            highlightedItem = null;
        }
    }

    boolean isSelectionMode() {
        return (selectionNaviBar != null);
    }

    public PhotoGridItemView getItemView(int index) {
        return photoAdapter.getChildAtPosition(index);
    }

    public void notifyItemChanged(int index) {
        // The index is ignored, and every visible cell is rebound.
        photoAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the photo's on-screen rect, clamped to the cell size and centred horizontally.
     * Vertically it is centred on the cell top plus half of cellWidth. For a 360-wide cell at left
     * 0 and a 360×270 photo, the result has left 0 and top at the cell top plus 45. A missing cell
     * gives a zero-size Frame.
     */
    public Frame computeAnimRect(int index) {
        PhotoGridItemView item = getItemView(index);
        if (item == null) {
            return new Frame(0, 0);
        }

        Frame rect = new Frame(item);
        Size2 size = new Size2(item.photoView.layoutWidth, item.photoView.layoutHeight);
        int width = Math.min(rect.getWidth(), (int) size.width);
        int height = Math.min(rect.getHeight(), (int) size.height);

        Frame result = new Frame(width, height);
        result.setLeftKeepWidth(rect.getCenterX() - (width * 0.5f));
        result.setTopKeepHeight(rect.getTopCoordinate() + (HJApp.screenLayout.cellWidth * 0.5f) - (height * 0.5f));
        return result;
    }

    public void savePhotos() {
        HJPermission permission = new HJPermission(context, HJPermission.Type.WRITE, ((HJMain) context).rootLayout);
        permission.setListener(new HJPermission.PermissionListener() {
            @Override
            public void onResult(HJPermission.Type type, boolean isGranted) {
                if (isGranted) {
                    startSaveTask();
                }
            }
        });
        permission.request();
    }

    /**
     * Keeps the viewer's photo in the grid: a cell off screen is scrolled to, so it is there for the
     * closing animation.
     */
    public void selectItem(int position) {
        // scrollToPosition needs a bound cell view, so a position without one is reached with
        // setSelection instead.
        if (getItemView(position) == null) {
            gridView.setSelection(position);
        } else {
            scrollToPosition(position);
        }
    }

    public void toggleSelection(int position) {
        // The adapter flips the committed state, and the bars then update their label and enabled
        // state.
        photoAdapter.toggleSelection(position);
        refreshNaviBars();
    }

    public void sharePhotos() {
        ArrayList<Uri> uris = new ArrayList<Uri>();

        for (int i = 0; i < photoAdapter.selectedItems.size(); i++) {
            JSONObject object = photoAdapter.selectedItems.get(i);
            try {
                String photoName = (String) object.get("NAME");
                String photoPath = HJApp.settings.getPhotoPath(photoName);
                File photoFile = new File(photoPath);

                if (photoFile.exists()) {
                    // Files are shared through content URIs from the FileProvider authority.
                    // Missing files and entries that fail to parse are skipped and logged, so only
                    // the photos found are sent.
                    uris.add(FileProvider.getUriForFile(context, "kr.co.zalreza.hujicam.provider", photoFile));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            // The read grant lets the receiving app open the content URIs.
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            sendIntent.setType("image/jpeg");
            HJApp.activity.startActivity(Intent.createChooser(sendIntent, "Choose"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showProgressOverlay() {
        Size2 screenSize = ScreenLayout.newPreviewSize();
        // The overlay covers the preview area. While it is stored, the back handler does nothing,
        // and the task's onPostExecute can find it.
        progressOverlay = new ProgressOverlayView(context, screenSize, HJApp.screenLayout.screenCenterIconLayout);
        progressOverlay.setListener(progressOverlayListener);
        addView(progressOverlay);
    }

    public void deleteSelectedPhotos() {
        // The inline delete path: the photos are removed and the grid is updated on the calling
        // thread, with no overlay.
        removeSavedPhotos();
        finishDelete();
    }

    public void updateDragSelection(boolean scrolling, boolean upScrolling) {
        int position = gridView.pointToPosition((int) touchCurrentPoint.x, (int) touchCurrentPoint.y);

        if (position == GridView.INVALID_POSITION) {
            if (!scrolling) {
                return;
            }
            // While auto-scrolling with the finger over a bar, the cell one row further into the
            // grid is probed and then shifted back by one row. With three columns, scrolling up
            // where the probe finds cell 12 gives position 9.
            int itemSize = photoAdapter.getRowHeight();
            if (upScrolling) {
                position = gridView.pointToPosition((int) touchCurrentPoint.x, (int) touchCurrentPoint.y + itemSize);
                if (position == GridView.INVALID_POSITION) {
                    return;
                }
                position -= gridView.getNumColumns();
            } else {
                position = gridView.pointToPosition((int) touchCurrentPoint.x, (int) touchCurrentPoint.y - itemSize);
                if (position == GridView.INVALID_POSITION) {
                    return;
                }
                position += gridView.getNumColumns();
            }
        }
        // The position is clamped to 0 through count - 1, so a probe shifted past either end still
        // maps to a real cell.
        position = Math.max(Math.min(position, photoAdapter.getCount() - 1), 0);

        if (selectionStart == GridView.INVALID_POSITION) {
            selectionStart = position;
        }
        // The range is rebuilt only when the end cell changes, so most timer ticks do no work.
        if (selectionEnd != position) {
            selectionEnd = position;
            updateSelectionRange();
            refreshNaviBars();
        }
    }

    public void updateSelectionRange() {
        try {
            // First, the previous range is unmarked, except cells already committed, which must
            // stay marked.
            for (int i = 0; i < photoAdapter.checkedItems.size(); i++) {
                JSONObject object = photoAdapter.checkedItems.get(i);
                if (!photoAdapter.selectedItems.contains(object)) {
                    int position = HJApp.settings.indexOfPhoto(object);
                    if (position != -1) {
                        PhotoGridItemView view = photoAdapter.getChildAtPosition(position);
                        if (view != null) {
                            view.setSelected(false);
                        }
                    }
                }
            }
            photoAdapter.checkedItems.clear();
            // The range is then rebuilt from the lower to the higher position, so dragging
            // backward works. Committed photos and missing entries are left out, which keeps
            // checkedItems disjoint from selectedItems.
            int position1 = Math.min(selectionStart, selectionEnd);
            int position2 = Math.max(selectionStart, selectionEnd);

            for (int i = position1; i <= position2; i++) {
                JSONObject object = HJApp.settings.getPhotoInfo(i);
                if (object == null) {
                    continue;
                }
                if (!photoAdapter.selectedItems.contains(object)) {
                    photoAdapter.checkedItems.add(object);
                    PhotoGridItemView view = photoAdapter.getChildAtPosition(i);
                    if (view != null) {
                        view.setSelected(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshNaviBars() {
        if (selectionNaviBar != null) {
            // Because the two lists are disjoint, their sizes add up to the number of distinct
            // picks. When that reaches the photo count, the label offers deselect all.
            if (photoAdapter.selectedItems.size() + photoAdapter.checkedItems.size() >= photoAdapter.getCount()) {
                if (selectionNaviBar.getLeftStyle() != HJNaviBar.Style.STRING_DESELECT_ALL) {
                    selectionNaviBar.setLeftString(HJNaviBar.Style.STRING_DESELECT_ALL);
                }
            } else {
                if (selectionNaviBar.getLeftStyle() != HJNaviBar.Style.STRING_SELECT_ALL) {
                    selectionNaviBar.setLeftString(HJNaviBar.Style.STRING_SELECT_ALL);
                }
            }
        }
        if (bottomNaviBar != null) {
            // The buttons are enabled by either committed or checked picks. Share and save are
            // hidden outside normal mode, and delete stays visible.
            boolean enabled = (photoAdapter.selectedItems.size() > 0 || photoAdapter.checkedItems.size() > 0);

            bottomNaviBar.setLeftEnabled(enabled);
            bottomNaviBar.setCenterEnabled(enabled);
            bottomNaviBar.setRightEnabled(enabled);
            bottomNaviBar.setLeftVisible(HJApp.settings.isNormalMode());
            bottomNaviBar.setCenterVisible(HJApp.settings.isNormalMode());
        }
    }

    @Override
    public boolean onTouchCancel(View view, MotionEvent ev) {
        // Passing null only clears the stored highlight.
        setItemHighlighted(null, false);
        return false;
    }

    @Override
    public boolean onTouchDown(View view, MotionEvent ev) {
        // The touch-down point is recorded before the cell check, so a drag that starts in padding
        // still has an origin.
        touchDownPoint = new Point(ev.getX(), ev.getY());

        int position = gridView.pointToPosition((int) ev.getX(), (int) ev.getY());
        if (position == GridView.INVALID_POSITION) {
            return false;
        }
        // A cell is dimmed only for positions inside the adapter. The method returns false so the
        // grid still receives the press and can deliver its click.
        if (position < photoAdapter.getCount()) {
            PhotoGridItemView item = photoAdapter.getChildAtPosition(position);
            if (item != null) {
                setItemHighlighted(item, true);
            }
        }
        return false;
    }

    @Override
    public boolean onTouchMove(View view, MotionEvent ev) {
        // Moves are ignored while the grid scrolls or flings, so neither a drag nor auto-scroll
        // can begin mid-fling.
        if (scrollState != GridView.OnScrollListener.SCROLL_STATE_IDLE) {
            return false;
        }
        return onSelectionTouchMove(view, ev);
    }

    @Override
    public boolean onTap(View view, MotionEvent ev) {
        setItemHighlighted(null, false);
        // Both lift paths clear the dim and then commit any drag through onSelectionTouchUp.
        return onSelectionTouchUp(view, ev);
    }

    @Override
    public boolean onTouchUpOutside(View view, MotionEvent ev) {
        setItemHighlighted(null, false);
        return onSelectionTouchUp(view, ev);
    }

    public void startDeleteTask() {
        new DeleteTask().execute();
    }

    public void startSaveTask() {
        new SaveTask().execute();
    }

    public void openCamera() {
        if (ScreenLayout.disableTouchIfEnabled(context)) {
            ((HJMain) context).showCameraScreen();
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class DeleteTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... objects) {
            return removeSavedPhotos();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (progressOverlay != null) {
                progressOverlay.animateReveal(false);
            }
            finishDelete();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressOverlay();
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class SaveTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Exports each selected photo, plus its copy when copying is enabled. An unparsable date
         * falls back to the current time. The result is true only if every photo was exported; an
         * exception stops the remaining items.
         */
        @Override
        protected Boolean doInBackground(Void... objects) {
            ArrayList<JSONObject> selectedItems = photoAdapter.selectedItems;
            boolean saved = true;

            try {
                for (int i = 0; i < selectedItems.size(); i++) {
                    JSONObject object = selectedItems.get(i);
                    String photoName = (String) object.get("NAME");
                    String photoPath = HJApp.settings.getPhotoPath(photoName);
                    Date createdDate = HJApp.settings.parseDate((String) object.get("DATE"));
                    if (createdDate == null) {
                        createdDate = new Date();
                    }
                    // The &= operator keeps false once any export fails, while later photos are
                    // still exported. The result of the copy export below does not affect it.
                    saved &= ImageUtils.exportToGallery(context, photoPath, createdDate);

                    if (HJApp.settings.isPreserveOriginal()) {
                        String copyPath = HJApp.settings.getCopyPath(photoName);
                        ImageUtils.exportToGallery(context, copyPath, createdDate);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return saved;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // A failed save drops the overlay without the check mark.
            if (result) {
                // A successful save ends with the overlay's check-mark reveal.
                progressOverlay.animateReveal(true);
            } else {
                progressOverlay.fadeOut(0);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressOverlay();
        }
    }
}
