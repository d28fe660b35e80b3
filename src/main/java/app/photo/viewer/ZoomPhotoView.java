/*
 * Renders one page of the pager: a PhotoView filling the preview area below the ad space. A double
 * tap steps the zoom up to medium scale (2.5), then to maximum (4.0), then back to minimum. Single
 * taps and zoom changes go to the TapListener that the adapter sets, which the page view uses to
 * toggle or hide its bars.
 */
package app.photo.viewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.github.chrisbanes.photoview.OnScaleChangedListener;
import com.github.chrisbanes.photoview.PhotoView;

import app.media.AndroidUtils;
import app.media.Frame;
import app.media.Size2;

import kr.co.zalreza.hujicam.a_Common.ScreenLayout;
import kr.co.zalreza.hujicam.c_Interface.DraggableFrameLayout;

public class ZoomPhotoView extends DraggableFrameLayout {

    public PhotoView photoView;

    TapListener listener;

    // init -----------------------------------------------------------------------------------------------------------------

    @SuppressLint("ClickableViewAccessibility")
    public ZoomPhotoView(Context context) {
        super(context);

        // init geometry
        Size2 prvSize = ScreenLayout.newPreviewSize();
        Size2 adSize = ScreenLayout.newAdSize(context);
        // The height leaves out the ad area, matching the page view, which is placed below it.
        Frame fr = new Frame(prvSize.width, prvSize.height - adSize.height);
        setLayoutParams(AndroidUtils.absListParamsFromRect(fr));
        setBackgroundColor(Color.TRANSPARENT);
        setClickable(false);

        // create photo view
        photoView = new PhotoView(context);
        photoView.setLayoutParams(AndroidUtils.frameParamsFromRect(fr));
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        photoView.setOnScaleChangeListener(scaleChangeListener);
        photoView.setOnDoubleTapListener(tapListener);
        // These are the scales the double-tap steps use; the minimum is left at PhotoView's own
        // value.
        photoView.setMediumScale(2.5f);
        photoView.setMaximumScale(4.0f);
        photoView.setX(0);
        photoView.setY(0);
        addView(photoView);
    }

    // listener -------------------------------------------------------------------------------------------------------------

    GestureDetector.OnDoubleTapListener tapListener = new GestureDetector.OnDoubleTapListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            // The listener must already be set, as the adapter does when it creates each page.
            listener.onSingleTap();
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            float scale = photoView.getScale();
            float x = event.getX();
            float y = event.getY();

            // Zoom in
            if (scale < photoView.getMediumScale()) {
                photoView.setScale(photoView.getMediumScale(), x, y, true);
            } else if (scale >= photoView.getMediumScale() && scale < photoView.getMaximumScale()) {
                photoView.setScale(photoView.getMaximumScale(), x, y, true);
            }
            // Zoom out
            else {
                photoView.setScale(photoView.getMinimumScale(), x, y, true);
                // Zooming out returns before onZoomChanged, so the bars are not hidden then.
                return false;
            }
            listener.onZoomChanged();
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent event) {
            // Returning true consumes the down, move and up events of the double tap.
            return true;
        }
    };

    OnScaleChangedListener scaleChangeListener = new OnScaleChangedListener() {
        @Override
        public void onScaleChange(float scaleFactor, float focusX, float focusY) {
            RectF r = photoView.getDisplayRect();
            float barHeight = ScreenLayout.getBarHeight(context);
            // A zoom change is reported only when the scaled photo reaches into a bar band: its
            // top is above barHeight, or its bottom is below layoutHeight - barHeight.
            if (r.top < barHeight || r.bottom > layoutHeight - barHeight) {
                listener.onZoomChanged();
            }
        }
    };

    // listener -------------------------------------------------------------------------------------------------------------

    public interface TapListener {
        public void onSingleTap();
        public void onZoomChanged();
    }

    public void setListener(TapListener listener) {
        this.listener = listener;
    }
}
