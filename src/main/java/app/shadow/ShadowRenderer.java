package app.shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

/**
 * Draws soft shadows from one base color: radial gradients for corners, linear ones for edges, and
 * a flat paint for the middle. The color and stop arrays are static, so every instance writes into
 * the same arrays on each draw call.
 */
public class ShadowRenderer {

    /**
     * 테두리 색상 배열
     */
    private static final int[] edgeColors = new int[3];

    /**
     * 테두리 색상 위치 배열
     */
    private static final float[] edgeStops = new float[]{0f, .5f, 1f};

    /**
     * 모서리 색상 배열
     */
    private static final int[] cornerColors = new int[4];

    /**
     * 모서리 색상 위치 배열
     */
    private static final float[] cornerStops = new float[]{0f, 0f, .5f, 1f};

    /**
     * 그림자 시작 색상
     */
    private int shadowColorStart;

    /**
     * 그림자 중간 색상
     */
    private int shadowColorMid;

    /**
     * 그려지는 부분 벡터 경로
     */
    private final Path path = new Path();

    /**
     * 페인트 객체(모서리)
     */
    private final Paint cornerPaint;

    /**
     * 페인트 객체(테두리)
     */
    private final Paint edgePaint;

    /**
     * 페인트 객체
     */
    private Paint pathPaint = new Paint();

    /**
     * 그림자 끝 색상
     */
    private int shadowColorEnd;

    /**
     * 중간 영역 페인트 객체
     */
    private final Paint centerPaint = new Paint();

    /**
     * 생성자
     */
    public ShadowRenderer() {
        this(Color.BLACK);
    }

    public ShadowRenderer(int color) {
        // setBaseColor only touches centerPaint, which is set up at its declaration, so it can run
        // before cornerPaint and edgePaint are assigned.
        setBaseColor(color);
        pathPaint.setColor(Color.TRANSPARENT);
        cornerPaint = new Paint(Paint.DITHER_FLAG);
        cornerPaint.setStyle(Paint.Style.FILL);
        // The copy takes cornerPaint's dither flag and FILL style, so cornerPaint must be
        // configured before this line.
        edgePaint = new Paint(cornerPaint);
    }

    /**************************************************
     * 모서리 그림자 그리기
     **************************************************/
    public void drawCorner(Canvas canvas, Matrix transform, RectF bounds, int offset, float start, float sweep) {
        // A negative sweep skips building the path, does not grow bounds and reverses the colors,
        // so the gradient's outer end is the darkest.
        boolean bounded = sweep < 0f;
        final Path path = ShadowRenderer.this.path;
        if (bounded) {
            // sweep이 음수이면 색상 순서를 뒤집음
            cornerColors[0] = 0;
            cornerColors[1] = shadowColorEnd;
            cornerColors[2] = shadowColorMid;
            cornerColors[3] = shadowColorStart;
        } else {
            // 호 경로를 만들고 그림자 크기만큼 영역을 넓힘
            path.rewind();
            path.moveTo(bounds.centerX(), bounds.centerY());
            path.arcTo(bounds, start, sweep);
            path.close();

            // A negative inset grows bounds by offset on every side, e.g. 20x20 with offset 8
            // becomes 36x36.
            float elevation = -offset;
            bounds.inset(elevation, elevation);

            // 그리려는 부분까지 색상 그라데이션 조정
            cornerColors[0] = 0;
            cornerColors[1] = shadowColorStart;
            cornerColors[2] = shadowColorMid;
            cornerColors[3] = shadowColorEnd;
        }

        // 그려지는 부분 및 색상 그라데이션 조정
        final float radius = bounds.width() / 2f;
        // RadialGradient needs a positive radius, so empty bounds draw nothing.
        if (radius <= 0f) return;

        // 그라데이션 위치 조정
        cornerStops[1] = 1f - offset / radius;
        // offset / radius is float division. With radius 18 and offset 8, stop 1 is 1 - 8/18 ≈
        // 0.556 and stop 2 falls halfway to 1, ≈ 0.778.
        cornerStops[2] = (1f - cornerStops[1]) / 2f + cornerStops[1];

        // 원형 그라데이션 적용
        cornerPaint.setShader(new RadialGradient(bounds.centerX(), bounds.centerY(), radius,
                cornerColors, cornerStops, Shader.TileMode.CLAMP));
        // save and restore bracket the transform and the clip, so neither leaks into later drawing
        // on this canvas.
        canvas.save();
        canvas.concat(transform);

        // sweep이 음수가 아니면 호 내부를 제외하고 그리기
        if (!bounded) {
            // Clipping out the wedge keeps the shadow from being painted under the shape itself.
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            canvas.drawPath(path, pathPaint);
        }

        // 해당 부위 색상 그리기
        canvas.drawArc(bounds, start, sweep, true, cornerPaint);
        canvas.restore();
    }

    /**************************************************
     * 테두리 그림자 그리기
     **************************************************/
    public void drawEdge(Canvas canvas, Matrix transform, RectF bounds, int offset) {

        // 테두리 영역 재조정 및 색상 그라데이션
        bounds.bottom += offset;
        // Both steps move only the top edge, up by offset, and the bottom stays put. For example,
        // top 10 and bottom 20 with offset 5 become 5..20. The caller's RectF is changed.
        bounds.offset(0f, -offset);
        // The gradient runs top to bottom from fully transparent to the start color, so the edge
        // is darkest at its bottom.
        edgeColors[0] = shadowColorEnd;
        edgeColors[1] = shadowColorMid;
        edgeColors[2] = shadowColorStart;

        // 선형 그라데이션 적용
        edgePaint.setShader(new LinearGradient(bounds.left, bounds.top, bounds.left,
                bounds.bottom, edgeColors, edgeStops, Shader.TileMode.CLAMP));

        // 테두리 그림자 그리기
        canvas.save();
        canvas.concat(transform);
        canvas.drawRect(bounds, edgePaint);
        canvas.restore();
    }

    /**
     * 중앙 부위 페인트 객체 반환
     *
     * @return 페인트 객체
     */
    public Paint getCenterPaint() {
        return centerPaint;
    }

    /**
     * 그림자 기본 색상 설정
     *
     * @param color 기본 색상
     */
    public void setBaseColor(int color) {
        // Keeps the RGB and replaces only the alpha: 0x44 (about 27%), 0x14 (about 8%) and 0.
        this.shadowColorStart = ColorUtils.setAlphaComponent(color, 0x44);
        this.shadowColorMid = ColorUtils.setAlphaComponent(color, 0x14);
        this.shadowColorEnd = ColorUtils.setAlphaComponent(color, 0x00);
        // The center fill uses the same color as the darkest end of the gradients, so the parts
        // meet without a visible seam.
        this.centerPaint.setColor(this.shadowColorStart);
    }

}
