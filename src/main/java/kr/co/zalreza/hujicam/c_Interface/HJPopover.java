/*
 * Shows a speech-bubble popover over the preview area: a transparent layer the size of the preview
 * that draws a filled rounded rectangle with a small arrow pointing at a given point, with a
 * centered message on top. SETTING places the bubble below the point with the arrow on top; INAPP
 * places it above with the arrow underneath. The bubble fades in, touch is re-enabled a second
 * after the fade-in ends, and a tap outside the bubble fades it out, tells the listener which
 * style closed, and removes the view.
 */
package kr.co.zalreza.hujicam.c_Interface;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import app.media.AndroidUtils;
import app.media.Frame;
import app.media.Point;
import app.media.Size2;
import kr.co.zalreza.hujicam.R;
import kr.co.zalreza.hujicam.a_Common.ScreenLayout;

public class HJPopover extends DraggableFrameLayout {

    public enum Style { SETTING, INAPP }
    Style style;

    public interface DismissListener {
        void onDismissed(Style style);
    }
    DismissListener listener;

    /**
     * The bubble rectangle in this view's coordinates; the path is built from it, and onTap uses
     * it to tell taps inside from taps outside.
     */
    Frame bubbleShape;
    AutoFitTextView messageView;
    Paint paint;
    Path path;

    /********************************
     * Constructor
     ********************************/
    public HJPopover(Context context, Point point, Style popoverStyle) {
        super(context);

        Size2 previewSize = ScreenLayout.newPreviewSize();
        setSize(previewSize);
        setBackgroundColor(Color.TRANSPARENT);

        setOnTouchListener(touchListener);
        setClickable(true);

        style = popoverStyle;

        boolean isAddedBottom = true;
        String msg = null;
        if (popoverStyle == Style.SETTING) {
            msg = AndroidUtils.getStringSafe(this.context, R.string.popover_setting_message);
            isAddedBottom = true;

        } else if (popoverStyle == Style.INAPP) {
            msg = AndroidUtils.getStringSafe(this.context, R.string.inapp0);
            isAddedBottom = false;
        }

        messageView = new AutoFitTextView(this.context);
        messageView.setTextSize(ScreenLayout.getHeadingTextSize(this.context));
        messageView.setTypeface(ScreenLayout.getMediumLabelFont(this.context));
        messageView.setBackgroundColor(Color.TRANSPARENT);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextColor(Color.WHITE);
        messageView.setText(msg);
        addView(messageView);

        float barHeight = ScreenLayout.getBarHeight(this.context);
        float halfHeight = barHeight * 0.5f;

        int padding = (int) halfHeight;
        // The width is the text width plus half the bar height of padding on each side, capped at
        // the preview width. With a bar height of 100 and text 300 wide, padding is 50 and the
        // width is 400.
        int messageWidth = (int) Math.min(AndroidUtils.measureTextWidth(messageView, msg) + padding * 2, previewSize.width);
        // The height is the wrapped text height at that width plus one padding.
        int messageHeight = AndroidUtils.measureTextHeight(messageView, messageWidth, msg) + padding;

        int bubbleCenterX = (int) (previewSize.width * 0.5f);
        // The arrow is half a bar height wide and a quarter bar height tall; a bar height of 100
        // gives an arrow 50 wide and 25 tall.
        Size2 arrow = new Size2(halfHeight, 0.25f * barHeight);

        Frame rect;

        if (isAddedBottom) {
            // The top is pushed down by the arrow height so the arrow tip lands on the point: with
            // point.y 200 and an arrow 25 tall, the rectangle starts at 225.
            int rectTop = (int) (point.y + arrow.height);
            rect = new Frame(
                    bubbleCenterX - messageWidth * 0.5f,
                    rectTop,
                    bubbleCenterX + messageWidth * 0.5f,
                    rectTop + messageHeight );

        } else {
            // Mirror case: the rectangle's bottom ends at point.y minus the arrow height, so the
            // downward arrow reaches the point.
            int rectTop = (int) (point.y - arrow.height - messageHeight);
            rect = new Frame(
                    bubbleCenterX - messageWidth * 0.5f,
                    rectTop,
                    bubbleCenterX + messageWidth * 0.5f,
                    rectTop + messageHeight );
        }


        bubbleShape = rect;

        float left = bubbleShape.getLeftCoordinate();
        float top = bubbleShape.getTop();
        float centerX = bubbleShape.getCenterXPosition();
        float centerY = bubbleShape.getCenterYPosition();
        float right = bubbleShape.getRight();
        float bottom = bubbleShape.getBottomEdge();

        messageView.applySize(messageWidth, messageHeight);
        // The message fills the whole rectangle; bottom minus the height equals its top.
        messageView.moveTo(left, bottom - messageHeight);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ScreenLayout.colorBlueDark);

        // corner is the size of each rounded corner's oval bounds; with a bar height of 100,
        // corner is 20, the arrow tip oval is 8, and deltaX is 4.
        float corner = barHeight * 0.2f;
        // Size of the rounded arrow tip
        float arrowTip = 0.4f * corner;
        float deltaX = arrowTip * 0.5f;

        path = new Path();

        // The path runs clockwise from the top-left corner. arcTo with forceMoveTo false joins
        // each arc to the previous point with a straight line, so the edges come out without extra
        // lineTo calls. The 225° to 315° arc rounds the arrow apex at top minus the arrow height.
        if (isAddedBottom) {
            path.arcTo(left, top, left 	+ corner, top 	+ corner, 180.0f, 90.0f, false);
            path.lineTo(centerX - arrow.width * 0.5f, top);
            path.arcTo(centerX - deltaX, top - arrow.height, centerX + deltaX, top - arrow.height + arrowTip, 225.0f, 90.0f, false);
            path.lineTo(centerX + arrow.width * 0.5f, top);
            path.arcTo(right - corner, top, right, top + corner, 270.0f, 90.0f, false);
            path.arcTo(right - corner, bottom - corner, right, bottom, 0.0f, 90.0f, false);

        } else {
            path.arcTo(left, top, left + corner, top + corner, 180.0f, 90.0f, false);
            path.arcTo(right - corner, top, right, top + corner, 270.0f, 90.0f, false);
            path.arcTo(right - corner, bottom - corner, right, bottom, 0.0f, 90.0f, false);
            path.lineTo(centerX + arrow.width * 0.5f, bottom);
            // The 45° to 135° arc rounds the apex of the downward arrow at bottom plus the arrow
            // height.
            path.arcTo(centerX - deltaX, bottom + arrow.height - arrowTip, centerX + deltaX, bottom + arrow.height, 45.0f, 90.0f, false);
            path.lineTo(centerX - arrow.width * 0.5f, bottom);
        }

        // The shared bottom-left corner closes the outline; drawing with FILL closes the last gap
        // back to the start.
        path.arcTo(left, bottom - corner, left + corner, bottom, 90.0f, 90.0f, false);

        // Popover View Animation
        setAlpha(0);
        animate().alpha(1).setInterpolator(new LinearInterpolator()).setDuration(300).setListener(new AnimatorListenerAdapter() {

            @Override public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The Handler uses the looper of the thread running this callback. The extra
                // second before touch is re-enabled stops an early tap from dismissing the popover
                // at once.
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        ScreenLayout.setTouchable(HJPopover.this.context, true);
                    }
                }, 1000);
            }
        }).start();
    }


    /********************************
     * Class Implementation
     ********************************/
    @Override
    public boolean onTap(View v, MotionEvent event) {

        // Taps inside the bubble do nothing, and returning true consumes every tap, so views under
        // the popover never receive it.
        if (!bubbleShape.contains((int) event.getX(), (int) event.getY())) {
            // Tapping outside of the bubble
            ScreenLayout.setTouchable(context, false);
            // Touch stays off during the 200 ms fade-out; the listener is told before touch
            // returns and the view is removed.
            animate().alpha(0).setInterpolator(new LinearInterpolator()).setDuration(200).setListener(new AnimatorListenerAdapter() {

                @Override public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (listener != null) listener.onDismissed(style);
                    ScreenLayout.setTouchable(context, true);
                    HJPopover.super.removeFromParent();
                }

            }).start();
        }
        return true;
    }


    /********************************
     * Draw Popover Objects
     ********************************/
    @Override
    protected void onDraw(Canvas canvas) {
        // Only the bubble is drawn here; the message view is a child and is drawn on top of it.
        canvas.drawPath(path, paint);
    }


    /********************************
     * Set Listener
     ********************************/
    public void setListener(DismissListener listener) {
        this.listener = listener;
    }

}
