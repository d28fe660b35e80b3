package kr.co.zalreza.hujicam.d_Main;

import static org.junit.Assert.*;

import android.Manifest;
import android.view.View;

import org.robolectric.annotation.GraphicsMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import kr.co.zalreza.hujicam.TestHost;
import kr.co.zalreza.hujicam.a_Common.HJApp;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.JpegCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HJMainTest {
    @Test
    public void firstRunWithCameraOpensTheCameraScreen() {
        TestHost.prepare(Manifest.permission.CAMERA);
        HJMain main = TestHost.startCamera();
        assertNotNull(main.splashView);
        assertEquals(View.VISIBLE, main.splashView.getVisibility());
        assertEquals(View.INVISIBLE, main.loadingView.getVisibility());
        assertTrue(new java.io.File(HJApp.settings.getFirstRunFile()).exists());
    }
}
