/*
 * Grid cell view that holds one square image. The image can be filled two ways: Glide loading a
 * file path into a 100-pixel thumbnail, or an AsyncTask asking the content resolver for a 100×100
 * thumbnail of a URI. setDimmed provides the press feedback AlbumPicker applies on touch-down and
 * clears when the touch ends.
 */
package app.album.picker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;
import android.util.Size;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import app.media.AndroidUtils;

import java.io.File;
import java.io.IOException;

import kr.co.zalreza.hujicam.a_Common.HJApp;
import kr.co.zalreza.hujicam.c_Interface.DraggableFrameLayout;
import kr.co.zalreza.hujicam.c_Interface.SizedImageView;

/**
 * One grid cell: a square image of cellWidth inside a frame. AlbumAdapter sets the frame's
 * padding per column.
 */
public class ThumbnailView extends DraggableFrameLayout {
    public SizedImageView image;
    public Uri uri;

    public ThumbnailView(Context context){
        super(context);

        int size = HJApp.screenLayout.cellWidth;
        setLayoutParams(AndroidUtils.absListParamsFromInts(size, size));
        setBackgroundColor(Color.WHITE);
        setClickable(false);

        image = new SizedImageView(context);
        image.setLayoutSizePx(size, size);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setBackgroundColor(Color.WHITE);
        addView(image);
    }

    public void setDimmed(boolean dimmed, boolean animate) {
        // Dimming is instant even when animated (duration 0), while undimming fades back over 300
        // ms, so a press shows at once and a release eases out.
        float alpha = dimmed ? 0.3f : 1.0f;
        if (animate) {
            int duration = dimmed ? 0 : 300;
            animate().alpha(alpha).setDuration(duration)
                    .start();
        } else {
            setAlpha(alpha);
        }
    }

    /********************************* Load file *********************************/
    @SuppressLint("CheckResult")
    public void setThumbnailPath(String path) {
        // Uses the same request options as AlbumAdapter.getView, but always loads from a file
        // path, whatever the API level.
        RequestOptions options = new RequestOptions();
        options.diskCacheStrategy(DiskCacheStrategy.ALL);
        options.skipMemoryCache(false);
        options.centerCrop();
        options.clone();
        options.override(100);
        options.dontAnimate();

        RequestManager glide = Glide.with(context);
        glide.setDefaultRequestOptions(options);
        glide.load(new File(path))
                .into(image);
    }

    /********************************* Load thumbnail *********************************/
    public ThumbnailLoadTask loadTask;

    public void setUri(Uri uri){
        // Clears the old bitmap and cancels any running load before starting a new one, so a
        // reused cell does not keep showing the previous image.
        image.setImageBitmap(null);

        this.uri = uri;
        if(loadTask!=null){
            loadTask.cancelLoad();
            loadTask = null;
        }
        loadTask = new ThumbnailLoadTask(this);
        loadTask.execute();
    }

    @SuppressLint("StaticFieldLeak")
    public class ThumbnailLoadTask extends AsyncTask<Void, Void, Bitmap> {
        private Uri thumbUri;
        private ThumbnailView thumbView;
        private CancellationSignal cancelSignal;

        public ThumbnailLoadTask(ThumbnailView thumbView) {
            this.thumbView = thumbView;
            // Captures the view's uri at creation; onPostExecute compares it with the view's uri
            // at that moment.
            this.thumbUri = thumbView.uri;

            cancelSignal = new CancellationSignal();
            cancelSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
                @Override
                public void onCancel() {

                }
            });
        }

        public void cancelLoad(){
            // Cancelling the signal lets an in-progress loadThumbnail stop, and onPostExecute also
            // checks the signal, so a cancelled task never sets an image.
            if(cancelSignal != null && !cancelSignal.isCanceled()) {
                cancelSignal.cancel();
            }
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                Size size = new Size(100, 100);

                // ContentResolver.loadThumbnail exists only from API 29, so on earlier versions
                // this returns null and the image stays empty.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    return ThumbnailView.this.context.getContentResolver().loadThumbnail(thumbUri, size, cancelSignal);

                }

            } catch (IOException | OperationCanceledException e) {
                // A load cancelled by a newer setUri ends here too, with no bitmap.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // No bitmap, a cancelled signal, or a view whose uri has changed since the task was
            // created each leave the image untouched.
            if (bitmap == null) {
                return;
            }

            if (cancelSignal != null && cancelSignal.isCanceled()) {
                return;
            }

            // Set a bitmap to image view
            if (thumbUri.equals(thumbView.uri)) {
                thumbView.image.setImageBitmap(bitmap);
            }
        }
    }
}
