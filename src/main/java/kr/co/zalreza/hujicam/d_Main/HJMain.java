package kr.co.zalreza.hujicam.d_Main;

import android.os.Bundle;
import android.view.KeyEvent;

import app.ui.camera.CameraScreenView;
import app.photo.grid.PhotoGridView;
import kr.co.zalreza.hujicam.c_Interface.BaseActivity;
import kr.co.zalreza.hujicam.c_Interface.DraggableFrameLayout;

import np.dcc.protect.EntryPoint;

/**
 * Main activity. Every lifecycle, key and back handler here is declared native and has no Java
 * body.
 */
public class HJMain extends BaseActivity {
    public DraggableFrameLayout headerView;

    /**
     * Package-private so VisibilityAnimationListener can hide splashView and remove its menu
     * panel.
     */
    CameraScreenView splashView;
    PhotoGridView loadingView;

    @Override
    protected native void onCreate(Bundle bundle);


    @Override
    public native boolean onKeyDown(int keyCode, KeyEvent event);

    @Override
    public native boolean onKeyUp(int keyCode, KeyEvent event);
    @Override
    public native void onBackPressed();// 뒤로 버튼 클릭 시


    @Override
    protected native void onStart();
    @Override
    protected native void onResume();
    @Override
    protected native void onStop();
    @Override
    protected native void onPause();
    @Override
    protected native void onDestroy();

    public native void M();
    public native void N();
    private native void O(boolean b);

    static{
        // Runs once at class load, so it always precedes any call to the native methods.
        EntryPoint.stub(20);
    }
}
