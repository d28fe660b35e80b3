/*
 * Shows a photo-quality chooser over the camera preview: a half-black backdrop inserted into the
 * container at backdropIndex, and a full-size transparent layer holding a bordered, rounded panel
 * with a title and High and Low buttons. The buttons write quality 0 (high) or 1 (low) to
 * HJApp.settings, and updateSelection mirrors that back onto the buttons. A tap outside the panel
 * asks the listener to dismiss; removeFromParent then fades both layers and notifyHidden passes
 * the backdrop to the listener and turns touch back on. Orientation broadcasts turn the panel to
 * the sensor angle.
 */
package kr.co.zalreza.hujicam.e_Camera.b_interface;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.media.AndroidUtils;
import app.media.Frame;
import app.media.Size2;
import app.ui.camera.CameraScreenView;
import kr.co.zalreza.hujicam.R;
import kr.co.zalreza.hujicam.a_Common.HJApp;
import kr.co.zalreza.hujicam.a_Common.ScreenLayout;
import kr.co.zalreza.hujicam.c_Interface.AutoFitTextView;
import kr.co.zalreza.hujicam.c_Interface.DraggableFrameLayout;
import kr.co.zalreza.hujicam.c_Interface.LabelButton;

public class QualityPanel extends DraggableFrameLayout {

    DraggableFrameLayout panel;
    AutoFitTextView label;
    LabelButton highButton;
    LabelButton lowButton;
    DraggableFrameLayout backdrop;

    /**
     * Receives the backdrop, which therefore lives outside this view and is handed back to the
     * listener in onPanelHidden.
     */
    CameraScreenView container;

    // Events
    private BroadcastReceiver orientationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("NOTI_ORIENTATION_CHANGED")) {
                rotatePanel(true);
            }
        }
    };

    public interface QualityPanelListener {
        void onDismissRequested(QualityPanel qualityPanel);
        void onPanelHidden(QualityPanel qualityPanel, View backdrop);
    }
    QualityPanelListener listener;
    public void setListener(QualityPanelListener listener) {
        this.listener = listener;
    }

    public int quality;

    public QualityPanel(Context context, CameraScreenView container, int backdropIndex) {
        super(context);

        // Container that receives the backdrop
        this.container = container;

        this.setSize(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setBackgroundColor(Color.TRANSPARENT);
        this.quality = HJApp.settings.getQuality();

        this.setOnTouchListener(this.touchListener);
        this.setClickable(true);

        // Backdrop
        Rect prvRect = HJApp.screenLayout.previewRect;

        this.backdrop = new DraggableFrameLayout(context);
        // Alpha 127 of 255 gives black at about half opacity.
        this.backdrop.setBackgroundColor(Color.argb(127, 0, 0, 0));
        this.backdrop.setLayoutSizePx(prvRect.width(), prvRect.height());
        this.backdrop.setAlpha(1.0f);
        // backdropIndex sets the backdrop's stacking place among the container's children.
        this.container.addView(this.backdrop, backdropIndex);

        Size2 size = ScreenLayout.newDefaultSize(this.context);

        // Panel
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.TRANSPARENT);
        // The corner radius is 8% of the panel height, for example 24 px for a 300 px panel.
        drawable.setCornerRadius(size.height * 0.08f);
        drawable.setStroke(ScreenLayout.getLineWidth(this.context), Color.WHITE);

        this.panel = new DraggableFrameLayout(context);
        this.panel.setBackground(drawable);
        this.panel.setSize(size);
        // Centres the panel on the preview: a preview centre of (540, 720) and a 600 by 300 panel
        // give (240, 570).
        this.panel.setX(prvRect.centerX() - size.width * 0.5f);
        this.panel.setY(prvRect.centerY() - size.height * 0.5f);
        this.addView(this.panel);

        // Label
        this.label = new AutoFitTextView(this.context);
        this.label.setText(AndroidUtils.getStringSafe(this.context, R.string.photo_quality));
        this.label.setTextSize(ScreenLayout.getTitleTextSize(this.context));
        this.label.setTypeface(ScreenLayout.getLightValueFont(this.context));
        this.label.setBackgroundColor(Color.TRANSPARENT);
        this.label.setGravity(Gravity.CENTER);
        this.label.setTextColor(Color.WHITE);
        this.label.setSize(size);
        this.label.setX(0f);
        // Centres the title on the line one third of the way down.
        this.label.setY(0.3333f * size.height - 0.5f * this.label.height);
        this.panel.addView(this.label);

        // High quality button
        this.highButton = new LabelButton(this.context, AndroidUtils.getStringSafe(this.context, R.string.high));
        this.highButton.setListener(this.qualityClickListener);
        this.panel.addView(this.highButton);

        // Low quality button
        this.lowButton = new LabelButton(this.context, AndroidUtils.getStringSafe(this.context, R.string.low));
        this.lowButton.setListener(this.qualityClickListener);
        this.panel.addView(this.lowButton);

        // Layout buttons
        int totalWidth = this.lowButton.layoutWidth + this.highButton.layoutWidth;
        // sideMargin takes 40% of the free width on each side, leaving 20% between the buttons: a
        // 500-wide panel and two 100-wide buttons leave 300 free, so the margin is 120, High sits
        // at x 120, Low at 280, and the gap is 60.
        int sideMargin = (int) (((int) size.width - totalWidth) * 0.4f);
        // Both buttons are centred on the line two thirds of the way down.
        int buttonCenterY = (int) (0.6666f * size.height);
        this.lowButton.setX(size.width - this.lowButton.layoutWidth - sideMargin);
        this.lowButton.setY(buttonCenterY - 0.5f * this.highButton.layoutHeight);
        this.highButton.setX(sideMargin);
        this.highButton.setY(buttonCenterY - 0.5f * this.lowButton.layoutHeight);

        // Init properties
        this.rotatePanel(false);
        this.updateSelection();

        // Register events
        LocalBroadcastManager.getInstance(this.context).registerReceiver(orientationReceiver, new IntentFilter("NOTI_ORIENTATION_CHANGED"));

        // Initialize for animation
        this.setAlpha(0f);
        this.backdrop.setAlpha(0f);

        // Both layers start transparent and fade in together over 300 ms.
        this.animate().alpha(1f).setDuration(300).start();
        this.backdrop.animate().alpha(1f).setDuration(300).start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A hidden panel is not shown again; openOptionPanel builds a new one.
        LocalBroadcastManager.getInstance(this.context).unregisterReceiver(orientationReceiver);
    }

    @Override
    public void removeFromParent() {
        // Touch stays off for the whole fade and returns only in notifyHidden, after the end.
        ScreenLayout.setTouchable(this.context, false);
        // Detaches nothing itself; it fades this layer and the backdrop linearly from 1 to 0 over
        // 300 ms, then reports through notifyHidden and leaves the removal to the listener.
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setFloatValues(1f, 0f);
        valueAnimator.setDuration(300);
        ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = (float) animation.getAnimatedValue();
                QualityPanel.this.setAlpha(v);
                QualityPanel.this.backdrop.setAlpha(v);
            }
        };
        valueAnimator.addUpdateListener(animatorUpdateListener);
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }
            @Override
            public void onAnimationEnd(Animator animator) {
                notifyHidden();
            }
            @Override
            public void onAnimationCancel(Animator animator) {
            }
            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        valueAnimator.start();
    }

    @Override
    public boolean onTap(View view, MotionEvent motionEvent) {

        Size2 rotatedSize;
        // In landscape the panel is turned a quarter, so its on-screen box swaps width and height.
        if (HJApp.sensorReader.isLandscape()) {
            rotatedSize = new Size2(this.panel.layoutHeight, this.panel.layoutWidth);
        }
        else {
            rotatedSize = new Size2(this.panel.layoutWidth, this.panel.layoutHeight);
        }
        float left = 0.5f * this.backdrop.layoutWidth - 0.5f * rotatedSize.width;
        float top = 0.5f * this.backdrop.layoutHeight - 0.5f * rotatedSize.height;
        // For example, a 1080 by 1440 backdrop and a 600 by 300 panel in landscape give a 300 by
        // 600 box, left 390 and top 420, so the bounds run from (390, 420) to (690, 1020).
        Frame boundsRect = new Frame(left, top, left + rotatedSize.width, top + rotatedSize.height);

        // Taps inside the panel but off the buttons are consumed and do nothing.
        if (!boundsRect.contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
            this.listener.onDismissRequested(this);
        }
        return true;
    }

    // Events
    LabelButton.LabelClickListener qualityClickListener = new LabelButton.LabelClickListener() {
        @Override
        public void onClick(LabelButton labelButton) {
            if (labelButton == QualityPanel.this.highButton) {
                // High maps to 0 and the other button to 1, matching updateSelection.
                HJApp.settings.setQuality(0);
            }
            else {
                HJApp.settings.setQuality(1);
            }
            QualityPanel.this.updateSelection();
        }
    };

    // Public methods
    public void rotatePanel(boolean animated) {
        if (animated) {
            // The animated turn takes 300 ms.
            this.panel.animate().rotation(HJApp.sensorReader.getRotationDegrees()).setDuration(300).start();
        }
        else {
            this.panel.setRotation(HJApp.sensorReader.getRotationDegrees());
        }
    }

    public void updateSelection() {
        int quality = HJApp.settings.getQuality();
        if (quality == 0) {
            this.highButton.setSelected(true);
            this.lowButton.setSelected(false);
        }
        else {
            this.highButton.setSelected(false);
            this.lowButton.setSelected(true);
        }
    }

    public void notifyHidden() {
        // The listener is told first, receiving the backdrop it must take out of the container;
        // touch is turned back on after that.
        this.listener.onPanelHidden(this, this.backdrop);
        ScreenLayout.setTouchable(this.context, true);
    }

}
