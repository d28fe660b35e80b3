/*
 * Builds a full-screen white launch screen with a square logo and, when the first-run marker file
 * is missing, a launch label, a round button with a camera icon, and a round version label placed
 * under that button. onLaunchClicked picks the next step from the first-run flag and the camera
 * permission: fade in the button, reveal the version label, fade the logo and show a permission
 * overlay, or call listener.onLaunch after a delay. Touch callbacks dim a pressed view and restore
 * it, then route taps. relayout repeats the constructor's geometry whenever screen sizes change.
 */
package kr.co.zalreza.hujicam.d_Main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import app.media.Frame;
import app.media.ImageUtils;

import java.io.File;

import kr.co.zalreza.hujicam.R;
import kr.co.zalreza.hujicam.a_Common.HJApp;
import kr.co.zalreza.hujicam.a_Common.ScreenLayout;
import kr.co.zalreza.hujicam.c_Interface.AutoFitTextView;
import kr.co.zalreza.hujicam.c_Interface.DraggableFrameLayout;
import kr.co.zalreza.hujicam.c_Interface.HJPermission;
import kr.co.zalreza.hujicam.c_Interface.SizedImageView;

/**
 * Hosts the launch views and takes their touches, because it is passed as the touch listener to
 * the button and the version label.
 */
public class CameraLaunchView extends DraggableFrameLayout {
    /**
     * True only when the marker file was missing at construction, which is also the only case in
     * which launchLabel, launchButton, cameraIcon and versionLabel are created.
     */
    boolean firstRun = false;
    /**
     * One-shot guards, so that repeated onLaunchClicked calls start each fade only once.
     */
    boolean launchButtonShown = false;
    boolean revealStarted = false;

    /**
     * Milliseconds before a fade starts or a delayed launch runs.
     */
    long delay = 300;
    SizedImageView logoView;
    AutoFitTextView launchLabel;
    DraggableFrameLayout launchButton;
    SizedImageView cameraIcon;
    AutoFitTextView versionLabel;
    /**
     * Called without a null check in onTap and onLaunchClicked, so setListener must run before
     * either can reach it.
     */
    Listener listener;
    public CameraLaunchView(Context context) {
        super(context);
        this.setSize(ScreenLayout.newScreenSize());
        this.setPoint(HJApp.screenLayout.safeArea.getOrigin());
        this.setBackgroundColor(Color.WHITE);
        this.setClickable(true);

        logoView = new SizedImageView(context);
        logoView.setLayout(ScreenLayout.createSquareLayout(context));
        logoView.setImageBitmap(ImageUtils.loadDrawableBitmap(getResources(), "logo"));
        logoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.addView(logoView);

        // Whether this file exists decides the first-run path and therefore which child views get
        // built.
        File firstRunFile = new File(HJApp.settings.getFirstRunFile());

        if (!firstRunFile.exists())
        {
            firstRun = true;

            Frame screenFrame = new Frame(ScreenLayout.newScreenSize());
            Frame logoFrame = new Frame(ScreenLayout.createSquareLayout(context));

            Typeface font = ScreenLayout.getLightTitleFont(context);
            int textSize = ScreenLayout.getSubtitleTextSize(context);
            int size = ScreenLayout.getButtonSize(context);

            launchLabel = new AutoFitTextView(context);
            launchLabel.setSize(ViewGroup.LayoutParams.WRAP_CONTENT);
            launchLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            launchLabel.setText(R.string.launch_camera);
            launchLabel.setBackgroundColor(Color.TRANSPARENT);
            launchLabel.setGravity(Gravity.CENTER);
            launchLabel.setTypeface(font);
            launchLabel.setTextColor(Color.BLACK);
            launchLabel.setAlpha(0.0f);
            this.addView(launchLabel);

            // A zero spec is UNSPECIFIED with size 0, so the label reports the height its text
            // needs.
            launchLabel.measure(0, 0);
            int height = launchLabel.getMeasuredHeight();


            float center = screenFrame.getCenterY() - height * 0.5f;
            // The label is centered vertically unless that would overlap the logo, in which case
            // it sits 20 px below the logo. For example, a screen height of 2000 and a label
            // height of 100 give 950; with the logo's bottom edge at 1080, top becomes 1100.
            int top = (int)center < logoFrame.getBottomEdge() ? logoFrame.getBottomEdge() + 20 : (int)center;

            launchLabel.applySize(screenFrame.getWidth(), height);
            launchLabel.setX(0);
            launchLabel.setY(top);

            final GradientDrawable launchDrawable = new GradientDrawable();
            launchDrawable.setColor(ScreenLayout.colorBlue);
            // A radius equal to the full side length rounds the square button into a circle.
            launchDrawable.setCornerRadius(size);

            launchButton = new DraggableFrameLayout(context);
            launchButton.setOnTouchListener(touchListener);
            launchButton.setVisibility(INVISIBLE);
            launchButton.setBackground(launchDrawable);
            launchButton.setSize(size);
            launchButton.setX(screenFrame.getCenterX() - size * 0.5f);
            // The bottom of the button sits two button sizes above the screen bottom. With size
            // 150 and height 2000, Y is 1550, so the button spans 1550 to 1700.
            launchButton.setY(screenFrame.getHeight() - size * 3);
            launchButton.setClickable(true);
            launchButton.setAlpha(0.0f);
            this.addView(launchButton);

            cameraIcon = new SizedImageView(context);
            cameraIcon.setImageBitmap(ImageUtils.loadDrawableBitmap(getResources(), "icon_camera_access"));
            cameraIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            cameraIcon.setSize(size * 0.45f);
            // The icon is 45% of the button and centered inside it. With size 200 the icon is 90
            // and the offset is (200 - 90) * 0.5 = 55.
            cameraIcon.setX((launchButton.layoutWidth - cameraIcon.layoutWidth) * 0.5f);
            cameraIcon.setY((launchButton.layoutHeight - cameraIcon.layoutHeight) * 0.5f);
            launchButton.addView(cameraIcon);

            final GradientDrawable versionDrawable = new GradientDrawable();
            versionDrawable.setColor(ScreenLayout.colorBlue);
            versionDrawable.setCornerRadius(size);

            versionLabel = new AutoFitTextView(context);
            versionLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * 0.24f);
            versionLabel.setBackgroundColor(Color.TRANSPARENT);
            versionLabel.setGravity(Gravity.CENTER);
            versionLabel.setTypeface(font);
            versionLabel.setTextColor(Color.WHITE);
            versionLabel.setSize(size);
            versionLabel.setText("1998");
            versionLabel.setX(launchButton.getX());
            // It shares the button's position, so revealVersion can swap one for the other in
            // place.
            versionLabel.setY(launchButton.getY());
            versionLabel.setBackground(launchDrawable);
            versionLabel.setOnTouchListener(touchListener);
            versionLabel.setVisibility(INVISIBLE);
            versionLabel.setClickable(true);
            versionLabel.setAlpha(0.0f);
            // Index 0 puts this label first in drawing order, so the other children draw over it.
            this.addView(versionLabel, 0);
        }
    }

    @Override
    public boolean onTouchCancel(View v, MotionEvent motionEvent) {
        // A press dims the view at once through animateViewAlpha. Release, cancel and leaving the
        // view all restore full alpha over 300 ms.
        animateViewAlpha(v, false);

        return true;
    }

    @Override
    public boolean onTouchDown(View v, MotionEvent motionEvent) {
        animateViewAlpha(v, true);

        return true;
    }

    @Override
    public boolean onTap(View v, MotionEvent motionEvent) {
        animateViewAlpha(v, false);

        // Only these two views have this touch listener. The button asks for camera access and the
        // version label finishes the launch.
        if (v == launchButton) {
            requestCameraPermission();
        }
        else if (v == versionLabel) {
            listener.onLaunch();
        }

        return true;
    }

    @Override
    public boolean onTouchUpOutside(View v, MotionEvent motionEvent) {
        animateViewAlpha(v, false);

        return true;
    }

    public void revealVersion() {
        // Runs at most once.
        if(revealStarted) return;
        revealStarted = true;

        // These are read before any change. If showLaunchButton already ran, the logo is at 0.2,
        // so logoVisible is false, there is no delay, and the label and button fade out. Otherwise
        // the logo fades after the delay and the hidden button is left alone.
        boolean logoVisible = logoView.getAlpha() == 1.0;
        boolean launchVisible  = launchButton.getAlpha() == 1.0;

        // Touch stays off until onAnimationEnd turns it back on.
        ScreenLayout.setTouchable(context, false);

        ValueAnimator alphaAnimator = new ValueAnimator();
        alphaAnimator.setInterpolator(new LinearInterpolator());
        alphaAnimator.setFloatValues(0.0f, 1.0f);
        alphaAnimator.setDuration(300);
        alphaAnimator.setStartDelay(logoVisible ? delay : 0);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                versionLabel.setAlpha(value);

                if (logoVisible) {
                    // At value 1 this gives 1 - 0.8 = 0.2, the same dimmed logo level that
                    // showLaunchButton reaches.
                    logoView.setAlpha(1.0f - value * 0.8f);
                }

                if (launchVisible) {
                    launchLabel.setAlpha(1.0f - value);
                    launchButton.setAlpha(1.0f - value);
                }
            }
        });
        alphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The label becomes visible at the start so its fade from 0 can be seen.
                versionLabel.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The faded button is hidden so it no longer takes taps where the version label
                // now sits.
                launchButton.setVisibility(INVISIBLE);
                ScreenLayout.setTouchable(context, true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        alphaAnimator.start();
    }

    /**
     * Runs at most once. It fades the label and button in while the logo drops to 0.2 alpha.
     */
    public void showLaunchButton() {
        if(launchButtonShown) return;
        launchButtonShown = true;

        // Touch is off during the fade and comes back in onAnimationEnd.
        ScreenLayout.setTouchable(context, false);

        ValueAnimator alphaAnimator = new ValueAnimator();
        alphaAnimator.setInterpolator(new LinearInterpolator());
        alphaAnimator.setFloatValues(0.0f, 1.0f);
        alphaAnimator.setDuration(300);
        alphaAnimator.setStartDelay(delay);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();

                logoView.setAlpha(1.0f - value * 0.8f);
                launchLabel.setAlpha(value);
                launchButton.setAlpha(value);
            }
        });
        alphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The button stays INVISIBLE until the fade begins, so it cannot be tapped during
                // the start delay.
                launchButton.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ScreenLayout.setTouchable(context, true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        alphaAnimator.start();
    }

    public void requestCameraPermission() {
        // This view is passed as the host, and request() starts the permission request.
        // requestPermission instead calls showPermissionOverlay.
        HJPermission permission = new HJPermission(context, HJPermission.Type.CAMERA, this);
        permission.setListener(new HJPermission.PermissionListener() {
            @Override
            public void onResult(HJPermission.Type type, boolean granted) {

            }
        });

        permission.request();
    }

    public void cancelPermission() {
        // Clears any permission overlays hosted by this view, for example before onLaunchClicked
        // decides again.
        HJPermission.removeOverlays(this);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onLaunch();
    }


    public void onLaunchClicked() {
        // On first run the fresh UI is revealed: the button while permission is missing, or the
        // version label once it is granted. Later runs either ask for permission or launch
        // directly.
        if (firstRun) {
            if (!HJPermission.hasCameraPermission(context)) {
                showLaunchButton();
            }else {
                revealVersion();
            }
        }
        else {
            if(!HJPermission.hasCameraPermission(context)) {
                // The logo is reset to full alpha so that each call, for instance on every resume,
                // fades it again from 1 to 0.2.
                logoView.setAlpha(1.0f);
                logoView.animate().alpha(0.2f).setDuration(300).setStartDelay(delay)
                        .setListener(new AnimatorListenerAdapter(){
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // The permission overlay is shown only after the logo fade has
                                // finished.
                                requestPermission();
                            }

                        }).start();
            }
            else {
                // A Handler built without arguments posts to the calling thread's looper, so
                // onLaunch runs there after delay ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLaunch();
                    }
                }, delay);
            }
        }
    }

    public void requestPermission() {
        HJPermission hjPermission = new HJPermission(context, HJPermission.Type.CAMERA, this);
        hjPermission.setListener(new HJPermission.PermissionListener() {
            @Override
            public void onResult(HJPermission.Type type, boolean granted) {
            }
        });
        hjPermission.showPermissionOverlay();
    }

    public void animateViewAlpha(View v, boolean active) {
        // When active, the alpha snaps to 0.3 with a duration of 0. When inactive, it eases back
        // to 1 over 300 ms.
        float alpha = active ? 0.3f : 1.0f;
        long duration = active ? 0 : 300;

        v.animate()
         .alpha(alpha)
         .setDuration(duration)
         .start();
    }

    public void relayout() {
        this.setSize(ScreenLayout.newScreenSize());
        this.setPoint(HJApp.screenLayout.safeArea.getOrigin());
        logoView.setLayout(ScreenLayout.createSquareLayout(context));

        // launchLabel is non-null only on first run. The other first-run views are then set too,
        // so they need no checks of their own.
        if (launchLabel != null)
        {
            Frame screenFrame = new Frame(ScreenLayout.newScreenSize());
            Frame logoFrame = new Frame(ScreenLayout.createSquareLayout(context));

            int size = ScreenLayout.getButtonSize(context);

            // These steps repeat the constructor's label, button, icon and version-label placement
            // with the current screen size, so positions match a fresh build.
            launchLabel.setSize(ViewGroup.LayoutParams.WRAP_CONTENT);
            launchLabel.measure(0, 0);
            int height = launchLabel.getMeasuredHeight();


            float center = screenFrame.getCenterY() - height * 0.5f;
            int top = (int)center < logoFrame.getBottomEdge() ? logoFrame.getBottomEdge() + 20 : (int)center;

            launchLabel.applySize(screenFrame.getWidth(), height);
            launchLabel.setX(0);
            launchLabel.setY(top);

            launchButton.setSize(size);
            launchButton.setX(screenFrame.getCenterX() - size * 0.5f);
            launchButton.setY(screenFrame.getHeight() - size * 3);

            cameraIcon.setSize(size * 0.45f);
            cameraIcon.setX((launchButton.layoutWidth - cameraIcon.layoutWidth) * 0.5f);
            cameraIcon.setY((launchButton.layoutHeight - cameraIcon.layoutHeight) * 0.5f);

            versionLabel.setSize(size);
            versionLabel.setX(launchButton.getX());
            versionLabel.setY(launchButton.getY());
        }
    }
}
