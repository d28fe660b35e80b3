/*
 * A text view that places and sizes itself with absolute x/y values and frame layout params, and
 * can shrink its font to fit a box. Every layout-params change goes through the overridden
 * setLayoutParams, which copies the requested width and height into public fields that callers
 * such as LabelButton read. These fields hold the raw param values, so after wrapContent they
 * contain the WRAP_CONTENT constant rather than pixels. Text size is always set in pixels.
 * textBounds holds the paint bounds of the current text, is refreshed by fitText or measureText,
 * and is read by setRX and setRY.
 */
package kr.co.zalreza.hujicam.c_Interface;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import app.media.AndroidUtils;
import app.media.Frame;
import app.media.Point;
import app.media.Size2;

public class AutoFitTextView extends AppCompatTextView {
    /**
     * Paint bounds of the text relative to its baseline origin, so top is usually negative. They
     * go stale when text or size changes until measureText or fitText runs again.
     */
    public Rect textBounds;
    public Context context;
    public int width, height;

    public AutoFitTextView(Context context) {
        super(context);
        this.context = context;
        textBounds = new Rect();
        setLayoutDirection(LAYOUT_DIRECTION_LTR);
    }

    /**
     * Starts at the current pixel size and lowers it by one pixel per step until the bounds are
     * strictly smaller than both limits. For example, a 40px start tries 40, 39, 38 and so on.
     * Sizes at or below 10 are never tried, so text that never fits keeps the last size tried
     * above 10. The box limits only the font: the view ends up WRAP_CONTENT.
     */
    public void fitText(String text, int maxWidth, int maxHeight) {
        setText(text);
        setLayoutParams(new FrameLayout.LayoutParams(maxWidth, maxHeight));
        // Shrink the text size until the text fits inside the given bounds
        for(float currentSize = getTextSize();
                currentSize > 10.0;
                currentSize  --) {
            setTextSize(currentSize);
            getPaint().getTextBounds(getText().toString(), 0,
                    getText().length(), textBounds);
            if (textBounds.width() < maxWidth
                    && textBounds.height() < maxHeight) {
                break;
            }
        }
        wrapContent();
        measureText();
    }

    public void moveTo(float newX, float newY) {
        this.setX(newX);
        this.setY(newY);
    }

    public void moveTo(int newX, int newY) {
        this.setX(newX);
        this.setY(newY);
    }

    public void applySize(float newWidth, float newHeight) {
        this.setLayoutParams(AndroidUtils.frameParamsFromFloats(newWidth, newHeight));
    }

    public void applySize(int newWidth, int newHeight) {
        this.setLayoutParams(AndroidUtils.frameParamsFromInts(newWidth, newHeight));
    }

    public void measureText() {
        getPaint().getTextBounds(this.getText().toString(), 0,
                getText().length(), this.textBounds);
    }

    public void wrapContent() {
        this.setLayoutParams(
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    public void setLayout(HJLayout layout) {
        applySize(layout.width, layout.height);
        moveTo(layout.x, layout.y);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        width = params.width;
        height = params.height;
    }

    /**
     * The one value is used for both x and y.
     */
    public void setPoint(float pointXY) {
        moveTo(pointXY, pointXY);
    }

    public void setPoint(int pointXY) {
        moveTo(pointXY, pointXY);
    }

    public void setPoint(Point newPoint) {
        moveTo(newPoint.x, newPoint.y);
    }

    public void setPoint(Frame newFrame) {
        moveTo(newFrame.getLeftPosition(), newFrame.getTopCoordinate());
    }

    public void setPoint(DraggableFrameLayout frameLayout) {
        moveTo(frameLayout.getX(), frameLayout.getY());
    }

    /**
     * Offsets x by the cached bounds, subtracting twice bounds.left and bounds.bottom. With left 2
     * and bottom 5, an edge at 100 gives x 91. measureText or fitText must have run for the
     * current text.
     */
    public void setRX(float textEdgeX) {
        super.setX(textEdgeX - textBounds.left * 2 - textBounds.bottom);
    }

    /**
     * Adds bounds.bottom and bounds.left to y. With left 2 and bottom 5, an edge at 100 gives y
     * 107.
     */
    public void setRY(float textEdgeY) {
        super.setY(textEdgeY + textBounds.bottom + textBounds.left);
    }

    public void setSize(float sizeWH) {
        applySize(sizeWH, sizeWH);
    }

    public void setSize(int sizeWH) {
        applySize(sizeWH, sizeWH);
    }

    public void setSize(Frame frameSize) {
        applySize(frameSize.getWidth(), frameSize.getHeight());
    }

    public void setSize(Size2 size2) {
        applySize(size2.width, size2.height);
    }

    public void setSize(DraggableFrameLayout frameLayout) {
        applySize(frameLayout.layoutWidth, frameLayout.layoutHeight);
    }

    /**
     * Treating the value as pixels keeps the units consistent with getTextSize, which returns
     * pixels, so fitText's one-pixel steps and LabelButton's size are pixel sizes.
     */
    @Override
    public void setTextSize(float size) {
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

}
