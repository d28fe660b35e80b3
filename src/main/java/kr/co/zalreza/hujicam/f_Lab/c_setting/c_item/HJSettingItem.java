/*
 * Builds a settings row that spans the full screen width at the standard bar height, with a
 * near-black background, and is not clickable. It also offers two helpers: a white chevron bitmap
 * sized on request, and a dimming effect that only works once the `active` flag is set. The nested
 * `Item` enum lists the row kinds by fixed integer value.
 */
package kr.co.zalreza.hujicam.f_Lab.c_setting.c_item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import app.media.AndroidUtils;

import kr.co.zalreza.hujicam.a_Common.ScreenLayout;
import kr.co.zalreza.hujicam.c_Interface.SettingItemBase;

public class HJSettingItem extends SettingItemBase {
    public int iconSize;
    public boolean active;

    public HJSettingItem(Context context) {
        super(context);

        int height = ScreenLayout.getBarHeight(this.context);
        setLayoutParams(AndroidUtils.absListParamsFromFloats(ScreenLayout.newScreenSize().width, height));
        setBackgroundColor(Color.argb(255, 15, 16, 17));
        setClickable(false);

        // `width` is read from the inherited state after the super constructor and the layout
        // params have run. The icon is 5% of it, so a width of 1080 gives an `iconSize` of 54.
        iconSize = (int)(width * 0.05f);
        active = false;
    }

    /**
     * RGB_565 has no alpha channel, so the area around the chevron is opaque rather than
     * transparent. Round caps and joins soften the three points of the stroke.
     */
    Bitmap createArrowBitmap(int width, int height) {
        final int strokeWidth = ScreenLayout.getLineWidth(context);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);

        Rect rect = new Rect(0, 0, width, height);
        // The stroke is strokeWidth wide and centred on the path; insetting by strokeWidth keeps it
        // inside the bitmap.
        rect.inset(strokeWidth, strokeWidth);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(Color.WHITE);

        // Right-pointing chevron
        Path path = new Path();
        // The chevron runs from the top centre to the right middle to the bottom centre of the
        // inset rect. For example, 40x40 with a stroke of 2 gives a rect of 2..38 and points
        // (20,2), (38,20), (20,38).
        path.moveTo(rect.centerX(), rect.top);
        path.lineTo(rect.right, rect.centerY());
        path.lineTo(rect.centerX(), rect.bottom);

        canvas.drawPath(path, paint);

        return bitmap;
    }

    /**
     * Does nothing unless `active` is true, so rows left inactive always keep their current alpha.
     */
    public void setDimmed(boolean dimmed, boolean animated) {
        if (!active)
            return;

        float alpha = dimmed ? 0.3f : 1.0f;
        if (animated) {
            // Dimming snaps to 0.3 at once, while undimming fades back to full alpha over 300 ms.
            int duration = dimmed ? 0 : 300;
            animate().alpha(alpha).setDuration(duration).start();
        } else {
            setAlpha(alpha);
        }
    }

    /**
     * Each value equals its declaration index, from 0 to 5.
     */
    public enum Item {
        HEADER (0),
        DETAIL (1),
        SWITCH (2),
        PURCHASE (3),
        SNS (4),
        BUTTON (5);

        private int value;

        Item(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
