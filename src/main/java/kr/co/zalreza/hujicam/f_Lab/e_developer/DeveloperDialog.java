/*
 * Builds the developer overlay in three layers: a hidden Photos button, a hidden film graphic with
 * title and counter text, and a visible white settings panel. The panel holds an HJDeveloperAdaper
 * list and a close bar. Begin fades the panel out, then loops through a fixed chain:
 * processNextPhoto starts one ImageFilterTask on the head of photoPaths. The task decodes the
 * photo in the background, then filters and saves it on the main thread. It then calls
 * onPhotoDone, which removes that head and calls processNextPhoto again. The background and
 * main-thread halves pass the image size and EXIF data through static HJApp fields, so exactly one
 * task may run at a time. Settings changes from list rows are written straight to HJApp.settings,
 * which the save step reads.
 */
package kr.co.zalreza.hujicam.f_Lab.e_developer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Objects;

import app.media.AndroidUtils;
import app.media.ImageUtils;
import app.media.Size2;

import kr.co.zalreza.hujicam.a_Common.HJApp;
import kr.co.zalreza.hujicam.a_Common.ScreenLayout;
import kr.co.zalreza.hujicam.c_Interface.AutoFitTextView;
import kr.co.zalreza.hujicam.c_Interface.DraggableFrameLayout;
import kr.co.zalreza.hujicam.c_Interface.HJNaviBar;
import kr.co.zalreza.hujicam.c_Interface.PhotosButton;
import kr.co.zalreza.hujicam.c_Interface.SizedImageView;
import kr.co.zalreza.hujicam.c_Interface.ToggleSwitch;

/**
 * Full-screen dimmed overlay. It first shows a settings panel. After Begin it fades the panel out
 * and processes photoPaths one photo at a time, showing done/total on a film graphic. It then
 * either dismisses or leaves photosButton showing as the way out.
 */
public class DeveloperDialog extends DraggableFrameLayout {

    public interface DismissListener {
        void onDismiss();
    }

    HJNaviBar navBar;
    DraggableFrameLayout panel;
    ListView list;
    HJDeveloperAdaper adapter;
    PhotosButton photosButton;
    DraggableFrameLayout container;
    DismissListener dismissListener;
    SizedImageView filmIcon;
    AutoFitTextView titleText, countText;
    /**
     * This is the caller's own list, not a copy. It is emptied from the front as each photo
     * finishes.
     */
    ArrayList<String> photoPaths;
    /**
     * total is fixed at construction. Each finished path adds one to either done (saved) or
     * skipped (missing or failed to decode). The counter shows only done.
     */
    int total, done, skipped;

    /**
     * Backdrop taps close the dialog only once photosButton is visible, meaning an auto-save run
     * ended with at least one saved photo. Before that, taps here do nothing.
     */
    @Override
    public boolean onTap(View v, MotionEvent downEvent) {
        if (photosButton.getVisibility() == VISIBLE) {
            dismiss();
        }
        return false;
    }

    /**
     * Follows the same rule as onTap: the overlay closes only while photosButton is visible. Both
     * paths return false.
     */
    @Override
    public boolean onTouchUpOutside(View v, MotionEvent event) {
        // dismiss dialog
        if (photosButton.getVisibility() == VISIBLE) {
            dismiss();
        }
        return false;
    }

    @SuppressLint("StaticFieldLeak")
    public class ImageFilterTask extends AsyncTask<String, Void, byte[]> {
        @Override
        protected byte[] doInBackground(String... args) {

            try {
                Bitmap original = null;

                if (AndroidUtils.isScopedStorageEnabled()) {
                    String path = args[0];
                    if (!ImageUtils.imageExists(context, path)) {
                        return null;
                    }
                    // With scoped storage the path string is appended to the external images
                    // content URI, not opened as a file.
                    Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, path);
                    InputStream stream = context.getApplicationContext().getContentResolver().openInputStream(uri);
                    // This must run before the bitmap load, which reads HJApp.photoExif.rotation.
                    HJApp.photoExif.setStream(stream);
                    // The stream is only for reading EXIF data. loadBitmapFromUri opens the URI
                    // again itself.
                    stream.close();
                    original = ImageUtils.loadBitmapFromUri(context, uri, HJApp.photoExif.rotation);
                } else {
                    String path = args[0];
                    if (path == null) {
                        return null;
                    }

                    if (!new File(path).exists()) {
                        return null;
                    }
                    // As above, photoExif must get the path before decodeNormalized reads its
                    // rotation.
                    HJApp.photoExif.setPath(path);
                    original = ImageUtils.decodeNormalized(path, HJApp.photoExif.rotation);
                }

                // These static fields are written here on the background thread and read in
                // onPostExecute. That is why the next task must not start until onPhotoDone runs.
                HJApp.imageWidth = original.getWidth();
                HJApp.imageHeight = original.getHeight();
                HJApp.photoExif.setSize(HJApp.imageWidth, HJApp.imageHeight);

                // The buffer holds every pixel byte of the bitmap. For example, a 4000×3000 image
                // at 4 bytes per pixel needs 48,000,000 bytes.
                ByteBuffer buff = ByteBuffer.allocate(original.getByteCount());
                original.copyPixelsToBuffer(buff);
                byte[] imageData = buff.array();

                // The bitmap can be recycled once its pixels are copied, because imageData is the
                // buffer's own heap array.
                original.recycle();

                return imageData;

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

        }

        @Override
        protected void onPostExecute(byte[] imageData) {
            super.onPostExecute(imageData);

            // A missing or undecodable photo still moves the queue forward.
            if (imageData == null) {
                onPhotoDone(false);
                return;
            }

            HJApp app = (HJApp) context.getApplicationContext();
            // Filtering runs on the main thread, using the raw pixels and the size stored by
            // doInBackground.
            byte[] filtered = app.filterImportedPhoto(imageData, HJApp.imageWidth, HJApp.imageHeight);
            boolean autoSave = HJApp.settings.isDevAutoSave();
            boolean saveInApp = HJApp.settings.isDevSaveInApp();

            String fileName = ImageUtils.uniqueFileName(
                    HJApp.settings.getPhotoDirPath(),
                    HJApp.photoExif.date
            );
            String photoPath = HJApp.settings.getPhotoPath(fileName);
            // saveBufferAsJpeg returns the saved bitmap. It is used for the thumbnail and then
            // recycled.
            Bitmap bitmap = ImageUtils.saveBufferAsJpeg(filtered, HJApp.imageWidth, HJApp.imageHeight, photoPath);
            HJApp.photoExif.setOutputPath(photoPath);

            // save thumbnail image
            Size2 imageSize = new Size2(HJApp.imageWidth, HJApp.imageHeight);
            Size2 cellSize = new Size2(HJApp.screenLayout.cellWidth);
            // The thumbnail keeps the image's aspect ratio and fits inside one grid cell.
            Bitmap thumbnail = ImageUtils.scaleBitmap(bitmap, ImageUtils.getFitSize(imageSize, cellSize));
            String thumbnailPath = HJApp.settings.getThumbnailPath(fileName);
            ImageUtils.saveJpeg(thumbnail, thumbnailPath);

            bitmap.recycle();

            // Auto-save off: the photo is kept in the app only. Auto-save on with save-in-app: it
            // goes to the gallery and the app. Auto-save on without save-in-app: it goes to the
            // gallery only, and the local files are deleted after a successful export.
            if (autoSave) {
                boolean exported = ImageUtils.exportToGallery(app, photoPath, HJApp.photoExif.date);
                // If the export fails, the else branch keeps the local files and registers the
                // photo, even with save-in-app off.
                if(!saveInApp && exported) {
                    AndroidUtils.deleteFile(photoPath);
                    AndroidUtils.deleteFile(thumbnailPath);
                } else {
                    HJApp.settings.addPhoto(fileName, HJApp.imageWidth, HJApp.imageHeight, HJApp.photoExif.date, HJApp.settings.getDevDateMode());
                }
            } else {
                HJApp.settings.addPhoto(fileName, HJApp.imageWidth, HJApp.imageHeight, HJApp.photoExif.date, HJApp.settings.getDevDateMode());
            }

            // The photo counts as saved once the JPEG is written, whether or not the gallery
            // export worked.
            onPhotoDone(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    public DeveloperDialog(Context context, ArrayList<String> photoPaths) {
        super(context);

        Size2 previewSize = ScreenLayout.newPreviewSize();

        // The backdrop is black at alpha 190 of 255, so the screen behind stays partly visible.
        setBackgroundColor(Color.argb(190, 0, 0, 0));
        // The backdrop's own touch listener sends taps to onTap and onTouchUpOutside.
        setOnTouchListener(touchListener);
        setSize(previewSize);
        setClickable(true);

        this.photoPaths = photoPaths;
        this.total = photoPaths.size();
        this.done = 0;
        this.skipped = 0;

        int barHeight = ScreenLayout.getBarHeight(context);

        // The Photos button is a square of 1.25 bar heights, centred on the overlay.
        Size2 buttonSize = new Size2(1.25f * barHeight);
        int buttonX = (int) (0.5f * layoutWidth - 0.5f * buttonSize.width);
        int buttonY = (int) (0.5f * layoutHeight - 0.5f * buttonSize.height);
        photosButton = new PhotosButton(context, buttonSize);
        photosButton.setPositionPx(buttonX, buttonY);
        photosButton.setListener(closeListener);
        // Both the visibility and the alpha are reset here. processNextPhoto sets both back before
        // showing the button.
        photosButton.setVisibility(INVISIBLE);
        photosButton.setAlpha(0);
        addView(photosButton);

        container = new DraggableFrameLayout(context);
        container.setLayout(HJApp.screenLayout.centeredDialogLayout);
        // The film graphic and its texts stay hidden until beginDeveloping.
        container.setVisibility(INVISIBLE);
        addView(container);

        filmIcon = new SizedImageView(context);
        filmIcon.setSize(ViewGroup.LayoutParams.MATCH_PARENT);
        filmIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        filmIcon.setImageBitmap(ImageUtils.loadDrawableBitmap(getResources(), "film"));
        container.addView(filmIcon);

        // These fractions place the text boxes inside the film graphic. For example, a 1000×1000
        // container gives fX 60, fY 673, and boxes of 640×120 with diff 9.6.
        int fX = (int) (container.layoutWidth * 0.06);
        int fY = (int) (container.layoutHeight * 0.673);
        float width = (float) (container.layoutWidth * 0.64);
        float height = (float) (container.layoutHeight * 0.12);
        float diff = 0.08f * height;

        // add title view
        titleText = new AutoFitTextView(context);
        // The text size is 15% of the box width, which is 96 px for a 640 px box.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.15f * width);
        titleText.setTypeface(ScreenLayout.getBlackFont(context));
        titleText.setBackgroundColor(Color.TRANSPARENT);
        titleText.setGravity(Gravity.CENTER);
        titleText.setTextColor(Color.WHITE);
        titleText.applySize(width, height);
        titleText.setText("Developing");
        titleText.moveTo(fX, fY + diff);
        container.addView(titleText);

        // add count view
        countText = new AutoFitTextView(context);
        countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.15f * width);
        countText.setTypeface(ScreenLayout.getBlackFont(context));
        countText.setBackgroundColor(Color.TRANSPARENT);
        countText.setGravity(Gravity.CENTER);
        countText.setTextColor(Color.WHITE);
        countText.applySize(width, height);
        // The count box starts height − diff below fY and the title box starts diff below it, so
        // the two boxes sit 2 × diff closer than stacked.
        countText.moveTo(fX, fY + height - diff);
        container.addView(countText);

        // setup the Main List
        float margin = 0.5f * barHeight;

        // The panel is at most 330 dp wide and never wider than the preview.
        float panelWidth = Math.min(AndroidUtils.dpToPx(context, 330), previewSize.width);
        // This adds up to 7.5 bar heights. For example, a 120 px bar gives a 900 px tall panel.
        float panelHeight = 4 * barHeight + margin + 2 * barHeight + barHeight;

        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(0.03f * panelWidth);
        drawable.setColor(Color.WHITE);

        panel = new DraggableFrameLayout(context);
        panel.setLayoutSize(panelWidth, panelHeight);
        // The panel is centred on the overlay.
        panel.setPosition((layoutWidth - panelWidth) * 0.5f, (layoutHeight - panelHeight) * 0.5f);
        panel.setBackground(drawable);
        addView(panel);

        list = new ListView(context);
        list.setLayoutParams(AndroidUtils.frameParamsFromFloats(panelWidth, panelHeight));
        // The top padding of one bar plus the margin keeps the first row clear of the one-bar-high
        // navBar, which is added above the list at the panel's top.
        list.setPadding(0, (int) (barHeight + margin), 0, 0);
        list.setSoundEffectsEnabled(false);
        list.setEnabled(false);

        // The rows come from HJDeveloperAdaper, which is given this dialog, the list and the panel
        // size.
        adapter = new HJDeveloperAdaper(context, this, list, new Size2(panelWidth, panelHeight));
        list.setAdapter(adapter);

        panel.addView(list);

        // setup navibar
        navBar = new HJNaviBar(context);

        navBar.setBackgroundColor(Color.TRANSPARENT);
        navBar.getLeftLayout().setBackgroundColor(Color.TRANSPARENT);
        navBar.setLeftIcon(HJNaviBar.Style.CLOSE_DARK);
        // Tapping the close icon reaches naviListener, which calls dismiss.
        navBar.setListener(naviListener);

        navBar.setLayoutSize(panelWidth, ScreenLayout.getBarHeight(context));

        panel.addView(navBar);

        // set counter text
        updateCounter();


        // The receiver registered here is unregistered in dismiss.
        LocalBroadcastManager.getInstance(context).registerReceiver(
            notiReceiver,
            new IntentFilter("NOTI_BACK")
        );
    }

    private void updateCounter() {
        // For example, 3 saved photos out of 10 paths shows "3/10", whatever the number skipped.
        countText.setText(done+"/"+total);
    }

    /**
     * The film graphic appears at once. The first photo starts only when the 300 ms panel fade
     * ends.
     */
    public void beginDeveloping() {
        container.setVisibility(VISIBLE);
        panel.animate()
             .alpha(0)
             .setDuration(300)
             .setListener(new AnimatorListenerAdapter() {
                @Override
                 public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    processNextPhoto();
                }
             })
             .start();
    }

    /**
     * The listener is notified and the receiver removed before the fade starts. Touches stay
     * disabled during the 300 ms fade and are turned back on just before the view removes itself
     * from its parent.
     */
    public void dismiss() {
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        LocalBroadcastManager.getInstance(context).unregisterReceiver(notiReceiver);

        ScreenLayout.setTouchable(context, false);

        animate()
                .alpha(0)
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        ScreenLayout.setTouchable(context, true);

                        removeFromParent();
                    }
                })
                .start();
    }

    public void onPhotoDone(boolean saved) {
        if (saved) {
            // When the light setting is on, each saved photo calls pickRandomEffect(false) before
            // the next photo is filtered.
            if (HJApp.settings.isDevLight()) {
                HJApp.settings.pickRandomEffect(false);
            }
            done++;
        } else {
            skipped++;
        }
        // The size check means a call made after the list is empty does not throw.
        if (photoPaths.size() > 0) {
            photoPaths.remove(0);
        }

        processNextPhoto();
    }

    public void processNextPhoto() {
        // The counter is refreshed on every step, so it reflects the photo that just finished.
        updateCounter();

        if (photoPaths.size() == 0) {

            // NOTI_ADD_PHOTO is sent once, after the last path, whether or not the dialog stays
            // open.
            Intent intent = new Intent("NOTI_ADD_PHOTO");
            LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);

            // The dialog stays open only when auto-save exported at least one photo. It then hides
            // the film and panel and waits for a tap on photosButton or the backdrop.
            if (HJApp.settings.isDevAutoSave() && done > 0) {

                // The button appears at full alpha at once, while only the film graphic fades out.
                photosButton.setAlpha(1);
                photosButton.setVisibility(VISIBLE);

                container.animate()
                         .alpha(0)
                         .setDuration(300)
                         .setListener(new AnimatorListenerAdapter() {
                            @Override
                             public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                container.setVisibility(INVISIBLE);
                                panel.setVisibility(INVISIBLE);
                            }
                         })
                         .start();

            } else {
                // The dialog closes straight away when auto-save is off or no photo was saved.
                dismiss();
            }

        } else {
            // One task is started on the head of the list. The next task starts only from
            // onPhotoDone.
            new ImageFilterTask().execute(photoPaths.get(0));
        }
    }

    public void setListener(DismissListener newDismissListener) {
        dismissListener = newDismissListener;
    }

    /**
     * The bar's item code is compared with the close icon's code. Any other item does nothing.
     */
    HJNaviBar.OnItemClickListener naviListener = new HJNaviBar.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            if (position == HJNaviBar.Style.CLOSE_DARK.getCode()) {
                dismiss();
            }
        }
    };

    OptionRow.SelectListener dateModeListener = new OptionRow.SelectListener() {
        @Override
        public void onSelect(int position) {
            // The chosen option index is stored as the date mode, which addPhoto receives for each
            // saved photo.
            HJApp.settings.setDevDateMode(position);
        }
    };

    public ToggleSwitch.ToggleListener switchListener = new ToggleSwitch.ToggleListener() {
        @Override
        public void onToggle(ToggleSwitch toggle, boolean on) {
            // Toggles are told apart by their itemId field, compared with the Item values.
            if (toggle.itemId == HJDeveloperAdaper.Item.LIGHT.getValue()) {
                HJApp.settings.setDevLight(on);

            } else if (toggle.itemId == HJDeveloperAdaper.Item.AUTO_SAVE.getValue()) {
                HJApp.settings.setDevAutoSave(on);

                // Save-in-app is enabled only while auto-save is on. The row is updated only if
                // getRowView returns it.
                ToggleRow row = (ToggleRow) adapter.getRowView(list, HJDeveloperAdaper.Item.SAVE_IN_APP.getValue());
                if (row != null) {
                    row.setEnabled(on);
                }

            } else if (toggle.itemId == HJDeveloperAdaper.Item.SAVE_IN_APP.getValue()) {
                HJApp.settings.setDevSaveInApp(on);
            }
        }
    };

    /**
     * The id that BeginButton passes in is ignored, since any tap starts the run.
     */
    BeginButton.ClickListener pressListener = new BeginButton.ClickListener() {
        @Override
        public void onClick(int position) {
            beginDeveloping();
        }
    };

    /**
     * Tapping the Photos button closes the overlay, just as a backdrop tap does.
     */
    PhotosButton.OnPhotosClickListener closeListener = new PhotosButton.OnPhotosClickListener() {
        @Override
        public void onPhotosClick() {
            dismiss();
        }
    };

    private BroadcastReceiver notiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Objects.equals(intent.getAction(), "NOTI_BACK")) {

            }
        }
    };

}
