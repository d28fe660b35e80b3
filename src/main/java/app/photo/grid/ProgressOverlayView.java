/*
 * Shows a full-size dimmed overlay with a spinning icon while work runs. When animateReveal is
 * called, it crossfades the spinner into a white ring, draws a check mark stroke by stroke, and
 * then either reveals a PhotosButton or fades itself out. The animating flag is true from
 * construction until the check mark finishes; while it is true, taps do not dismiss the overlay.
 * fadeOut is the exit path, and it calls the DismissListener once the alpha reaches 0.
 */
package app.photo.grid;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import app.media.AndroidUtils;
import app.media.ImageUtils;
import app.media.Point;
import app.media.Size2;

import kr.co.zalreza.hujicam.a_Common.ScreenLayout;
import kr.co.zalreza.hujicam.c_Interface.DraggableFrameLayout;
import kr.co.zalreza.hujicam.c_Interface.HJLayout;
import kr.co.zalreza.hujicam.c_Interface.PhotosButton;
import kr.co.zalreza.hujicam.c_Interface.SizedImageView;

public class ProgressOverlayView extends DraggableFrameLayout {
    public interface DismissListener{
        public void onDismissed();
    }

    /**
     * May stay null; fadeOut checks for null before calling it.
     */
    DismissListener listener;
    /**
     * Cleared once by CheckmarkView when drawing completes. It gates tap dismissal and makes
     * onCheckmarkFinished run a single time.
     */
    boolean animating;
    /**
     * Five percent of the layout width, shared by the ring border and the check stroke: a width of
     * 400 gives 20 px.
     */
    int strokeWidth;
    SizedImageView spinnerView;
    SizedImageView ringView;
    CheckmarkView checkmarkView;
    PhotosButton photosButton;

    public ProgressOverlayView(Context context, Size2 size, HJLayout appLayout){
        super(context);

        this.setSize(size);
        // An alpha of 153 out of 255 dims what lies beneath to about 40 percent brightness.
        this.setBackgroundColor(Color.argb(153, 0, 0, 0));
        this.setOnTouchListener(touchListener);
        this.setClickable(true);
        animating = true;

        strokeWidth = (int)(appLayout.width * 0.05f);

        spinnerView = new SizedImageView(this.context);
        spinnerView.setLayout(appLayout);
        spinnerView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        spinnerView.setImageBitmap(ImageUtils.loadDrawableBitmap(getResources(), "icon_loading"));
        this.addView(spinnerView);

        ringView = new SizedImageView(this.context);
        // The ring copies the spinner's size and position. A corner radius of half the width makes
        // it a circle, and it starts invisible until the reveal.
        ringView.setLayoutParams(AndroidUtils.frameParamsFromInts(spinnerView.layoutWidth, spinnerView.layoutHeight));
        ringView.setX(spinnerView.getX());
        ringView.setY(spinnerView.getY());
        GradientDrawable border = new GradientDrawable();
        border.setCornerRadius(spinnerView.layoutWidth * 0.5f);
        border.setStroke(strokeWidth, Color.WHITE);
        ringView.setBackground(border);
        ringView.setAlpha(0.0f);
        this.addView(ringView);

        // Turns once every 1.5 s at constant speed until animateReveal clears it. The pivot is in
        // the spinner's own coordinates, so it turns about its centre.
        RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f,
                spinnerView.layoutWidth * 0.5f, spinnerView.layoutHeight * 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(1500);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);

        spinnerView.startAnimation(rotateAnimation);

        // The whole overlay fades in over 300 ms.
        this.setAlpha(0.0f);
        this.animate().alpha(1.0f).setDuration(300).start();
    }

    @Override
    public boolean onTap(View v, MotionEvent e) {
        // Taps are ignored until the check mark has finished; after that, the overlay fades out at
        // once.
        if (!animating)
            fadeOut(0);
        return true;
    }

    @Override
    public boolean onTouchUpOutside(View v, MotionEvent e) {
        // Works like onTap, but returns false.
        if (!animating)
            fadeOut(0);
        return false;
    }

    public void animateReveal(final boolean withPhotosButton){
        // A 300 ms linear crossfade from spinner to ring. When it ends, the rotation stops and a
        // check mark is placed over the spinner's area.
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setDuration(300);
        valueAnimator.setFloatValues(0, 1);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation){
                float value = (Float)animation.getAnimatedValue();
                spinnerView.setAlpha(1.0f - value);
                ringView.setAlpha(value);
            }
        });
        valueAnimator.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                spinnerView.clearAnimation();

                checkmarkView = new CheckmarkView(context, spinnerView.layoutWidth, spinnerView.layoutHeight);
                checkmarkView.setX(spinnerView.getX());
                checkmarkView.setY(spinnerView.getY());
                addView(checkmarkView);

                if (withPhotosButton){
                    float barHeight = ScreenLayout.getBarHeight(context);
                    // The button is a square of 1.25 times the bar height, centred on the overlay
                    // and then moved half its height lower. onCheckmarkFinished targets half its
                    // height higher, which is the centre. For example, overlay height 800 and
                    // button 60 give buttonY 370, a placement at 400, and a target of 370.
                    Size2 buttonSize = new Size2(1.25f * barHeight);
                    int buttonX = (int)(layoutWidth * 0.5f - buttonSize.width * 0.5f);
                    int buttonY = (int)(layoutHeight * 0.5f - buttonSize.height * 0.5f);

                    photosButton = new PhotosButton(context, buttonSize);
                    photosButton.setPosition(buttonX, buttonY + buttonSize.height * 0.5f);
                    photosButton.setListener(photosClickListener);
                    // Hidden until onCheckmarkFinished calls fadeIn.
                    photosButton.setAlpha(0.0f);
                    addView(photosButton);
                }
                // photosButton is set before drawing starts, because onCheckmarkFinished picks
                // its branch by whether it is null.
                checkmarkView.startDrawing();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.start();
    }

    /**
     * Pressing the photos button dismisses the overlay with no delay.
     */
    PhotosButton.OnPhotosClickListener photosClickListener = new PhotosButton.OnPhotosClickListener() {
        @Override
        public void onPhotosClick() {
            fadeOut(0);
        }
    };

    /**
     * Draws a growing prefix of a fixed check path. The length drawn is proportional to the
     * wall-clock time since startDrawing, and the view re-invalidates every 1000 / 60 = 16 ms
     * until 150 ms have passed.
     */
    class CheckmarkView extends DraggableFrameLayout {
        long durationMs = 150;
        long startTime;
        int frameRate = 60;
        PathMeasure pathMeasure;
        float pathLength;
        Path checkPath;
        Paint strokePaint;

        public CheckmarkView(Context context, int width, int height){
            super(context);

            setLayoutParams(AndroidUtils.frameParamsFromInts(width, height));
            setBackgroundColor(Color.TRANSPARENT);

            // The 25 percent inset on each side keeps the check within the middle half of the
            // view.
            float inset = layoutWidth * 0.25f;
            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
            strokePaint.setStrokeCap(Paint.Cap.ROUND);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(Color.WHITE);
            strokePaint.setStrokeWidth(strokeWidth);

            RectF checkRect = new RectF(0, 0, layoutWidth, layoutHeight);
            checkRect.inset(inset, inset);
            float left = checkRect.left, top = checkRect.top;
            float cx = checkRect.centerX();
            float cy = checkRect.centerY();
            float right = checkRect.right;
            // Check mark points: start, bottom vertex, top-right end
            float x1 = left + (cx - left) * 0.5f;
            float y1 = top + (cx - left) * 0.5f + (cx - left) * 0.5f;
            float x2 = cx;
            float y2 = cy + (cx - left) * 0.5f;
            float x3 = right;
            float y3 = top + (cx - left) * 0.5f;
            // Shifts all three x values so the path's horizontal span is centred. With a width of
            // 200: the rect spans 50 to 150, cx is 100, x1 is 75 and x3 is 150, so extra = 50 +
            // 37.5 - 100 = -12.5. The span then runs from 62.5 to 137.5, which is centred on 100.
            float extra = left + (x3 - x1) / 2 - cx;
            x1 += extra;
            x2 += extra;
            x3 += extra;

            checkPath = new Path();
            checkPath.moveTo(x1, y1);
            checkPath.lineTo(x2, y2);
            checkPath.lineTo(x3, y3);
            // The length is measured once here; forceClosed false means no closing segment back to
            // the start is counted.
            pathMeasure = new PathMeasure(checkPath, false);
            pathLength = pathMeasure.getLength();

        }

        @Override
        protected void onDraw(Canvas canvas) {
            // A startTime of 0 means startDrawing has not run, so nothing is drawn yet.
            if (startTime == 0)
                return;

            long elapsedTime = System.currentTimeMillis() - startTime;
            // pct can go past 1 on the last frame; getSegment clamps the distance to the path
            // length, so the full check is drawn.
            float pct = elapsedTime / (float)durationMs;
            float distance = pct * pathLength;

            // A fresh path each frame receives the segment, which starts with a moveTo so it is
            // drawn from the first point.
            Path dst = new Path();
            pathMeasure.getSegment(0, distance, dst, true);
            canvas.drawPath(dst, strokePaint);

            if (elapsedTime < durationMs){
                long frameDuration = 1000 / frameRate;
                postInvalidateDelayed(frameDuration);
            } else {
                // Checking animating keeps onCheckmarkFinished from running again on later redraws
                // after completion.
                if (animating){
                    animating = false;
                    onCheckmarkFinished();
                }
            }
        }

        public void startDrawing(){
            startTime = System.currentTimeMillis();
            // Schedules the first onDraw; each frame after that schedules the next one itself.
            postInvalidate();
        }
    }

    /**
     * With a button, the check and ring fade over 500 ms while the button slides to the centre,
     * and the overlay stays until tapped. Without a button, the overlay fades out after a 300 ms
     * delay.
     */
    public void onCheckmarkFinished(){
        if (photosButton != null){
            Point targetPos = new Point(photosButton.getX(), photosButton.getY() - photosButton.layoutHeight * 0.5f);
            checkmarkView.animate().alpha(0.0f).setDuration(500).start();
            ringView.animate().alpha(0.0f).setDuration(500).start();
            photosButton.fadeIn(targetPos);
        } else
            fadeOut(300);
    }

    public void fadeOut(long startDelay){
        // Fades over 300 ms after startDelay, and the listener is notified only when the fade
        // ends.
        this.animate().alpha(0.0f).setDuration(300).setStartDelay(startDelay).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (listener != null)
                    listener.onDismissed();
            }
        }).start();
    }

    public void setListener(DismissListener listener) {
        this.listener = listener;
    }
}
