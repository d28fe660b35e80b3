package kr.co.zalreza.hujicam.c_Interface;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import app.media.ImageUtils;
import app.media.Point;
import app.media.Size2;

/**
 * 탭하면 갤러리 앱을 여는 사진 버튼입니다.
 */
public class PhotosButton extends DraggableFrameLayout {
    public SizedImageView icon;
    OnPhotosClickListener listener;

    /**
     * 버튼과 아이콘 설정
     *
     * @param context Context
     * @param size    버튼 크기
     */
    public PhotosButton(Context context, Size2 size) {
        super(context);

        // Setup
        setSize(size);
        setBackgroundColor(Color.TRANSPARENT);
        // Taps come through the inherited touchListener, which calls onTap on release inside the
        // bounds.
        setOnTouchListener(touchListener);

        // Create icon
        int iconWidth = (int)(size.width * 0.8f);
        int iconHeight = (int)(size.height * 0.8f);
        icon = new SizedImageView(this.context);
        icon.setLayoutSizePx(iconWidth, iconHeight);
        icon.setImageBitmap(ImageUtils.loadDrawableBitmap(getResources(), "photos_icon"));
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        icon.setPosition((0.5f * layoutWidth) - (0.5f * iconWidth), (0.5f * layoutHeight) - (0.5f * iconHeight));
        addView(icon);
    }

    @Override
    public boolean onTap(View view, MotionEvent event) {
        Intent intent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_GALLERY);
            // NEW_TASK lets startActivity run from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("content://media/internal/images/media"));
        }
        // If no app handles the intent, nothing opens and the listener is still notified.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

        if (listener != null) {
            listener.onPhotosClick();
        }
        return true;
    }

    /**
     * Fade Out 처리
     */
    public void fadeOut() {
        // The button stays fully visible for 2.7 s, then fades over 300 ms. It becomes INVISIBLE
        // at 3.0 s, and from then on touchListener ignores touches.
        clearAnimation();
        // An earlier fade still waiting or running is stopped; its end hides the view, so
        // VISIBLE is set after it.
        animate().cancel();

        setAlpha(1.0f);
        setVisibility(View.VISIBLE);

        animate()
                .alpha(0.0f).setDuration(300)
                .setStartDelay(2700)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        setVisibility(View.INVISIBLE);
                    }
                })
                .start();
    }

    /**
     * Fade In 처리
     *
     * @param point 이동할 좌표
     */
    public void fadeIn(Point point) {
        clearAnimation();
        // A fade-out still waiting or running is stopped first, and its end hides the view. The
        // view is then shown again.
        animate().cancel();
        setVisibility(View.VISIBLE);

        // The point is a translation offset from the laid-out position, not an absolute x/y.
        animate()
                .alpha(1.0f)
                .translationX(point.x)
                .translationY(point.y)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setStartDelay(0)
                .setDuration(500)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                })
                .start();
    }

    /**
     * OnClickListener 설정
     *
     * @param l OnPhotosClickListener
     */
    public void setListener(OnPhotosClickListener l) {
        listener = l;
    }

    /**
     * 사진 버튼 탭 리스너
     */
    public interface OnPhotosClickListener {
        void onPhotosClick();
    }
}
