/*
 * Dims the whole screen, fades in to show a film image with a "Developing" label, and fades out
 * again before telling its listener it was dismissed. The constructor builds an inner frame placed
 * by the given HJLayout and turned to the current sensor rotation; the film image fills that
 * frame, and the label's size and position are fractions of the frame's size. removeFromParent
 * only fades the view and leaves the actual removal to onDismissed.
 */
package app.ui.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.media.ImageUtils;
import app.media.Size2;

import kr.co.zalreza.hujicam.a_Common.HJApp;
import kr.co.zalreza.hujicam.a_Common.ScreenLayout;
import kr.co.zalreza.hujicam.c_Interface.AutoFitTextView;
import kr.co.zalreza.hujicam.c_Interface.DraggableFrameLayout;
import kr.co.zalreza.hujicam.c_Interface.HJLayout;
import kr.co.zalreza.hujicam.c_Interface.SizedImageView;

public class DevelopingOverlay extends DraggableFrameLayout {

    public interface DevelopingListener {
        void onDismissed();
    }

    DevelopingListener listener;

    SizedImageView filmView;
    AutoFitTextView developingText;

    @Override
    public void removeFromParent() {
        // setListener must be called before this, because onDismissed is called on the field
        // without a null check once the fade ends.
        animate().alpha(0.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                listener.onDismissed();
            }
        }).start();
    }

    public void setListener(DevelopingListener l) {
        listener = l;
    }

    public DevelopingOverlay(Context context, Size2 screenSize, HJLayout layout) {
        super(context);

        setBackgroundColor(Color.argb(229, 0, 0, 0));//TRANSPARENCY
        setSize(screenSize);
        setClickable(true);

        DraggableFrameLayout mainView = new DraggableFrameLayout(context);

        // Only the inner frame is rotated, so the dimmed background still covers the screen while
        // the film and label follow the device orientation.
        mainView.setRotation(HJApp.sensorReader.getRotationDegrees());
        mainView.setLayout(layout);
        addView(mainView);

        filmView = new SizedImageView(context);
        filmView.setSize(ViewGroup.LayoutParams.MATCH_PARENT);
        filmView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        filmView.setImageBitmap(ImageUtils.loadDrawableBitmap(getResources(), "film"));
        mainView.addView(filmView);

        int width = mainView.layoutWidth;
        int height = mainView.layoutHeight;

        int textWidth = (int)(width * 0.64);
        developingText = new AutoFitTextView(context);
        developingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textWidth * 0.15f);
        developingText.setTypeface(ScreenLayout.getBlackFont(context));
        developingText.setBackgroundColor(Color.TRANSPARENT);
        developingText.setGravity(Gravity.CENTER);
        developingText.setTextColor(Color.WHITE);
        developingText.applySize(textWidth, (int)(height * 0.24));
        developingText.setText("Developing");
        // Example: in a 1000x800 frame the label is 640x192 px with a 96 px font, placed at (60,
        // 538).
        developingText.moveTo((int)(width * 0.060), (int)(height * 0.673));
        mainView.addView(developingText);

        // 자연스럽게 나타나는 애니메이션을 보입니다.
        setAlpha(0.0f);
        animate().alpha(1.0f).setDuration(300).start();
    }
}
