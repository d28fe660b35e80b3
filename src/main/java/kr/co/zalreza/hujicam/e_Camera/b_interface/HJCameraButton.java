/*
 * One class serves four camera-mode buttons (option, timer, light, position), each placed at its
 * own mode-button layout from HJApp.screenLayout and drawn as an icon under a highlight overlay.
 * The touch listener drops touches on hidden buttons and maps down, cancel and up to the handlers,
 * which fade the highlight and, on a tap, act by type: reporting to the listener, cycling
 * HJApp.timerIndex, toggling the light setting or flipping HJApp.cameraFacing. animateEntrance
 * shows or hides the button according to HJApp.previewEnlarged, and an orientation broadcast turns
 * the icon to the sensor angle.
 */
package kr.co.zalreza.hujicam.e_Camera.b_interface;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.media.ImageUtils;
import kr.co.zalreza.hujicam.a_Common.HJApp;
import kr.co.zalreza.hujicam.c_Interface.DraggableFrameLayout;
import kr.co.zalreza.hujicam.c_Interface.HJLayout;
import kr.co.zalreza.hujicam.c_Interface.SizedImageView;

public class HJCameraButton extends DraggableFrameLayout {

    public enum Type {
        OPTION, TIMER, LIGHT, POSITION
    }

    /**
     * Fixed at construction; it picks the layout, the icon and the tap action.
     */
    Type type;

    SizedImageView iconView;
    /**
     * Full-size overlay whose alpha alone shows the pressed state.
     */
    SizedImageView highlightView;

    public interface CameraButtonListener {
        void onOptionSelected();
        void onPositionToggled();
        void onLightToggled();
    }
    CameraButtonListener listener;

    // Events
    private BroadcastReceiver orientationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("NOTI_ORIENTATION_CHANGED")) {
                // Only the icon turns, over 200 ms; the highlight and the button frame keep their
                // rotation.
                iconView.animate().rotation(HJApp.sensorReader.getRotationDegrees()).setDuration(200).start();
            }
        }
    };

    public HJCameraButton(Context context, Type type) {
        super(context);

        this.type = type;
        // Must come before the icon is sized, since iconSize and its position read layoutWidth and
        // layoutHeight.
        setLayout(layoutForType());
        // A zero duration places the button and sets its alpha at once: at its own layout and
        // fully visible when HJApp.previewEnlarged is true, otherwise at the top-right icon and
        // transparent.
        this.animateEntrance(0);

        // Field initializers run before this constructor body, so buttonTouchListener is already
        // set here.
        setOnTouchListener(buttonTouchListener);

        this.iconView = new SizedImageView(context);
        this.iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The icon is half the button's width and centred in it: a 120 by 120 button gives a 60 px
        // icon at (30, 30).
        final int iconSize = (int) (layoutWidth * 0.5f);
        this.iconView.setSize(iconSize);
        this.iconView.setPosition(layoutWidth * 0.5f - iconSize * 0.5f,
                layoutHeight * 0.5f - iconSize * 0.5f);
        this.addView(this.iconView);

        this.highlightView = new SizedImageView(context);
        this.highlightView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.highlightView.setImageBitmap(ImageUtils.loadDrawableBitmap(getResources(), "icon_highlight"));
        this.highlightView.setLayoutSizePx(layoutWidth, layoutHeight);
        // Hides the overlay at once so it does not show before the first touch.
        this.animateHighlight(false, false);
        this.addView(this.highlightView);

        // Runs after iconView exists, since it sets that view's bitmap.
        this.updateIcon();

        // Register events of interest
        LocalBroadcastManager.getInstance(this.context).registerReceiver(this.orientationReceiver, new IntentFilter("NOTI_ORIENTATION_CHANGED"));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The buttons leave only with their screen, which is never shown again.
        LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this.orientationReceiver);
    }

    @SuppressLint("ClickableViewAccessibility")
    public View.OnTouchListener buttonTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v == null) return false;
            // A transparent or invisible button ignores touches. animateEntrance leaves alpha at 0
            // when HJApp.previewEnlarged is false.
            if (HJCameraButton.this.getAlpha() == 0) return false;
            if (HJCameraButton.this.getVisibility() == INVISIBLE) return false;
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                // The view's bounds at touch-down are stored as hitRect, and at touch-up hitTest
                // decides between onTap and onTouchUpOutside.
                HJCameraButton.this.hitRect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                return HJCameraButton.this.onTouchDown(v, event);
            }
            else if (action == MotionEvent.ACTION_CANCEL) {
                return HJCameraButton.this.onTouchCancel(v, event);
            }
            else if (action == MotionEvent.ACTION_UP) {
                if (HJCameraButton.this.hitTest(v, event)) {
                    return HJCameraButton.this.onTap(v, event);
                }
                else {
                    return HJCameraButton.this.onTouchUpOutside(v, event);
                }
            }
            // Moves and any other actions are not consumed.
            return false;
        }
    };

    /**
     * Picks the bitmap by type; only the timer and light names depend on shared state, so only
     * those taps call this again.
     */
    private void updateIcon() {

        String name = null;
        if (this.type == Type.OPTION) {
            name = "icon_camera_option";
        } else if (this.type == Type.TIMER) {
            // onTap keeps timerIndex in 0..2, so the timer icon name ends in 0, 1 or 2.
            name = "icon_camera_timer" + HJApp.timerIndex;
        } else if (this.type == Type.LIGHT) {
            // An enabled light shows light0, a disabled one light1.
            if (HJApp.settings.isLight()) {
                name = "icon_camera_light0";
            } else {
                name = "icon_camera_light1";
            }
        } else if (this.type == Type.POSITION) {
            name = "icon_camera_position";
        }

        if (name != null) {
            this.iconView.setImageBitmap(ImageUtils.loadDrawableBitmap(getResources(), name));
        }
    }

    @Override
    public boolean onTouchCancel(View view, MotionEvent motionEvent) {
        this.animateHighlight(false, true);
        return true;
    }

    @Override
    public boolean onTouchDown(View view, MotionEvent motionEvent) {
        this.animateHighlight(true, true);
        return true;
    }

    @Override
    public boolean onTap(View view, MotionEvent motionEvent) {

        // The highlight fades out first for every type, over 300 ms.
        this.animateHighlight(false, true);

        // Take action
        if (this.type == Type.OPTION) {
            this.listener.onOptionSelected();
        }
        else if (this.type == Type.TIMER) {
            // Cycles 0, 1, 2 and back: from 2 the increment gives 3, which resets to 0.
            HJApp.timerIndex++;
            if (HJApp.timerIndex > 2) {
                HJApp.timerIndex = 0;
            }
            updateIcon();
        }
        else if (this.type == Type.LIGHT) {
            // The setting changes before the listener is told, so the listener reads the new
            // value.
            HJApp.settings.setLight(!HJApp.settings.isLight());
            this.listener.onLightToggled();
            updateIcon();
        }
        else if (this.type == Type.POSITION) {
            // Swaps 0 and 1: 0 gives 1 and 1 gives 0.
            HJApp.cameraFacing = 1 - HJApp.cameraFacing;
            this.listener.onPositionToggled();
        }

        return true;
    }

    @Override
    public boolean onTouchUpOutside(View view, MotionEvent motionEvent) {
        this.animateHighlight(false, true);
        return true;
    }

    // Helper methods
    public HJLayout layoutForType() {
        // POSITION takes the final else branch.
        if (this.type == Type.OPTION) return HJApp.screenLayout.firstModeButtonLayout;
        if (this.type == Type.TIMER) return HJApp.screenLayout.secondModeButtonLayout;
        if (this.type == Type.LIGHT) return HJApp.screenLayout.thirdModeButtonLayout;
        else return HJApp.screenLayout.fourthModeButtonLayout;
    }

    void animateHighlight(boolean show, boolean animated) {

        // Showing is quick (100 ms) and hiding slower (300 ms); animated false drops either to 0
        // so the alpha applies at once.
        long duration = show ? 100 : 300;
        float endAlpha = show ? 1.0f : 0.0f;
        if (!animated) duration = 0;

        this.highlightView.clearAnimation();
        this.highlightView.animate().alpha(endAlpha).setDuration(duration).start();
    }

    /**
     * When HJApp.previewEnlarged is true, this slides from the top-right icon's centre to the
     * button's own layout while fading in, and makes the button clickable. Otherwise it plays in
     * reverse and makes it unclickable. If the start centre is (100, 200) and the end centre is
     * (300, 50), then dx = 200 and dy = -150, so at v = 0.5 the offset is (100, -75).
     */
    public void animateEntrance(long duration) {

        // At v = 0 the button's centre lies on this icon's centre; at v = 1 the offset is gone and
        // the button rests at startLayout's x and y.
        final HJLayout endLayout = HJApp.screenLayout.topRightIconLayout;
        final HJLayout startLayout = this.layoutForType();
        final float startX = startLayout.x, startY = startLayout.y;
        final float dx = endLayout.getCenterX() - startLayout.getCenterX(), dy = endLayout.getCenterY() - startLayout.getCenterY();

        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.setDuration(duration);
        if (HJApp.previewEnlarged == true) {
            // Clickability switches when the animation starts, so during a fade-out the button
            // already refuses clicks.
            this.setClickable(true);
            valueAnimator.setFloatValues(0f, 1f);
        }
        else {
            this.setClickable(false);
            valueAnimator.setFloatValues(1f, 0f);
        }
        ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float v = (float) valueAnimator.getAnimatedValue();
                // Translation is set outright from the layout's x and y plus the share of the
                // offset still left, 1 - v.
                HJCameraButton.this.setTranslationX(startX + dx * (1 - v));
                HJCameraButton.this.setTranslationY(startY + dy * (1 - v));
                // Alpha follows v, so the button is fully opaque only when it rests at its own
                // layout.
                HJCameraButton.this.setAlpha(v);
            }
        };
        valueAnimator.addUpdateListener(animatorUpdateListener);
        valueAnimator.start();
    }

    // Public methods
    public void setListener(CameraButtonListener listener) {
        this.listener = listener;
    }

}
