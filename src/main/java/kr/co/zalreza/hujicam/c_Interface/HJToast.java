/*
 * Builds a rounded label that removes itself, for one of three messages. The constructor first
 * dismisses any toast already in the given parent. It then picks text and colors by style, sets
 * its padding, font and size, measures itself and turns to the sensor's rotation. Last, it starts
 * a fade whose end removes it from its parent. The parent is only searched for older toasts here;
 * attaching the new view to a parent is left to the caller.
 */
package kr.co.zalreza.hujicam.c_Interface;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import app.media.AndroidUtils;
import kr.co.zalreza.hujicam.R;
import kr.co.zalreza.hujicam.a_Common.HJApp;
import kr.co.zalreza.hujicam.a_Common.ScreenLayout;

/**
 * Android Toast 대신 구현했습니다.
 */
@SuppressLint("ViewConstructor")
public class HJToast extends AutoFitTextView {

    /**
     * Natural size in pixels, taken from the unconstrained measure pass in the constructor;
     * setting the rotation afterwards does not change these values.
     */
    public float measuredWidth, measuredHeight;

    /// 스타일
    public enum Style {
        LIGHT_ON, // Random Light Effects가 켜졌습니다.
        LIGHT_OFF, // Random Light Effects가 꺼졌습니다.
        PHOTO_SAVED; // 저장되었어요
    }

    public HJToast(Context context, FrameLayout parentLayout, Style style) {
        super(context);

        // 중복 토스트 제거
        removeExistingToasts(parentLayout);

        int barBackColor;
        int barTextColor;
        String barText;
        int paddingSide;
        int paddingHeight;

        // 스타일에 따라 색상 및 텍스트 조정
        if (style == Style.LIGHT_ON) {
            barText = AndroidUtils.getStringSafe(context, R.string.random_light_effects_on);
            barBackColor = Color.WHITE;
            barTextColor = Color.BLACK;

        } else if (style == Style.LIGHT_OFF) {
            barText = AndroidUtils.getStringSafe(context, R.string.random_light_effects_off);
            barBackColor = Color.BLACK;
            barTextColor = Color.WHITE;

        } else if (style == Style.PHOTO_SAVED) {
            barText = AndroidUtils.getStringSafe(context, R.string.saved);
            barBackColor = Color.WHITE;
            barTextColor = Color.BLACK;

        } else {
            // A null style lands here, giving no text and fully transparent colors.
            barText = null;
            barBackColor = Color.TRANSPARENT;
            barTextColor = Color.TRANSPARENT;
        }

        // Padding and corner radius are fixed dp values converted to pixels, so they scale with
        // screen density, while the text size comes from the shared screen layout in pixels.
        paddingSide = (int)AndroidUtils.dpToPx(context, 15f);
        paddingHeight = (int)AndroidUtils.dpToPx(context, 5f);
        int cornerRadius = (int)AndroidUtils.dpToPx(context, 20f);
        int textSize = ScreenLayout.getDescriptionTextSize(this.context);

        // 너비 설정
        setSize(ViewGroup.LayoutParams.WRAP_CONTENT);

        // 패딩 설정
        setPadding(paddingSide, paddingHeight, paddingSide, paddingHeight);

        // 텍스트 사이즈 설정
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // 배경색 설정
        setBackgroundColor(barBackColor);

        // 텍스트 색상 설정
        setTextColor(barTextColor);

        // 텍스트 폰트 설정
        setTypeface(ScreenLayout.getLightButtonFont(context));

        // 텍스트 위치 설정
        setGravity(Gravity.CENTER);

        // 텍스트 설정
        setText(barText);

        // 코너 라운딩 설정
        GradientDrawable drawable = new GradientDrawable();
        // The rounded drawable replaces the plain background color set above, carrying the same
        // color so the bar keeps its fill inside the 20 dp corners.
        drawable.setColor(barBackColor);
        drawable.setCornerRadius(cornerRadius);
        setBackground(drawable);

        // 뷰 크기 측정
        measure(0, 0);
        // measure(0, 0) passes UNSPECIFIED specs with size 0, so these are the text's natural
        // width and height plus padding.
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();

        // 방향 설정
        float degrees = HJApp.sensorReader.getRotationDegrees();
        // Uses the rotation the sensor reader reports when the toast is built; later device
        // rotation does not update it.
        setRotation(degrees);

        // 애니메이션 설정
        AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
        // The label stays fully opaque for the 750 ms offset, then fades to 0 over 300 ms, so it
        // is gone about 1050 ms after starting. Fill-after keeps alpha at 0 until dismiss removes
        // it, so it does not flash back to opaque.
        aa.setDuration(300);
        aa.setFillEnabled(true);
        aa.setFillAfter(true);
        aa.setStartOffset(750);
        aa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                // Removal only happens through dismiss, so a toast lives until its fade ends or a
                // newer toast clears it.
                dismiss();
            }
        });

        // 애니메이션 시작
        startAnimation(aa);
    }

    /**
     * 중복 토스트 제거
     */
    public void removeExistingToasts(FrameLayout layout) {
        int childCount = layout.getChildCount();

        // Remove existing toasts (backwards, since removing shifts the indices)
        for (int i = childCount - 1; i >= 0; i--) {
            View childView = layout.getChildAt(i);
            // Matching is by exact simple class name, so only instances of this class itself are
            // dismissed, not subclasses with other names.
            if (childView.getClass().getSimpleName().equals("HJToast")) {
                HJToast toast = (HJToast)childView;
                toast.dismiss();
            }
        }
    }

    /**
     * 토스트 제거
     */
    public void dismiss() {
        // Any running fade is stopped first. The parent check makes a second dismiss, after the
        // view is already detached, do nothing.
        clearAnimation();

        ViewGroup parent = (ViewGroup)getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }
}
