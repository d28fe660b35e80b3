package kr.co.zalreza.hujicam.d_Main;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;

import app.ui.camera.CameraScreenView;
import app.photo.grid.PhotoGridView;
import kr.co.zalreza.hujicam.a_Common.HJApp;
import kr.co.zalreza.hujicam.c_Interface.BaseActivity;
import kr.co.zalreza.hujicam.c_Interface.DraggableFrameLayout;
import kr.co.zalreza.hujicam.c_Interface.HJPermission;

import np.dcc.protect.EntryPoint;

/**
 * Main activity. It builds the shared objects, shows the launch view and then hosts the camera
 * screen (cameraScreen) and the photo grid (photoGrid) in rootLayout.
 */
public class HJMain extends BaseActivity {
    public DraggableFrameLayout rootLayout;

    /**
     * Package-private so VisibilityAnimationListener can hide cameraScreen and remove its
     * developing overlay.
     */
    CameraScreenView cameraScreen;
    PhotoGridView photoGrid;

    CameraLaunchView launchView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        HJApp.activity = this;
        HJApp.init(this);

        rootLayout = new DraggableFrameLayout(this);
        setContentView(rootLayout);

        launchView = new CameraLaunchView(this);
        launchView.setListener(new CameraLaunchView.Listener() {
            @Override
            public void onLaunch() {
                // A delayed launch can arrive after the launch view is gone.
                if (launchView.getParent() == null) return;
                try {
                    new File(HJApp.settings.getFirstRunFile()).createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                cameraScreen = new CameraScreenView(HJMain.this);
                photoGrid = new PhotoGridView(HJMain.this);
                photoGrid.setVisibility(View.INVISIBLE);
                rootLayout.addView(cameraScreen);
                rootLayout.addView(photoGrid);
                rootLayout.removeView(launchView);
            }
        });
        rootLayout.addView(launchView);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (event.getRepeatCount() == 0) sendNotice("NOTI_VOLUME");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) return true;
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {// 뒤로 버튼 클릭 시
        sendNotice("NOTI_BACK");
    }

    @Override
    protected void onResume() {
        super.onResume();
        HJApp.sensorReader.onAttach();
        if (cameraScreen != null) cameraScreen.cameraView.onResume();
        // Permission overlays of the grid and viewer go; a fresh denial's broadcast comes later.
        HJPermission.removeOverlays(rootLayout);
        // The launch view's permission listeners are empty, so a grant made while the app was
        // away moves the launch on here (this also runs the first launch step).
        if (launchView.getParent() != null) {
            launchView.cancelPermission();
            launchView.onLaunchClicked();
        }
        sendNotice("NOTI_RESUME");
    }

    @Override
    protected void onPause() {
        super.onPause();
        HJApp.sensorReader.onDetach(this);
        if (cameraScreen != null) cameraScreen.cameraView.onPause();
    }

    private void sendNotice(String action) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
    }

    public void openGallery() {
        photoGrid.setVisibility(View.VISIBLE);
        slideGrid(true);
    }

    public void showCameraScreen() {
        cameraScreen.setVisibility(View.VISIBLE);
        slideGrid(false);
    }

    /**
     * Slides the photo grid up into view or down out of it. VisibilityAnimationListener applies the
     * end state.
     */
    private void slideGrid(boolean visible) {
        int height = rootLayout.getHeight();
        TranslateAnimation animation = new TranslateAnimation(0, 0, visible ? height : 0, visible ? 0 : height);
        animation.setDuration(300);
        animation.setAnimationListener(new VisibilityAnimationListener(this, visible));
        photoGrid.startAnimation(animation);
        if (!visible) photoGrid.setVisibility(View.INVISIBLE);
    }

    static{
        // Runs once at class load, before any other code of this class.
        EntryPoint.stub(20);
    }
}
