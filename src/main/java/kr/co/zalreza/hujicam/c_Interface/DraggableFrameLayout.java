package kr.co.zalreza.hujicam.c_Interface;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import app.media.AndroidUtils;
import app.media.Frame;
import app.media.Point;
import app.media.Size2;
import kr.co.zalreza.hujicam.a_Common.ScreenLayout;

/**
 * 터치 처리와 위치/크기 설정 기능을 제공하는 베이스 레이아웃입니다.
 */
public class DraggableFrameLayout extends FrameLayout {
    /**
     * These mirror LayoutParams width and height and can be negative MATCH_PARENT/WRAP_CONTENT
     * values. They are kept in sync only through setLayoutParams.
     */
    public int layoutWidth, layoutHeight;
    /**
     * Created on ACTION_DOWN. It stays null until the first down, and until then hitTest returns
     * false.
     */
    public Rect hitRect;
    public Context context;

    /**
     * 컨텍스트 설정
     *
     * @param context Context
     */
    public DraggableFrameLayout(Context context) {
        super(context);

        this.context = context;

        setSoundEffectsEnabled(false);
    }

    /**
     * 자식 클래스에서 클릭 이벤트 구현, 이 클래스에서는 구현하지 않습니다.
     *
     * @param v View
     */
    public void onClicked(View v) {

    }

    /**
     * 주어진 이벤트 위치에서 히트테스팅 테스트를 합니다.
     *
     * @param me MotionEvent
     * @return 히트테스트 성공 여부
     */
    public boolean hitTest(View v, MotionEvent me) {
        if (hitRect == null) {
            return false;
        }

        // Offset coordinates by view position
        int xPos = Math.round(v.getX() + me.getX());
        int yPos = Math.round(v.getY() + me.getY());

        // This overwrites the rect saved on ACTION_DOWN, so the test uses v's bounds at release
        // time.
        v.getHitRect(hitRect);
        return hitRect.contains(xPos, yPos);
    }

    /**
     * Touch 이벤트 리스너
     */
    @SuppressLint("ClickableViewAccessibility")
    public OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent me) {
            if (v == null) return false;

            // Ignore event if hidden
            if (getAlpha() == 0) {
                return false;
            }

            if (getVisibility() == View.INVISIBLE) {
                return false;
            }

            // The action is not masked, so multi-touch pointer events match no case and return
            // false.
            switch (me.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    hitRect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                    // Returning false here means the rest of the gesture is not handled by this
                    // listener.
                    return onTouchDown(v, me);
                }
                case MotionEvent.ACTION_MOVE: {
                    return onTouchMove(v, me);
                }
                case MotionEvent.ACTION_UP: {
                    // Release inside v's bounds counts as a tap; release outside goes to
                    // onTouchUpOutside.
                    if (hitTest(v, me)) {
                        return onTap(v, me);
                    }
                    return onTouchUpOutside(v, me);
                }
                case MotionEvent.ACTION_CANCEL: {
                    return onTouchCancel(v, me);
                }
            }
            return false;
        }
    };

    /**
     * 클릭 리스너
     */
    public OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            onClicked(v);
        }
    };

    /**
     * 자식 클래스에서 touchDown 이벤트 구현, 현재 클래스는 함수 만 구현함
     *
     * @param v  View
     * @param me MotionEvent
     * @return 이벤트 처리 여부
     */
    public boolean onTouchDown(View v, MotionEvent me) {
        return true;
    }

    /**
     * 자식 클래스에서 touchMove 이벤트 구현, 기본으로 touchCancel 처리를 따릅니다.
     *
     * @param v  View
     * @param me MotionEvent
     * @return 이벤트 처리 여부
     */
    public boolean onTouchMove(View v, MotionEvent me) {
        // By default every move is treated as a cancel, so an override of onTouchCancel also runs
        // on each move.
        return onTouchCancel(v, me);
    }

    /**
     * 자식 클래스에서 touch 이벤트 구현, 현재 클래스는 함수 만 구현함
     *
     * @param v  View
     * @param me MotionEvent
     * @return 이벤트 처리 여부
     */
    public boolean onTap(View v, MotionEvent me) {
        return true;
    }

    /**
     * 자식 클래스에서 touchUpOutside 이벤트 구현, 현재 클래스는 함수 만 구현함
     *
     * @param v  View
     * @param me MotionEvent
     * @return 이벤트 처리 여부
     */
    public boolean onTouchUpOutside(View v, MotionEvent me) {
        return false;
    }

    /**
     * 자식 클래스에서 touchCancel 이벤트 구현, 현재 클래스는 함수 만 구현함
     *
     * @param view  View
     * @param event MotionEvent
     * @return 이벤트 처리 여부
     */
    public boolean onTouchCancel(View view, MotionEvent event) {
        return false;
    }

    /**
     * X 좌표 이동 애니메이션
     *
     * @param slideIn true면 1→0 방향, false면 0→1 방향으로 재생 후 제거
     */
    public void slideHorizontal(boolean slideIn) {
        // Example with layoutWidth 300: true moves x from 300 to 0 in 300 ms; false moves x from 0
        // to 300 in 200 ms and then removes the view. A negative layoutWidth reverses the
        // direction.
        animateTo(layoutWidth, 0f, 0f, 0f, slideIn);
    }

    /**
     * Y 좌표 이동 애니메이션
     *
     * @param slideIn true면 1→0 방향, false면 0→1 방향으로 재생 후 제거
     */
    public void slideVertical(boolean slideIn) {
        animateTo(0f, layoutHeight, 0f, 0f, slideIn);
    }

    /**
     * 프레임 이동 애니메이션
     *
     * @param distanceX x좌표 이동 거리
     * @param distanceY y좌표 이동 거리
     * @param baseX     기준 x 위치
     * @param baseY     기준 y 위치
     * @param slideIn   true면 1→0 방향, false면 0→1 방향으로 재생하고 종료 후 부모에서 제거
     */
    public void animateTo(float distanceX, float distanceY, float baseX, float baseY, boolean slideIn) {
        ValueAnimator animator = new ValueAnimator();
        animator.setInterpolator(new AccelerateDecelerateInterpolator());

        if (slideIn) {
            animator.setDuration(300);
            animator.setFloatValues(1f, 0f);

        } else {
            animator.setDuration(200);
            animator.setFloatValues(0f, 1f);
        }
        ValueAnimator.AnimatorUpdateListener listener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float)animation.getAnimatedValue();
                setPosition(baseX + (distanceX * fraction), baseY + (distanceY * fraction));
            }
        };
        animator.addUpdateListener(listener);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                // Touch is turned back on in both directions. animateTo does not turn it off
                // itself. A cancelled animator also reaches onAnimationEnd.
                ScreenLayout.setTouchable(context, true);

                if (!slideIn) {
                    removeFromParent();
                }
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationStart(Animator arg0) {
            }
        });
        animator.start();
    }

    /**
     * 부모 뷰에서 현재 뷰를 제거
     */
    public void removeFromParent() {
        clearAnimation();

        ViewGroup parent = (ViewGroup)getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    /**
     * 위치 설정
     *
     * @param x x 좌표
     * @param y y 좌표
     */
    public void setPosition(float x, float y) {
        setX(x);
        setY(y);
    }

    /**
     * 위치 설정
     *
     * @param x x 좌표(px)
     * @param y y 좌표(px)
     */
    public void setPositionPx(int x, int y) {
        setX(x);
        setY(y);
    }

    /**
     * 레이아웃 사이즈 설정
     *
     * @param width  넓이
     * @param height 높이
     */
    public void setLayoutSize(float width, float height) {
        setLayoutParams(AndroidUtils.frameParamsFromFloats(width, height));
    }

    /**
     * 레이아웃 사이즈 설정
     *
     * @param width  넓이(px)
     * @param height 높이(px)
     */
    public void setLayoutSizePx(int width, int height) {
        setLayoutParams(AndroidUtils.frameParamsFromInts(width, height));
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        // Every size setter in this class ends here, which keeps layoutWidth/layoutHeight current.
        this.layoutWidth = params.width;
        this.layoutHeight = params.height;
    }

    /**
     * 프레임 레이아웃 설정
     *
     * @param layout HJLayout
     */
    public void setLayout(HJLayout layout) {
        setLayoutSizePx(layout.width, layout.height);
        setPositionPx(layout.x, layout.y);
    }

    /**
     * 위치 설정
     */
    public void setPoint(float pos) {
        // Sets x and y to the same value.
        setPosition(pos, pos);
    }

    public void setPoint(int pos) {
        setPositionPx(pos, pos);
    }

    public void setPoint(Point point) {
        setPosition(point.x, point.y);
    }

    public void setPoint(Frame rect) {
        setPositionPx(rect.getLeftPosition(), rect.getTopCoordinate());
    }

    /**
     * Copies the other layout's current x/y, including any offset from an animation.
     */
    public void setPoint(DraggableFrameLayout layout) {
        setPosition(layout.getX(), layout.getY());
    }

    public void setRect(Frame rect) {
        setPositionPx(rect.getLeftPosition(), rect.getTopCoordinate());
        setLayoutSizePx(rect.getWidth(), rect.getHeight());
    }

    /**
     * These setSize overloads with a single value make a square of that size.
     */
    public void setSize(float size) {
        setLayoutSize(size, size);
    }

    public void setSize(int size) {
        setLayoutSizePx(size, size);
    }

    public void setSize(Frame rect) {
        setLayoutSizePx(rect.getWidth(), rect.getHeight());
    }

    public void setSize(Size2 size) {
        setLayoutSize(size.width, size.height);
    }

    public void setSize(DraggableFrameLayout layout) {
        setLayoutSizePx(layout.layoutWidth, layout.layoutHeight);
    }
}
