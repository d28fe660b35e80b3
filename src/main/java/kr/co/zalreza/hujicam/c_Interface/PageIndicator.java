package kr.co.zalreza.hujicam.c_Interface;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import app.media.AndroidUtils;
import kr.co.zalreza.hujicam.a_Common.ScreenLayout;

/**
 * 현재 페이지를 점으로 표시하는 인디케이터입니다.
 */
public class PageIndicator extends DraggableFrameLayout {
    int currentPage;
    int dotCount, dotSize, dotSpacing, padding;
    Paint paint;

    /**
     * 인디케이터 기본 설정
     *
     * @param context  Context
     * @param dotCount 점 개수
     */
    public PageIndicator(Context context, int dotCount) {
        super(context);

        // A background clears the ViewGroup's skip-drawing default; without one, onDraw would not
        // be called.
        setBackgroundColor(Color.WHITE);
        paint = new Paint();

        this.dotCount = dotCount;
        currentPage = 0;
        padding = 1;
        dotSize = (int)AndroidUtils.dpToPx(this.context, 6f);
        // The gap between dots equals the dot diameter.
        dotSpacing = dotSize;

        // With 3 dots of 18 px: 3*18 + 2*18 + 2 = 92 wide and 18 + 2 = 20 high. dotCount must be
        // at least 1; 0 gives 2 - dotSpacing.
        int layoutWidth = (dotCount * dotSize) + ((dotCount - 1) * dotSpacing) + (padding * 2); // Width x Height 설정
        int layoutHeight = dotSize + (padding * 2);
        setLayoutSizePx(layoutWidth, layoutHeight); // 너비, 높이
    }

    /**
     * 점을 그립니다. 현재 페이지의 점만 강조 색상으로 그립니다.
     *
     * @param canvas Canvas
     */
    @Override
    public void onDraw(Canvas canvas) {
        float xPosition = dotSize * 0.5f;
        float yPosition = dotSize * 0.5f;
        // The first dot's centre is padding plus the radius, truncated to whole pixels.
        int drawX = padding + (int)xPosition;
        int drawY = padding + (int)yPosition;

        for (int i = 0; i < dotCount; i++) {
            // Alpha 51 of 255 is 20% black for inactive dots.
            paint.setColor((i == currentPage) ? ScreenLayout.colorBlue : Color.argb(51, 0, 0, 0));
            canvas.drawCircle(drawX, drawY, dotSize * 0.5f, paint);
            drawX += dotSize + dotSpacing;
        }
    }

    /**
     * 현재 페이지 설정
     *
     * @param page 페이지 번호
     */
    public void setPage(int page) {
        // Skips the redraw when the page is unchanged. An out-of-range page highlights no dot.
        if (currentPage == page) return;

        currentPage = page;
        invalidate();
    }
}
