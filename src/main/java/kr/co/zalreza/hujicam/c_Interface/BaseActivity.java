/*
 * Sets up every screen built on this base. onCreate locks the screen to portrait, keeps it on,
 * makes the window full screen with a transparent navigation bar, and extends the window under the
 * display cutout. Bar visibility is reapplied on every focus gain from the static
 * HJApp.gridShowing flag. hideSystemUi and showSystemUi are public so other code can switch
 * between the two states. Permission results become a local "NOTI_PERMISSIONS" broadcast, so
 * screens learn of them through a receiver instead of overriding this callback.
 */
package kr.co.zalreza.hujicam.c_Interface;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import kr.co.zalreza.hujicam.a_Common.HJApp;

/**
 * 풀스크린 기능을 구현했습니다.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * 상태 바 / 하단 내비게이션 바를 가립니다.
     */
    public void hideSystemUi() {
        // Used at creation and on every focus gain while the grid is not showing.
        View decorView = getWindow().getDecorView();

        // Sticky immersive mode lets a swipe show the bars for a short time; they then hide again
        // without a callback.
        decorView.setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
            View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * 상태 바 / 하단 내비게이션 바를 보여줍니다.
     * ( 촬영 시 셀피 모드에서 사용 )
     */
    public void showSystemUi() {
        // Called on a focus gain while HJApp.gridShowing is true.
        View decorView = getWindow().getDecorView();

        // The LAYOUT_* flags are kept so content stays laid out behind the bars and does not
        // resize when they appear.
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requests portrait for every screen built on this class.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Both window flags stay set for the activity's lifetime, since nothing here clears them.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // setNavigationBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }

        // Window features must be requested before content is set, so subclasses call
        // setContentView only after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Applied once at creation; onWindowFocusChanged reapplies the right state whenever focus
        // returns.
        hideSystemUi();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { // 노치 지원
            // Lets the layout extend into the display cutout on the short edges.
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first permission is reported. If the arrays are empty, indexing throws, the
        // catch swallows it, and no broadcast is sent.
        try {
            boolean isGranted = (grantResults[0] == PackageManager.PERMISSION_GRANTED);

            // Receivers register locally for "NOTI_PERMISSIONS" and read APP_PERMISSIONS and
            // APP_GRANTED.
            Intent intent = new Intent("NOTI_PERMISSIONS");
            intent.putExtra("APP_PERMISSIONS", permissions[0]);
            intent.putExtra("APP_GRANTED", isGranted);
            // A local broadcast stays inside the app's process and reaches only receivers
            // registered with LocalBroadcastManager.
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Bars can come back while focus is lost, for example behind a dialog. They are reapplied
        // on regaining focus, and shown only while the grid shows.
        if (hasFocus) {
            // The flag is read at the moment focus returns, so it must already hold the new value
            // when a dialog closes or the app resumes.
            if (HJApp.gridShowing) {
                showSystemUi();
            } else {
                hideSystemUi();
            }
        }
    }
}
