/*
 * The base row for option lists: a draggable frame that is not clickable by itself.
 * createCheckBitmap draws a blue check mark into an opaque bitmap sized by the caller.
 * setSelectedAnimated fades the row while it is pressed, but only once selectable is true.
 * getCheckPadding gives a spacing of 5% of screen width.
 */
package kr.co.zalreza.hujicam.f_Lab.c_setting.d_details;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import kr.co.zalreza.hujicam.a_Common.ScreenLayout;
import kr.co.zalreza.hujicam.c_Interface.AutoFitTextView;
import kr.co.zalreza.hujicam.c_Interface.DraggableFrameLayout;

public class CheckableOptionItem extends DraggableFrameLayout {

    /**
     * Package-private so rows in this package can create it and change its text and colour.
     */
    AutoFitTextView label;
    /**
     * Defaults to false. Code in this package must set it before any press fade appears.
     */
    boolean selectable;

    public CheckableOptionItem(Context context) {
        super(context);
        // The row does not take clicks itself.
        setClickable(false);
    }

    Bitmap createCheckBitmap(int width, int height) {
        int strokeWidth = ScreenLayout.getLineWidth(this.context);

        // Canvas
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        // RGB_565 has no alpha channel, so the check is drawn on an opaque background rather than
        // a transparent one.
        Canvas canvas = new Canvas(bitmap);

        // Draw area
        Rect area = new Rect(0, 0, width, height);
        // Insetting by the full stroke width keeps the round caps and joins inside the bitmap. A
        // stroke centred on the edge would be half clipped.
        area.inset(strokeWidth, strokeWidth);

        // Stroked Path
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(ScreenLayout.colorBlue);

        Path path = new Path();

        // The three points are fractions of the inset area. For example, a 110×110 bitmap with
        // stroke width 5 gives an inset area of 5..105, and the points (5, 61.3) → (34.3, 90) →
        // (105, 20).
        float x1 = area.left;
        float y1 = area.top + area.height() * 0.563f;
        path.moveTo(x1, y1);

        float x2 = area.left + area.width() * 0.293f;
        float y2 = area.top + area.height() * 0.85f;
        path.lineTo(x2, y2);

        float x3 = area.right;
        float y3 = area.top + area.height() * 0.15f;
        path.lineTo(x3, y3);

        canvas.drawPath(path, paint);

        // Return
        return bitmap;
    }

    public void setSelectedAnimated(boolean selected, boolean animated) {
        // Returns early whenever the selectable field is false; this method never sets that field.
        if (this.selectable == false) return;

        // A selected row dims to 0.3 opacity, and a deselected row returns to full opacity.
        float alpha = selected ? 0.3f : 1f;

        if (animated) {
            // On a press the fade completes immediately (0 ms). On a release the row fades back
            // over 300 ms.
            long duration = selected ? 0 : 300;
            this.animate()
                    .alpha(alpha)
                    .setDuration(duration)
                    .start();
        } else {
            this.setAlpha(alpha);
        }
    }

    /**
     * For example, a screen width of 1080 gives 54.
     */
    public int getCheckPadding() {
        return (int)(0.05f * ScreenLayout.newScreenSize().width);
    }
}
