package kr.co.zalreza.hujicam.d_Main;

import android.view.View;
import android.view.animation.Animation;

import kr.co.zalreza.hujicam.a_Common.HJApp;
import kr.co.zalreza.hujicam.a_Common.ScreenLayout;

/**
 * Applies the end state of a show/hide animation. visible is also stored in HJApp.gridShowing.
 */
class VisibilityAnimationListener implements Animation.AnimationListener {
    final boolean visible;
    final HJMain main;

    VisibilityAnimationListener(HJMain main, boolean visible) {
        this.main = main;
        this.visible = visible;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Only the visible case hides the camera screen and drops its developing overlay. The
        // hidden case leaves the camera screen as it is.
        if (visible) {
            main.cameraScreen.setVisibility(View.INVISIBLE);
            main.cameraScreen.removeDevelopingOverlay();
        }
        HJApp.gridShowing = visible;
        if (visible) {
            main.showSystemUi();
        } else {
            main.hideSystemUi();
        }
        // Touch is re-enabled whichever way the animation went.
        ScreenLayout.setTouchable(main, true);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }
}
