/*
 * Runs a full-screen photo viewer that sits over the photo grid. A horizontal RecyclerView with a
 * PagerSnapHelper pages through the photos in HJApp.settings, with a top bar for closing and the
 * title and a bottom bar for share, save and delete. The position field is the shared current
 * index. When scrolling comes to rest, or when a removal animation finishes, syncPosition
 * re-derives it, selects the grid item and updates the title. animateIn grows a temporary image
 * from the grid cell before the pager is revealed, and removeFromParent shrinks the current page
 * back into its cell before detaching.
 */
package app.photo.viewer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.github.chrisbanes.photoview.PhotoView;

import app.media.AndroidUtils;
import app.media.Frame;
import app.media.ImageUtils;
import app.media.Point;
import app.media.Size2;

import app.photo.grid.PhotoGridItemView;
import app.photo.grid.PhotoGridView;

import java.io.File;
import java.util.Date;

import kr.co.zalreza.hujicam.R;
import kr.co.zalreza.hujicam.a_Common.HJApp;
import kr.co.zalreza.hujicam.a_Common.ScreenLayout;
import kr.co.zalreza.hujicam.c_Interface.DraggableFrameLayout;
import kr.co.zalreza.hujicam.c_Interface.HJAlert;
import kr.co.zalreza.hujicam.c_Interface.HJNaviBar;
import kr.co.zalreza.hujicam.c_Interface.HJPermission;
import kr.co.zalreza.hujicam.c_Interface.HJToast;
import kr.co.zalreza.hujicam.c_Interface.SizedImageView;
import kr.co.zalreza.hujicam.d_Main.HJMain;

import org.json.JSONObject;

@SuppressLint("ViewConstructor")
public class PhotoPageView extends DraggableFrameLayout {

    /**
     * The grid that opened this viewer. It supplies cell geometry for the enter and exit
     * transitions and is kept in step with position.
     */
    PhotoGridView photoGrid;
    /**
     * Index of the shown photo in settings order; syncPosition clamps it to the range 0 to count
     * minus 1.
     */
    int position;

    LinearLayoutManager layoutManager;
    PhotoAdapter adapter;
    RecyclerView pager;
    PagerSnapHelper snapHelper;

    HJNaviBar topBar;
    HJNaviBar bottomBar;
    /**
     * Intended bar state; setNaviVisible compares against it to skip repeated calls.
     */
    boolean naviVisible;

    /**
     * Temporary image that exists only during the enter and exit transitions; animateIn removes it
     * and sets it back to null when it ends.
     */
    SizedImageView transitionImage;

    PageListener listener;

    /**
     * Non-null while a delete confirmation is open, which blocks a second alert from stacking on
     * top.
     */
    HJAlert deleteAlert;

    /**
     * Closes the viewer when a local "NOTI_BACK" broadcast arrives. It is registered in the
     * constructor and unregistered in close(), or when the viewer goes with its activity.
     */
    private BroadcastReceiver backReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("NOTI_BACK")) {
                close();
            }
        }
    };

    // zoom view ------------------------------------------------------------------------------------------------------------

    ZoomPhotoView.TapListener zoomListener = new ZoomPhotoView.TapListener() {
        @Override
        public void onSingleTap() {
            setNaviVisible(!naviVisible);
        }

        @Override
        public void onZoomChanged() {
            // ZoomPhotoView reports a zoom change after a double-tap zoom-in, and when the scaled
            // photo reaches under the bar bands; the bars are hidden in both cases.
            setNaviVisible(false);
        }
    };

    // listener -------------------------------------------------------------------------------------------------------------

    public RecyclerView.OnScrollListener pageScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // The position is read only once the snap has settled, so the pages passed during a
            // fling never change the title or the grid selection.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                syncPosition();
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    DefaultItemAnimator itemAnimator = new DefaultItemAnimator() {
        @Override
        public void onRemoveFinished(@NonNull RecyclerView.ViewHolder viewHolder) {
            // After a delete, the page that slides into place becomes the current one. Syncing
            // here, once the removal animation is done, reads the layout after it has settled.
            syncPosition();
        }
    };

    HJNaviBar.OnItemClickListener closeNaviListener = new HJNaviBar.OnItemClickListener() {
        @Override
        public void onItemClick(int code) {
            if (code == HJNaviBar.Style.CLOSE.getCode()) {
                close();
            }
        }
    };

    HJNaviBar.OnItemClickListener actionNaviListener = new HJNaviBar.OnItemClickListener() {
        @Override
        public void onItemClick(int code) {
            if (code == HJNaviBar.Style.SHARE.getCode()) {
                sharePhoto();
            }
            else if (code == HJNaviBar.Style.SAVE.getCode()) {
                savePhoto();
            }
            else if (code == HJNaviBar.Style.DELETE.getCode()) {
                // A second tap on delete while the alert is open does nothing.
                if (deleteAlert == null) {
                    String msg = AndroidUtils.getStringSafe(context, R.string.delete_photo);
                    deleteAlert = new HJAlert(context);
                    deleteAlert.setListener(new HJAlert.OnResultListener() {
                        @Override
                        public void onResult(int code) {
                            // The field is cleared before the result is acted on, so a later tap
                            // can open a new alert; only result code 1 deletes.
                            deleteAlert = null;
                            if (code == 1) {
                                deletePhoto();
                            }
                        }
                    });
                    deleteAlert.show(HJAlert.Style.DELETE, msg, null);
                }
            }
        }
    };

    // init -----------------------------------------------------------------------------------------------------------------

    public PhotoPageView(Context context, PhotoGridView photoGrid, int position) {
        super(context);
        this.photoGrid = photoGrid;
        this.position = position;

        // init fields
        naviVisible = true;

        // init geometry
        Size2 prvSize = ScreenLayout.newPreviewSize();
        Size2 adSize = ScreenLayout.newAdSize(context);
        // The viewer is placed below the ad area: its frame starts at y = ad height and has the
        // preview size.
        Frame fr = new Frame(0, adSize.height, prvSize.width, prvSize.height);
        setLayoutParams(AndroidUtils.absListParamsFromRect(fr));
        setBackgroundColor(Color.TRANSPARENT);
        setPoint(fr);

        // create pager
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        adapter = new PhotoAdapter(context, this);
        pager = new RecyclerView(context);
        pager.setLayoutParams(AndroidUtils.frameParamsFromRect(fr));
        // Scroll-state changes are what drive syncPosition.
        pager.setOnScrollListener(pageScrollListener);
        pager.setLayoutManager(layoutManager);
        pager.setAdapter(adapter);
        // The pager's own size does not depend on its items, so adapter changes do not re-measure
        // it.
        pager.setHasFixedSize(true);
        // This custom animator re-syncs the position when a removal finishes.
        pager.setItemAnimator(itemAnimator);
        addView(pager);

        // create snap helper
        snapHelper = new PagerSnapHelper();
        // Makes the list stop on whole pages, so one photo fills the screen.
        snapHelper.attachToRecyclerView(pager);

        // create topbar
        topBar = new HJNaviBar(context);
        topBar.setLeftIcon(HJNaviBar.Style.CLOSE);
        topBar.setListener(closeNaviListener);
        topBar.setTitleFontSize(ScreenLayout.getSmallIconSize(context));
        addView(topBar);

        // create bottom bar
        bottomBar = new HJNaviBar(context);
        bottomBar.setLeftIcon(HJNaviBar.Style.SHARE);
        bottomBar.setCenterIcon(HJNaviBar.Style.SAVE);
        bottomBar.setRightIcon(HJNaviBar.Style.DELETE);
        bottomBar.setListener(actionNaviListener);
        // Pins the bottom bar to this view's bottom edge.
        bottomBar.setY(layoutHeight - bottomBar.layoutHeight);
        addView(bottomBar);

        // initialize display
        pager.scrollToPosition(position);
        pager.setAlpha(0.0f);
        topBar.setAlpha(0.0f);
        bottomBar.setAlpha(0.0f);
        updateTitle();

        // init notification ---------------------------------------------------------------------------------------------

        LocalBroadcastManager.getInstance(context).registerReceiver(backReceiver, new IntentFilter("NOTI_BACK"));
    }

    // overrides ------------------------------------------------------------------------------------------------------------

    @Override
    public void removeFromParent() {
        // The image cache is cleared before either exit path runs.
        HJApp.clearImageCache(context);

        // get associated photo item view
        PhotoGridItemView view = photoGrid.getItemView(position);

        // The shrink-back needs at least one photo left and a grid cell view for this position.
        // Without both, the whole viewer simply fades out.
        if (adapter.getItemCount() != 0 && view != null) {
            Size2 adSize = ScreenLayout.newAdSize(context);

            // get destination frame in this view's coordinates
            Frame destFrame = photoGrid.computeAnimRect(position);
            // The cell rect is shifted up by the ad height because this view is placed at y = ad
            // height.
            destFrame.offsetBy(0, -adSize.height);

            // get current size
            PhotoAdapter.PhotoViewHolder viewHolder = (PhotoAdapter.PhotoViewHolder) pager.findViewHolderForAdapterPosition(position);
            // The start frame is the rect that PhotoView currently displays. A zoomed or panned
            // photo therefore shrinks from where it actually appears.
            ZoomPhotoView zoomView = viewHolder.zoomView;
            PhotoView imageView = zoomView.photoView;
            Rect r = new Rect();
            imageView.getDisplayRect().round(r);
            Frame curFrame = new Frame(r);

            // init transitional image view
            transitionImage = new SizedImageView(context);
            transitionImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            transitionImage.setImageDrawable(imageView.getDrawable());
            transitionImage.setSize(curFrame);
            transitionImage.setPoint(curFrame);
            // The copy stands in while the pager and the grid cell are both hidden, so only one
            // moving image is seen.
            addView(transitionImage);

            // hide pager and grid photo
            pager.setVisibility(View.INVISIBLE);
            view.photoView.setVisibility(View.INVISIBLE);

            // compute animation
            final float l = destFrame.getLeftPosition();
            final float t = destFrame.getTopCoordinate();
            final float w = destFrame.getWidth();
            final float h = destFrame.getHeight();
            // Deltas run from the destination to the current frame. The animator goes from ratio 1
            // to ratio 0, so each frame is dest + delta·ratio. Example: current left 0 and cell
            // left 120 give deltaP.x = -120, so at ratio 0.5, x = 120 - 60 = 60.
            final Point deltaP = new Point(curFrame.getLeftPosition() - l, curFrame.getTopCoordinate() - t);
            final Size2 deltaSize = new Size2(curFrame.getWidth() - w, curFrame.getHeight() - h);

            // create animator
            ValueAnimator animator = new ValueAnimator();
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.setFloatValues(1.0f, 0.0f);
            animator.setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    float ratio = (float) animation.getAnimatedValue();
                    transitionImage.setX(l + deltaP.x * ratio);
                    transitionImage.setY(t + deltaP.y * ratio);
                    // The size is applied through new layout params on every frame, so the view
                    // re-lays out at the interpolated width and height.
                    ViewGroup.LayoutParams params = AndroidUtils.frameParamsFromFloats(
                            w + deltaSize.width * ratio, h + deltaSize.height * ratio);
                    transitionImage.setLayoutParams(params);
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Touch is re-enabled through ScreenLayout, and the grid photo is shown again
                    // before dismissal is reported.
                    ScreenLayout.setTouchable(context, true);
                    PhotoGridItemView view = photoGrid.getItemView(position);
                    view.photoView.setVisibility(View.VISIBLE);
                    if (listener != null) {
                        listener.onDismissed();
                    }
                    // Calls the base removal directly, because calling this class's
                    // removeFromParent would start the exit animation again.
                    PhotoPageView.super.removeFromParent();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();

            // The bars fade out and the background goes from black to transparent over the same
            // 200 ms as the shrink.
            animateChrome(false, 200);
        }
        else {
            ViewPropertyAnimator animator = animate().alpha(0.0f).setInterpolator(new LinearInterpolator()).setDuration(200);
            animator.setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (listener != null) {
                        listener.onDismissed();
                    }
                    // Calls the base class for the same reason as the shrink path.
                    PhotoPageView.super.removeFromParent();
                }
            });
            animator.start();
        }
    }

    public void close() {
        // The receiver is unregistered first, so another NOTI_BACK cannot start a second exit
        // during the animation. setListener must have been called before this runs.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(backReceiver);
        listener.onClose();
        removeFromParent();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Covers detaching without close(). LocalBroadcastManager ignores a receiver that is not
        // registered, so this is harmless after close().
        LocalBroadcastManager.getInstance(context).unregisterReceiver(backReceiver);
    }

    // listeners ------------------------------------------------------------------------------------------------------------

    public interface PageListener {
        /**
         * Called when an exit animation ends, just before the view detaches.
         */
        public void onDismissed();
        /**
         * Called from close() before the exit animation starts.
         */
        public void onClose();
    }

    public void setListener(PageListener listener) {
        this.listener = listener;
    }

    // actions --------------------------------------------------------------------------------------------------------------

    public void deletePhoto() {
        // remove actual files from settings
        try {
            // A failing removal is only logged; the pager and grid are still updated below.
            HJApp.settings.removePhoto(position);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // remove from grid
        if (HJApp.settings.getPhotoCount() == 0) {
            HJApp.settings.clearPhotos();
            this.close();
        }
        else {
            // The pager animates the page out, and itemAnimator then calls syncPosition, which
            // clamps position. Example: deleting index 4 of 5 leaves 4 items, so position can be
            // at most 3.
            adapter.notifyItemRemoved(position);
        }
        // The grid is refreshed at the old index on both paths.
        photoGrid.notifyItemChanged(position);
    }

    public void setNaviVisible(boolean visible) {
        // The early return stops repeated taps or zoom reports from restarting the bar animations.
        if (naviVisible == visible) return;
        naviVisible = visible;
        float alpha = naviVisible ? 1.0f : 0.0f;
        topBar.animate().alpha(alpha).setDuration(200).start();
        bottomBar.animate().alpha(alpha).setDuration(0).start();
        // Hidden bars are also disabled and made unclickable, so a tap on an invisible bar does
        // nothing.
        topBar.setEnabled(naviVisible);
        topBar.setClickable(naviVisible);
        bottomBar.setEnabled(naviVisible);
        bottomBar.setClickable(naviVisible);
    }

    public void savePhoto() {
        // The context must be an HJMain, because its root layout is handed to the permission
        // request. Saving runs only if write permission is granted.
        HJPermission permission = new HJPermission(context, HJPermission.Type.WRITE, ((HJMain) context).rootLayout);
        permission.setListener(new HJPermission.PermissionListener() {
            @Override
            public void onResult(HJPermission.Type type, boolean result) {
                if (result) {
                    saveToGallery();
                }
            }
        });
        permission.request();
    }

    public void animateIn(Drawable drawable, Frame fr, Size2 size) {
        // get new display rect
        Size2 adSize = ScreenLayout.newAdSize(context);
        // The cell frame arrives in grid coordinates and is shifted by the ad height into this
        // view's coordinates; size is the photo's own size, used to find its fitted display size.
        fr.offsetBy(0, -adSize.height);

        float l = fr.getLeftPosition();
        float t = fr.getTopCoordinate();
        float w = fr.getWidth();
        float h = fr.getHeight();

        // init transitional image view
        transitionImage = new SizedImageView(context);
        transitionImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        transitionImage.setImageDrawable(drawable);
        transitionImage.setSize(fr);
        transitionImage.setPoint(fr);
        // Inserting at the top bar's index puts the image above the pager but under both bars, so
        // the bars fade in over it.
        addView(transitionImage, indexOfChild(topBar));

        // compute animation
        Size2 destSize = ImageUtils.getFitSize(size, new Size2(layoutWidth, layoutHeight));
        // The destination is the fitted size centred in this view, matching the pager's FIT_CENTER
        // display. Example: a fitted size of 1080×1440 in a 1080×1600 view gives sl = 0 and st =
        // 80.
        float sl = (layoutWidth - destSize.width) * 0.5f;
        float st = (layoutHeight - destSize.height) * 0.5f;
        final Point deltaP = new Point(sl - l, st - t);
        final Size2 deltaSize = new Size2(destSize.width - fr.getWidth(), destSize.height - fr.getHeight());

        // create animator
        ValueAnimator animator = new ValueAnimator();
        // OvershootInterpolator lets the image pass its final frame slightly before it settles
        // back.
        animator.setInterpolator(new OvershootInterpolator());
        animator.setFloatValues(0.0f, 1.0f);
        animator.setDuration(350);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float ratio = (float) animation.getAnimatedValue();
                transitionImage.setX(l + deltaP.x * ratio);
                transitionImage.setY(t + deltaP.y * ratio);
                transitionImage.setLayoutSize(w + deltaSize.width * ratio, h + deltaSize.height * ratio);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // On finish, touch is restored, the grid scrolls to the item and shows it, and the
                // real pager takes over from the temporary image.
                ScreenLayout.setTouchable(context, true);
                photoGrid.showItemAndScroll(position);
                pager.setAlpha(1.0f);
                removeView(transitionImage);
                transitionImage = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();

        animateChrome(true, 350);
    }

    public void sharePhoto() {
        // get photo name
        String imgName = HJApp.settings.getPhotoName(position);

        // get full path
        String fullPath = HJApp.settings.getPhotoPath(imgName);
        File file = new File(fullPath);
        // Nothing happens if the full-size file is missing.
        if (!file.exists()) return;

        // get uri
        Uri uri = FileProvider.getUriForFile(context, "kr.co.zalreza.hujicam.provider", file);

        // if can use, launch share
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // Gives the receiving app read access to the FileProvider content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("image/jpeg");
            // Launched from HJApp.activity; any failure to start the chooser is only logged.
            HJApp.activity.startActivity(Intent.createChooser(intent, "Choose"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exports the photo, plus the second copy when enabled, using the stored date or the current
     * time if that date cannot be parsed. The "saved" toast below is shown only when the photo
     * itself was exported.
     */
    public void saveToGallery() {
        try {
            // export photo
            JSONObject item = HJApp.settings.getPhotoInfo(position);
            // JSONObject.get throws JSONException when NAME or DATE is missing; the catch below
            // logs it and returns without a toast.
            String imgName = (String) item.get("NAME");
            String fullPath = HJApp.settings.getPhotoPath(imgName);
            String dateString = (String) item.get("DATE");
            Date date = HJApp.settings.parseDate(dateString);
            if (date == null) date = new Date();
            if (!ImageUtils.exportToGallery(context, fullPath, date)) return;

            // export second copy when enabled
            if (HJApp.settings.isPreserveOriginal()) {
                fullPath = HJApp.settings.getCopyPath(imgName);
                // The second copy's export result is ignored, and the toast still shows.
                ImageUtils.exportToGallery(context, fullPath, date);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // show message
        HJToast alert = new HJToast(context, PhotoPageView.this, HJToast.Style.PHOTO_SAVED);
        // Centres the toast within this view.
        float alertX = 0.5f * (layoutWidth - alert.measuredWidth);
        float alertY = 0.5f * (layoutHeight - alert.measuredHeight);
        alert.moveTo(alertX, alertY);
        addView(alert);
    }

    // helpers --------------------------------------------------------------------------------------------------------------

    private void syncPosition() {
        // findFirstVisibleItemPosition returns -1 when nothing is laid out. With at least one
        // photo, the clamp turns that into 0 and also caps the index after a delete shrinks the
        // list.
        position = layoutManager.findFirstVisibleItemPosition();
        position = Math.min(HJApp.settings.getPhotoCount() - 1, Math.max(0, position));
        photoGrid.selectItem(position);
        updateTitle();
    }

    private void updateTitle() {
        // The title comes from settings for the current position, so it has to be refreshed
        // whenever position changes.
        topBar.setTitle(HJApp.settings.getPhotoTitle(position));
    }

    public void animateChrome(boolean visible, long duration) {
        // set colors
        int[] colors = new int[] { Color.TRANSPARENT, Color.BLACK };
        // index serves both as the target alpha (1 or 0) and as the colour index. With visible =
        // true, the bars go to alpha 1 and the background goes from transparent to black; with
        // false, the reverse.
        int index = visible ? 1 : 0;

        // animate chrome
        topBar.animate().alpha(index).setInterpolator(new LinearInterpolator()).setDuration(duration).start();
        bottomBar.animate().alpha(index).setInterpolator(new LinearInterpolator()).setDuration(duration).start();

        // animate background
        ObjectAnimator backgroundAnim = ObjectAnimator.ofObject(this,
                "backgroundColor", new ArgbEvaluator(), colors[1 - index], colors[index]);
        backgroundAnim.setDuration(duration);
        backgroundAnim.setInterpolator(new LinearInterpolator());
        backgroundAnim.start();
    }
}
