/*
 * Builds the camera screen as a black, full-screen stack of decorative images, the live preview,
 * lens images, control buttons and labels, and turns taps and app-wide notices into a shot
 * sequence. A take-button tap or a volume notice goes through checkWritePermission, which asks for
 * write access only when auto-save is on. It then reaches showCountdown and finally takePhoto.
 * takePhoto either lights a white overlay before shooting (front camera with flash on) or shows
 * the developing overlay and shoots at once. The camera's shutter callback and the developing
 * overlay's dismissal restore the preview, show save progress and turn touch back on. Shared HJApp
 * state steers most branches: previewEnlarged, gridShowing, timerIndex, flashOn and settings.
 */
package app.ui.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.media.AndroidUtils;
import app.media.ImageUtils;
import app.media.Size2;

import kr.co.zalreza.hujicam.R;
import kr.co.zalreza.hujicam.a_Common.HJApp;
import kr.co.zalreza.hujicam.a_Common.ScreenLayout;
import kr.co.zalreza.hujicam.c_Interface.DraggableFrameLayout;
import kr.co.zalreza.hujicam.c_Interface.HJLayout;
import kr.co.zalreza.hujicam.c_Interface.HJLayout.Aspect;
import kr.co.zalreza.hujicam.c_Interface.HJPermission;
import kr.co.zalreza.hujicam.c_Interface.HJToast;
import kr.co.zalreza.hujicam.c_Interface.PhotosButton;
import kr.co.zalreza.hujicam.c_Interface.SizedImageView;
import kr.co.zalreza.hujicam.d_Main.HJMain;
import kr.co.zalreza.hujicam.e_Camera.b_interface.FlashOptionButton;
import kr.co.zalreza.hujicam.e_Camera.b_interface.HJCameraButton;
import kr.co.zalreza.hujicam.e_Camera.b_interface.OpenButton;
import kr.co.zalreza.hujicam.e_Camera.b_interface.QualityPanel;
import kr.co.zalreza.hujicam.e_Camera.b_interface.TakeButton;

/**
 * Only children that later code reads or changes are kept in fields. The rest are added in
 * setupViews and left alone, and the order of addView calls sets which view draws over which.
 */
public class CameraScreenView extends DraggableFrameLayout {
    public CameraView cameraView;
    FlashOptionButton flashButton;
    HJCameraButton optionButton, timerButton, lightButton, positionButton;
    SizedImageView guideIcon, lensBack, lensGlossy, background;
    CountdownView countdownView;
    DraggableFrameLayout overlay;
    PhotosButton progressView;
    DevelopingOverlay developingOverlay;
    /**
     * Both hold System.currentTimeMillis values. lastBackPressTime starts at 0, so the first back
     * press always gives a huge difference and shows the toast instead of quitting.
     */
    long lastBackPressTime, currentBackPressTime;

    /**
     * One receiver serves all three local broadcast actions registered in the constructor. It
     * tells them apart by comparing the intent action string.
     */
    private BroadcastReceiver noticeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            // While HJApp.gridShowing is set, all three notices are ignored, including back
            // presses.
            if (HJApp.gridShowing) {
                return;
            }

            // A photo-added notice closes the developing overlay when one is up. With none up,
            // touch is turned back on directly, since takePhoto turned it off before shooting.
            if (intent.getAction().equals("NOTI_ADD_PHOTO")) {
                if (developingOverlay != null) {
                    developingOverlay.removeFromParent();
                } else {
                    ScreenLayout.setTouchable(context, true);
                }
            } else if(intent.getAction().equals("NOTI_VOLUME")) {
                // A volume notice starts the same path as the take button, so a volume key can act
                // as a shutter.
                checkWritePermission();
            } else if(intent.getAction().equals("NOTI_BACK")) {
                // A second back press within two seconds quits the app
                currentBackPressTime = System.currentTimeMillis();
                // Example: a press at 10000 ms after one at 8500 ms gives 1500, under 2000, so the
                // app quits. A press at 13000 ms after one at 10000 ms gives 3000 and only shows
                // the toast.
                long diffTime = currentBackPressTime - lastBackPressTime;
                if (diffTime < 2000) {
                    ((HJMain)context).finishAffinity();
                } else {
                    Toast.makeText(context, AndroidUtils.getStringSafe(context, R.string.back_quit), Toast.LENGTH_SHORT).show();
                }
                // The stamp is refreshed on every press, including one that only toasts, so the
                // two-second window always counts from the latest press.
                lastBackPressTime = System.currentTimeMillis();
            }
        }
    };

    View.OnClickListener lensClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // This click can only enter the enlarged state. Leaving it goes through onFocusTapped,
            // which toggles both ways.
            if (!HJApp.previewEnlarged) {
                HJApp.previewEnlarged = !HJApp.previewEnlarged;
                animateLayout();
            }
        }
    };

    /**
     * Skipping removes the countdown without shooting. Finishing removes it first and then shoots,
     * so the buttons fade back in as the shot starts.
     */
    CountdownView.CountdownListener countdownListener = new CountdownView.CountdownListener() {
        @Override
        public void onSkipped() {
            hideCountdown();
        }

        @Override
        public void onFinished() {
            hideCountdown();
            takePhoto();
        }
    };

    CameraView.CameraListener cameraListener = new CameraView.CameraListener() {
        @Override
        public void onShutter() {
            // The white-overlay path shoots without first showing the developing overlay, so it is
            // created here. The normal path already has one, and the null check keeps it from
            // being replaced.
            if (developingOverlay == null) {
                showDevelopingOverlay();
            }
            // After each shutter the preview is started again and any white flash overlay is taken
            // down.
            cameraView.camera.startPreview();
            removeOverlay();
        }

        @Override
        public void onFocusTapped() {
            // Tapping the preview toggles the enlarged state in either direction.
            HJApp.previewEnlarged = !HJApp.previewEnlarged;
            animateLayout();
        }

        @Override
        public void onFlashAvailable(boolean hasFlash) {
            // The camera's own report of flash support replaces the guess made from the device
            // feature in setupViews.
            setFlashGuide(hasFlash);
        }
    };

    DevelopingOverlay.DevelopingListener developingListener = new DevelopingOverlay.DevelopingListener() {
        @Override
        public void onDismissed() {
            // Dismissal clears the overlay field, shows save progress when auto-save is on, and
            // re-enables the touch that takePhoto turned off.
            removeDevelopingOverlay();
            showProgress();
            ScreenLayout.setTouchable(context, true);
        }
    };

    HJCameraButton.CameraButtonListener buttonListener = new HJCameraButton.CameraButtonListener() {
        @Override
        public void onOptionSelected() {
            openOptionPanel();
        }

        @Override
        public void onPositionToggled() {
            // The camera restarts asynchronously, and the lens image is chosen from the
            // front-camera setting: lens_front when it is set, lens_back otherwise.
            cameraView.startCameraAsync();
            lensBack.setImageBitmap(ImageUtils.loadDrawableBitmap(getResources(), HJApp.settings.isFrontCamera() ? "lens_front" : "lens_back"));
        }

        @Override
        public void onLightToggled() {
            showLightToast();
        }
    };

    QualityPanel.QualityPanelListener qualityPanelListener = new QualityPanel.QualityPanelListener() {
        @Override
        public void onDismissRequested(QualityPanel panel) {
            // The camera restarts only when the panel's quality value differs from the stored
            // setting. Equal values leave the running camera untouched.
            if (panel.quality != HJApp.settings.getQuality()) {
                cameraView.startCameraAsync();
            }

            // Fades the buttons back in, undoing the fade that openOptionPanel started; in the
            // normal state fadeButtons returns early.
            fadeButtons(true);
            panel.removeFromParent();
        }

        @Override
        public void onPanelHidden(QualityPanel panel, View backdrop) {
            // Once the panel has finished hiding, both it and its backdrop are taken out of this
            // layout.
            removeView(panel);
            removeView(backdrop);
        }
    };

    TakeButton.TakeButtonListener takeButtonListener = new TakeButton.TakeButtonListener() {
        @Override
        public void onTakeClicked() {
            checkWritePermission();
        }
    };

    FlashOptionButton.FlashOptionListener flashOptionListener = new FlashOptionButton.FlashOptionListener() {
        @Override
        public void onFlashToggled() {
            // The flash button only asks the camera view to apply the current flash mode; the mode
            // itself is not read here.
            cameraView.applyFlashMode();
        }
    };

    OpenButton.OpenButtonListener galleryListener = new OpenButton.OpenButtonListener() {
        @Override
        public void onOpenClicked() {
            // The gallery opens only when ScreenLayout.disableTouchIfEnabled returns true.
            // Otherwise the tap is dropped.
            if (ScreenLayout.disableTouchIfEnabled(context)) {
                ((HJMain)context).openGallery();
            }
        }
    };

    public CameraScreenView(Context context) {
        super(context);
        // setClickable(true) makes this layout consume clicks that no child takes, so they do not
        // reach views behind the screen.
        setSize(ScreenLayout.newScreenSize());
        setBackgroundColor(Color.BLACK);
        setClickable(true);

        setupViews();

        // The receiver is registered once per action with its own filter. A single
        // unregisterReceiver call in onDetachedFromWindow removes all three registrations.
        LocalBroadcastManager.getInstance(this.context).registerReceiver(noticeReceiver, new IntentFilter("NOTI_ADD_PHOTO"));
        LocalBroadcastManager.getInstance(this.context).registerReceiver(noticeReceiver, new IntentFilter("NOTI_VOLUME"));
        LocalBroadcastManager.getInstance(this.context).registerReceiver(noticeReceiver, new IntentFilter("NOTI_BACK"));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The screen is detached only when its activity goes, so a recreated screen alone answers.
        LocalBroadcastManager.getInstance(this.context).unregisterReceiver(noticeReceiver);
    }

    /**
     * Children are added from back to front: cover, panels, guides, lens, preview, glossy
     * highlight, buttons, bottom bar, capture controls and labels.
     */
    private void setupViews() {
        SizedImageView cover = new SizedImageView(context);
        cover.setImageBitmap(ImageUtils.loadDrawableBitmap(getResources(), "cover"));
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cover.setLayout(HJApp.screenLayout.photoLayout);
        addView(cover);

        SizedImageView description = new SizedImageView(context);
        description.setImageBitmap(ImageUtils.loadDrawableBitmap(getResources(), "description"));
        description.setScaleType(ImageView.ScaleType.CENTER_CROP);
        description.setLayout(HJApp.screenLayout.leftPanelLayout);
        addView(description);

        HJLayout logoLayout = HJApp.screenLayout.leftSubPanelLayout;
        SizedImageView logo = new SizedImageView(context);
        logo.setImageBitmap(ImageUtils.loadDrawableBitmap(getResources(), "logo"));
        logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        logo.setLayout(logoLayout);
        addView(logo);

        // Three guide images share the space below the logo
        float top = logoLayout.y + logoLayout.height, bottom = HJApp.screenLayout.previewRect.height();
        // Example: 900 px of space and a 200 px guide fit three times (600 ≤ 900), so pad = 300 ×
        // 0.35 = 105. The guides then start at top+105, top+350 and top+595. With a 400 px guide,
        // 1200 > 900, so each guide is refit into a 300 × 300 box and pad stays 0.
        float pad = 0, height = bottom - top;
        HJLayout guideLayout = new HJLayout(256,258, logoLayout.width, logoLayout.width, Aspect.FIT);
        if (guideLayout.height * 3 > height) {
            float third = height / 3f;
            guideLayout.computeSize(256, 258, third, third, Aspect.FIT);
        } else {
            pad = (height - guideLayout.height * 3) * 0.35f;
        }

        // The guide's right edge lands 5% of its width past the logo's right edge, since x = logo
        // right − 0.95 × guide width.
        guideLayout.x = (int) ((logo.getX()+logoLayout.width) - guideLayout.width * 0.95);
        guideLayout.y = (int) (top + pad);

        HJLayout guide2 = new HJLayout(guideLayout);
        // The second guide is centered in the space. The first sits pad below the top, and the
        // third sits pad above the bottom.
        guide2.y = (int) (top + height * 0.5f - guide2.height * 0.5f);

        HJLayout guide3 = new HJLayout(guideLayout);
        // guide2.height equals guideLayout.height because both are copies of the same layout, so
        // the bottom guide ends exactly pad above the bottom.
        guide3.y = (int) (bottom - pad - guide2.height);


        SizedImageView guide1Image = new SizedImageView(context);
        guide1Image.setImageBitmap(ImageUtils.loadDrawableBitmap(getResources(), "guide_tap"));
        guide1Image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        guide1Image.setLayout(guideLayout);
        addView(guide1Image);

        SizedImageView guide2Image = new SizedImageView(context);
        guide2Image.setImageBitmap(ImageUtils.loadDrawableBitmap(getResources(), "guide_film"));
        guide2Image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        guide2Image.setLayout(guide2);
        addView(guide2Image);


        // The bottom guide has no image yet. setFlashGuide fills it at the end of setupViews.
        guideIcon = new SizedImageView(context);
        guideIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        guideIcon.setLayout(guide3);
        addView(guideIcon);


        lensBack = new SizedImageView(context);
        lensBack.setImageBitmap(ImageUtils.loadDrawableBitmap(getResources(), "lens_back"));
        lensBack.setScaleType(ImageView.ScaleType.FIT_CENTER);
        lensBack.setLayout(HJApp.screenLayout.topRightIconLayout);
        lensBack.setOnClickListener(lensClickListener);
        lensBack.setClickable(true);
        addView(lensBack);

        // The preview is added between lensBack and lensGlossy, so the glossy highlight draws over
        // the live image.
        cameraView = new CameraView(context);
        cameraView.setListener(cameraListener);
        addView(cameraView);

        lensGlossy = new SizedImageView(context);
        lensGlossy.setImageBitmap(ImageUtils.loadDrawableBitmap(getResources(), "lens_glossy"));
        lensGlossy.setScaleType(ImageView.ScaleType.FIT_CENTER);
        lensGlossy.setLayout(HJApp.screenLayout.topRightIconLayout);
        addView(lensGlossy);


        // All four option buttons share one listener. Each of its callbacks is tied to one button
        // type.
        optionButton = new HJCameraButton(context, HJCameraButton.Type.OPTION);
        optionButton.setListener(buttonListener);
        addView(optionButton);
        timerButton = new HJCameraButton(context, HJCameraButton.Type.TIMER);
        timerButton.setListener(buttonListener);
        addView(timerButton);
        lightButton = new HJCameraButton(context, HJCameraButton.Type.LIGHT);
        lightButton.setListener(buttonListener);
        addView(lightButton);
        positionButton = new HJCameraButton(context, HJCameraButton.Type.POSITION);
        positionButton.setListener(buttonListener);
        addView(positionButton);


        background = new SizedImageView(context);
        background.setImageBitmap(ImageUtils.loadDrawableBitmap(getResources(), "background"));
        background.setScaleType(ImageView.ScaleType.CENTER_CROP);
        background.setLayout(HJApp.screenLayout.bottomBarLayout);
        addView(background);

        // Only the compact ratio gets a shutter base image behind the capture controls.
        if (HJApp.screenLayout.isCompactRatio) {
            SizedImageView shutterBase = new SizedImageView(context);
            shutterBase.setImageBitmap(ImageUtils.loadDrawableBitmap(getResources(), "shutter_base"));
            shutterBase.setScaleType(ImageView.ScaleType.CENTER_CROP);
            shutterBase.setLayout(HJApp.screenLayout.captureBarLayout);
            addView(shutterBase);
        }

        TakeButton takeButton = new TakeButton(context);
        takeButton.setListener(takeButtonListener);
        addView(takeButton);

        flashButton = new FlashOptionButton(context);
        flashButton.setListener(flashOptionListener);
        addView(flashButton);

        OpenButton openButton = new OpenButton(context);
        openButton.setListener(galleryListener);
        addView(openButton);


        // Labels go above the button, or to its left (rotated) when there is no room above
        HJLayout right = HJApp.screenLayout.bottomRightLayout;
        // Example: a 200 px bar gives a 104 px label box and a 52 px arrow box. In the side
        // layout, lpad is 10 and lpad2 is 14, and both images center 14 px below the bar's middle,
        // each 10 px left of the one to its right. Above the bar, the arrow ends 30 px above its
        // top and the label ends 20 px above the arrow.
        float barHeight = right.height;
        HJLayout arrowLayout, labelLayout;
        float labelSize = barHeight * 0.52f, arrowSize = labelSize * 0.5f;
        float rotation = 0;
        if (HJApp.screenLayout.isCompactRatio || barHeight * 2 > HJApp.screenLayout.bottomPanelRect.height()) {
            float lpad = barHeight * 0.05f, lpad2 = barHeight * 0.07f;
            arrowLayout = new HJLayout(36, 22, arrowSize, arrowSize, Aspect.FIT);
            arrowLayout.x = (int) (right.x - lpad - arrowLayout.width);
            arrowLayout.y = (int)(right.y + right.height * 0.5f + lpad2) - (int)(arrowLayout.height * 0.5f);

            labelLayout = new HJLayout(36, 74, labelSize, labelSize, Aspect.FIT);
            labelLayout.x = (int) (arrowLayout.x - lpad - labelLayout.width);
            labelLayout.y = (int)(right.y + right.height * 0.5f + lpad2) - (int)(labelLayout.height * 0.5f);

            // The −90 rotation is applied to the arrow image only; the label keeps rotation 0.
            rotation = -90;
        } else {
            arrowLayout = new HJLayout(36, 22, arrowSize, arrowSize, Aspect.FIT);
            arrowLayout.x = (int)(right.x + right.width * 0.5f) - (int)(arrowLayout.width * 0.5f);
            arrowLayout.y = (int)(right.y - barHeight * 0.15f - arrowLayout.height);

            labelLayout = new HJLayout(36, 74, labelSize, labelSize, Aspect.FIT);
            labelLayout.x = (int)(right.x + right.width * 0.5f) - (int)(labelLayout.width * 0.5f);
            labelLayout.y = (int)(arrowLayout.y - barHeight * 0.1f - labelLayout.height);
        }

        SizedImageView arrowImage = new SizedImageView(context);
        arrowImage.setImageBitmap(ImageUtils.loadDrawableBitmap(getResources(), "lab_arrow"));
        arrowImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        arrowImage.setLayout(arrowLayout);
        arrowImage.setRotation(rotation);
        addView(arrowImage);

        SizedImageView labelImage = new SizedImageView(context);
        labelImage.setImageBitmap(ImageUtils.loadDrawableBitmap(getResources(), "lab"));
        labelImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        labelImage.setLayout(labelLayout);
        addView(labelImage);


        // The first guide icon comes from whether the device reports a camera flash.
        // onFlashAvailable may replace it once the camera opens.
        PackageManager pm = context.getPackageManager();
        setFlashGuide(pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH));

        // The enlarged state survives across instances, so a new view replays the animation to
        // match it.
        if (HJApp.previewEnlarged) {
            animateLayout();
        }
    }

    /**
     * With auto-save on, write permission is requested first, and a denial ends the sequence
     * silently. With auto-save off, the countdown starts with no request.
     */
    public void checkWritePermission() {
        if (HJApp.settings.isAutoSave()) {
            HJPermission p = new HJPermission(context, HJPermission.Type.WRITE, ((HJMain)context).rootLayout);
            p.setListener(new HJPermission.PermissionListener() {
                @Override
                public void onResult(HJPermission.Type type, boolean isGranted) {
                    if (isGranted) {
                        showCountdown();
                    }
                }
            });
            p.request();
        } else {
            showCountdown();
        }
    }

    public void takePhoto() {
        // With no open camera no shot would come to end the developing panel.
        if (cameraView.camera == null) {
            return;
        }
        // Touch stays off until the developing overlay is dismissed or a photo-added notice
        // arrives.
        ScreenLayout.setTouchable(context, false);

        boolean frontCam = HJApp.settings.isFrontCamera();
        // The log gets two flags: whether the quality setting is 0, and whether the front camera
        // is in use.
        HJApp.logPhotoEvent(HJApp.settings.getQuality() == 0, frontCam);
        // The front camera with flash on uses the white overlay as light, and the shot comes 300
        // ms later from showWhiteOverlay. Every other case shows the developing overlay and shoots
        // at once.
        if (frontCam && HJApp.flashOn) {
            showWhiteOverlay();
        } else {
            showDevelopingOverlay();
            cameraView.takePicture();
        }
    }

    public void setFlashGuide(boolean hasFlash) {
        // Picks guide_flash when a flash exists and guide_sun otherwise.
        guideIcon.setImageBitmap(ImageUtils.loadDrawableBitmap(getResources(), hasFlash ? "guide_flash" : "guide_sun"));
    }

    /**
     * Animates the lens between its corner and center layouts, in the direction set by
     * HJApp.previewEnlarged. Touch stays disabled until the lens animation ends; the camera view
     * and buttons run for the same 280 ms.
     */
    public void animateLayout() {
        ScreenLayout.setTouchable(context, false);
        float delta = 0.28f;

        cameraView.animateToLayout((long) (1000 * delta));
        optionButton.animateEntrance((long) (1000 * delta));
        timerButton.animateEntrance((long) (1000 * delta));
        lightButton.animateEntrance((long) (1000 * delta));
        positionButton.animateEntrance((long) (1000 * delta));

        // Moves and scales the lens from its corner layout to the center layout
        HJLayout lensLayout = HJApp.screenLayout.topRightIconLayout;
        HJLayout centerLayout = HJApp.screenLayout.centerOverlayLayout;
        // The corner position is the starting translation at ratio 0. tx and ty carry the lens
        // center onto the center layout's center at ratio 1.
        float fx = lensLayout.x, fy = lensLayout.y;
        // Scale factors are expressed as the extra size over 1, so 1 + sx * ratio reaches
        // centerLayout/lensLayout at ratio 1. For example, a 100 px lens and a 300 px center give
        // sx = 2 and a scale of 1 to 3.
        float sx = (centerLayout.width-lensLayout.width) / (float)lensLayout.width;
        float sy = (centerLayout.height-lensLayout.height) / (float)lensLayout.height;
        float tx = centerLayout.getCenterX() - lensLayout.getCenterX();
        float ty = centerLayout.getCenterY() - lensLayout.getCenterY();

        ValueAnimator animator = new ValueAnimator();
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration((long) (1000 * delta));
        // Leaving the enlarged state runs the ratio from 1 down to 0, so the same update code
        // retraces the path backward.
        if (!HJApp.previewEnlarged) {
            animator.setFloatValues(1, 0);
        } else {
            animator.setFloatValues(0, 1);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float ratio = (float)valueAnimator.getAnimatedValue();
                lensBack.setTranslationX(fx + tx*ratio);
                lensBack.setTranslationY(fy + ty*ratio);
                lensBack.setScaleX(1 + sx*ratio);
                lensBack.setScaleY(1 + sy*ratio);

                lensGlossy.setTranslationX(fx + tx*ratio);
                lensGlossy.setTranslationY(fy + ty*ratio);
                lensGlossy.setScaleX(1 + sx*ratio);
                lensGlossy.setScaleY(1 + sy*ratio);
                // The glossy highlight fades as the lens grows and is fully transparent once
                // enlarged.
                lensGlossy.setAlpha(1 - ratio);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Only the lens animator restores touch. The other animations are assumed to end
                // together with it, since they share the 280 ms.
                ScreenLayout.setTouchable(context, true);
            }
        });
        animator.start();
    }

    public void openOptionPanel() {
        fadeButtons(false);
        // The background's child index is handed to the panel together with this layout.
        int index = indexOfChild(background);
        QualityPanel p = new QualityPanel(context, this, index);
        p.setListener(qualityPanelListener);
        addView(p);
    }

    public void fadeButtons(boolean visible) {
        // Buttons are only faded in the enlarged state. Otherwise this call does nothing.
        if (!HJApp.previewEnlarged) {
            return;
        }

        // Each button fades over 300 ms, to full opacity or to fully transparent.
        float alpha = visible ? 1f : 0f;
        optionButton.animate().alpha(alpha).setDuration(300).start();
        timerButton.animate().alpha(alpha).setDuration(300).start();
        lightButton.animate().alpha(alpha).setDuration(300).start();
        positionButton.animate().alpha(alpha).setDuration(300).start();
    }

    public void showWhiteOverlay() {
        // Any earlier white overlay is removed first, so at most one is ever attached.
        removeOverlay();
        overlay = new DraggableFrameLayout(context);
        overlay.setSize(ViewGroup.LayoutParams.MATCH_PARENT);
        overlay.setBackgroundColor(Color.WHITE);
        addView(overlay);

        // The no-argument Handler posts to the current thread's looper. The shot runs 300 ms
        // later, after the white screen has been drawn. onShutter removes the overlay.
        Handler mainHandler = new Handler();
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                cameraView.takePicture();
            }
        };
        mainHandler.postDelayed(myRunnable, 300);
    }

    public void showCountdown() {
        // Shots and countdowns are refused while touch is off, for example during the lens
        // animation or a shot in progress.
        if (!ScreenLayout.isTouchable(context)) {
            return;
        }
        // A timerIndex of 0 shoots at once. Any other value shows one countdown, and repeat calls
        // are ignored while it is up.
        if(HJApp.timerIndex == 0) {
            takePhoto();
        } else if (countdownView == null) {
            fadeButtons(false);
            countdownView = new CountdownView(context);
            countdownView.setListener(countdownListener);
            addView(countdownView);
        }
    }

    public void hideCountdown() {
        fadeButtons(true);
        removeView(countdownView);
        // The field is cleared so showCountdown can create a new countdown next time.
        countdownView = null;
    }

    public void showLightToast() {
        // The toast style follows the light setting, and the toast is centered on the top panel
        // using its measured size.
        HJToast.Style style = HJApp.settings.isLight() ? HJToast.Style.LIGHT_ON:HJToast.Style.LIGHT_OFF;
        HJToast lightToast = new HJToast(context,this,style);

        lightToast.setX(HJApp.screenLayout.topPanelRect.centerX() - lightToast.measuredWidth * 0.5f);
        lightToast.setY(HJApp.screenLayout.topPanelRect.centerY()- lightToast.measuredHeight * 0.5f);

        addView(lightToast);
    }

    public void showProgress() {
        // Progress shows only with auto-save on. The button is created once at 1.25 × bar height
        // and reused on later calls.
        if (HJApp.settings.isAutoSave()) {
            if (progressView == null) {
                float barHeight = ScreenLayout.getBarHeight(context);
                progressView = new PhotosButton(context, new Size2(barHeight * 1.25f));
                addView(progressView);
            }
            // The icon is turned to the sensor's current rotation on each call and then fades out.
            progressView.icon.setRotation(HJApp.sensorReader.getRotationDegrees());
            progressView.fadeOut();
        }
    }

    public void showDevelopingOverlay() {
        // The old overlay is removed first, so at most one developing overlay exists and its
        // listener is the only one set.
        removeDevelopingOverlay();
        developingOverlay = new DevelopingOverlay(context, ScreenLayout.newScreenSize(), HJApp.screenLayout.dialogLayout);
        developingOverlay.setListener(developingListener);
        addView(developingOverlay);
    }

    public void removeOverlay() {
        if (overlay != null) {
            removeView(overlay);
            // Clearing the field lets showWhiteOverlay and onShutter call this safely when no
            // overlay exists.
            overlay = null;
        }
    }

    public void removeDevelopingOverlay() {
        if (developingOverlay != null) {
            removeView(developingOverlay);
            // The null field is what onShutter and the photo-added notice check to learn that no
            // overlay is showing.
            developingOverlay = null;
        }
    }
}
