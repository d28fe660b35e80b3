package app.ui.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.Timer;
import java.util.TimerTask;

import kr.co.zalreza.hujicam.a_Common.HJApp;
import kr.co.zalreza.hujicam.a_Common.ScreenLayout;
import kr.co.zalreza.hujicam.c_Interface.AutoFitTextView;
import kr.co.zalreza.hujicam.c_Interface.DraggableFrameLayout;
import kr.co.zalreza.hujicam.c_Interface.HJLayout;

/**
 * CountdownView 클래스는 화면에 숫자로 촬영 타이머를 보여줍니다.
 */
public class CountdownView extends DraggableFrameLayout {
    // 카운트다운이 끝났을 때 알리기 위한 콜백 함수 인터페이스 목록을 정의합니다.
    public interface CountdownListener {
        void onSkipped();           // 카운트다운을 생략한 경우 발생합니다.
        void onFinished();          // 카운트다운이 끝났을 때 발생합니다.
    }

    // 카운트다운이 끝났을 때 콜백 함수를 호출하기 위한 인터페이스입니다.
    CountdownListener listener;

    // 메시지 전송 타이머를 정의합니다.
    Timer timer;

    // 이전 숫자를 숨기고 새 숫자를 나타내는 이벤트를 처리합니다.
    TimerTask tickTask = new TimerTask() {
        @Override
        public void run() {
            try {
                // Starting from 3, the constructor shows 3, ticks show 2 and 1, and the third tick
                // finishes, so the countdown lasts 3 seconds.
                remaining--;
                Message msg = uiHandler.obtainMessage();
                if (remaining == 0) {
                    msg.arg1 = 0;
                    uiHandler.sendMessage(msg);
                } else {
                    msg.arg1 = 1;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // 메시지를 수신하면 새 숫자를 나타냅니다.
    @SuppressLint("HandlerLeak")
    final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == 0) {
                // Cancelling first stops further ticks before the listener acts.
                timer.cancel();
                listener.onFinished();
            } else {
                showNextNumber();
            }
        }
    };

    // 카운트다운을 나타낼 텍스트 레이블입니다.
    AutoFitTextView countdownText;

    // 카운트다운을 끝내기 위해 남은 숫자입니다.
    int remaining;

    /**
     * 매개변수가 주어진 생성자입니다.
     */
    public CountdownView(Context context) {
        super(context);
        setSize(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundColor(Color.TRANSPARENT);

        // 클릭 이벤트 핸들러를 설정합니다.
        setOnClickListener(clickListener);
        setClickable(true);

        // 카운트다운 레이블의 글씨크기를 구합니다.
        int fontSize;
        Typeface tf;
        if (HJApp.previewEnlarged) {
            fontSize = ScreenLayout.getHandleSize(context);
            tf = ScreenLayout.getMediumValueFont(context);
        } else {
            fontSize = ScreenLayout.getPreviewButtonSize(context);
            tf = ScreenLayout.getThinTitleFont(context);
        }

        // 카운트다운 레이블을 생성합니다.
        countdownText = new AutoFitTextView(context);
        countdownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        countdownText.setShadowLayer(20.0f, 0.0f, 0.0f, Color.argb(200, 0, 0, 0));
        countdownText.setBackgroundColor(Color.TRANSPARENT);
        countdownText.setGravity(Gravity.CENTER);
        countdownText.setSize(ViewGroup.LayoutParams.WRAP_CONTENT);
        countdownText.setTextColor(Color.WHITE);
        countdownText.setTypeface(tf);
        countdownText.setText("99");
        // Measured with "99" so the label fits any two-digit count, including 10, without resizing
        // as numbers change.
        countdownText.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        countdownText.applySize(countdownText.getMeasuredWidth(), countdownText.getMeasuredHeight());
        addView(countdownText);

        // 남은 횟수를 초기화합니다.
        // A timerIndex of 1 gives 3 ticks. Any other value gives 10.
        if (HJApp.timerIndex == 1) {
            remaining = 3;
        } else {
            remaining = 10;
        }
        // 첫 숫자를 표시합니다.
        showNextNumber();

        // 카운트다운을 시작합니다.
        startTimer();
    }

    /**
     * 카운트다운을 클릭할 때 타이머가 취소됩니다.
     */
    @Override
    public void onClicked(View mainView) {
        // A listener must be set before the countdown can be tapped.
        timer.cancel();
        listener.onSkipped();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A countdown whose view is gone stops without finishing.
        timer.cancel();
        uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 타이머를 시작합니다.
     */
    void startTimer() {
        timer = new Timer();
        // A TimerTask can be scheduled only once, so calling startTimer again throws
        // IllegalStateException.
        timer.schedule(tickTask, 1000, 1000);
    }

    /**
     * 컨트롤 위치를 갱신합니다.
     * 저장 여부와 기기 방향에 따라 레이블 위치가 다릅니다.
     */
    public void updatePosition() {
        Rect r;

        countdownText.setRotation(HJApp.sensorReader.getRotationDegrees());
        if (HJApp.previewEnlarged) {
            // 기기 방향에 따라 위치를 정합니다.
            r = HJApp.screenLayout.previewRect;
            int orientation = HJApp.sensorReader.orientation;
            // Cases 2 and 3 centre vertically by the label's width, as for a label turned
            // sideways. Values outside 0–3 leave the position unchanged.
            if (orientation == 0) {
                countdownText.setX(r.centerX() - countdownText.width*0.5f);
                countdownText.setY(0.0f);
            } else if (orientation == 2) {
                countdownText.setX(r.right - countdownText.height*.85f);
                countdownText.setY(r.centerY() - countdownText.width*0.5f);
            } else if (orientation == 1) {
                countdownText.setX(r.centerX() - countdownText.width*0.5f);
                countdownText.setY(r.bottom - countdownText.height);
            } else if (orientation == 3) {
                countdownText.setX(0.0f);
                countdownText.setY(r.centerY() - countdownText.width*0.5f);
            }

        } else {
            // 그렇지 않은 경우 작은 레이아웃의 중앙에 표시합니다.
            HJLayout layout = HJApp.screenLayout.smallIconLayout;
            countdownText.setX(layout.getCenterX() - countdownText.width*0.5f);
            countdownText.setY(layout.getCenterY() - countdownText.height*0.5f);
        }
    }

    /**
     * 다음 번 숫자를 표시합니다.
     */
    public void showNextNumber() {
        updatePosition();
        countdownText.clearAnimation();
        countdownText.setText(String.valueOf(remaining));
        countdownText.setAlpha(1.0f);
        // Each number fades over 1000 ms, the same as the tick period, so it is gone when the next
        // one appears.
        countdownText.animate().alpha(0.0f).setDuration(1000).start();
    }

    /**
     * 콜백을 등록합니다.
     * @param listener 인터페이스를 구현한 콜백 객체를 설정합니다.
     */
    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }
}
