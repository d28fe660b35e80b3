/*
 * An ImageView that remembers the width and height from the last layout params it was given. It
 * offers the same position and size helpers as DraggableFrameLayout, and all of them end in
 * setX/setY or setLayoutParams. hasImage follows whether the last bitmap or drawable set was
 * non-null.
 */
package kr.co.zalreza.hujicam.c_Interface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import app.media.AndroidUtils;
import app.media.Frame;
import app.media.Point;
import app.media.Size2;

/**
 * 레이아웃 크기를 기억하는 ImageView입니다.
 */
public class SizedImageView extends AppCompatImageView {

    /**
     * 레이아웃에 지정된 넓이와 높이
     */
    public int layoutWidth, layoutHeight;
    /**
     * True after a non-null bitmap or drawable is set and false after null, since both setters
     * update it.
     */
    public boolean hasImage;

    /**
     * imageView 기본 설정
     *
     * @param context Context
     */
    public SizedImageView(Context context) {
        super(context);
        setSoundEffectsEnabled(false);
    }

    public int getCenterX() {
        // Uses the stored layout width, not the measured one. For example, x = 100 with
        // layoutWidth = 50 gives 125, while WRAP_CONTENT (-2) gives x - 1.
        return (int)(getX() + (layoutWidth * 0.5f));
    }

    public int getCenterY() {
        return (int)(getY() + (layoutHeight * 0.5f));
    }

    public Point getPoint() {
        return new Point(getX(), getY());
    }

    public Frame getRect() {
        // The far corner is the position plus the stored layout size, so x = 10, y = 20 with a 30
        // by 40 layout passes 10, 20, 40, 60.
        return new Frame(getX(), getY(), getX() + layoutWidth, getY() + layoutHeight);
    }

    public void setPosition(float x, float y) {
        setX(x);
        setY(y);
    }

    public void setPositionPx(int x, int y) {
        setX(x);
        setY(y);
    }

    public void setLayoutSize(float width, float height) {
        setLayoutParams(AndroidUtils.frameParamsFromFloats(width, height));
    }

    public void setLayoutSizePx(int width, int height) {
        setLayoutParams(AndroidUtils.frameParamsFromInts(width, height));
    }

    public Size2 getSize() {
        return new Size2(layoutWidth, layoutHeight);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        hasImage = (bm != null);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        hasImage = (drawable != null);
    }

    public void setLayout(HJLayout layout) {
        setLayoutSizePx(layout.width, layout.height);
        setPositionPx(layout.x, layout.y);
    }

    /**
     * 사용 하는데 필요한 너비 및 높이 설정
     *
     * @param params LayoutParams
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // This override is the only place the stored size changes. Editing the params object
        // directly and then requesting layout leaves layoutWidth and layoutHeight stale. params
        // must not be null.
        layoutWidth = params.width;
        layoutHeight = params.height;
    }

    public void setPoint(float pos) {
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

    public void setPoint(DraggableFrameLayout layout) {
        setPosition(layout.getX(), layout.getY());
    }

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
        // Copies the other layout's stored size, which may be a WRAP_CONTENT or MATCH_PARENT
        // constant rather than pixels.
        setLayoutSizePx(layout.layoutWidth, layout.layoutHeight);
    }
}
