/*
 * Holds an integer Android Rect and offers reads, edge edits, insets and moves on it. Float inputs
 * are cast to int, which truncates toward zero. Every constructor builds a new Rect from the
 * source's numbers, so later changes to a source View or Rect don't reach the Frame. Several
 * getters return the same edge under different names.
 */
package app.media;

import android.graphics.Rect;
import android.view.View;

import kr.co.zalreza.hujicam.c_Interface.HJLayout;

public class Frame {
    private Rect rect;

    /**
     * Width and height are truncated, so Frame(99.9f, 50.5f) spans 0,0 to 99,50.
     */
    public Frame(float width, float height) { rect = new Rect(0, 0, (int)width, (int)height); }
    public Frame(float left, float top, float right, float bottom) { rect = new Rect((int)left, (int)top, (int)right, (int)bottom); }
    public Frame(int width, int height) { rect = new Rect(0, 0, width, height); }
    public Frame(Rect viewRect) { rect = new Rect(viewRect.left, viewRect.top, viewRect.right, viewRect.bottom); }
    public Frame(View v) { rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom()); }
    public Frame(Size2 size) { rect = new Rect(0,0,(int)size.width,(int)size.height);}
    /**
     * The layout's x and y become the top-left corner; right and bottom are x + width and y +
     * height.
     */
    public Frame(HJLayout layout) { rect = new Rect(layout.x, layout.y, layout.x+layout.width, layout.y+layout.height); }

    public int getRightEdge() { return rect.right; }
    public int getTopCoordinate() { return rect.top; }
    public int getLeft() { return rect.left; }
    public int getWidth() { return rect.width(); }
    public int getBottom() { return rect.bottom; }
    public int getLeftPosition() { return rect.left; }
    public int getRight() { return rect.right; }
    /**
     * Rect.centerX is (left + right) >> 1, so it rounds down: left 0 and right 5 give 2.
     */
    public int getCenterX() { return rect.centerX(); }
    public int getCenterXPosition() { return rect.centerX(); }
    public int getBottomEdge() { return rect.bottom; }
    public int getLeftCoordinate() { return rect.left; }
    public int getCenterY() { return rect.centerY(); }
    public int getCenterYPosition() { return rect.centerY(); }
    public int getTopPosition() { return rect.top; }
    public int getHeight() { return rect.height(); }
    public int getTop() { return rect.top; }

    public Point getOrigin() {
        return new Point(getLeftPosition(), getTopCoordinate());
    }

    public Size2 getSize() {
        return new Size2(getWidth(), getHeight());
    }

    /**
     * Rect.contains counts the left and top edges but not the right and bottom, and an empty rect
     * contains no point.
     */
    public boolean contains(int x, int y) {
        return rect.contains(x, y);
    }

    /*******************************************
     * getter & setter
     *******************************************/
    public void setRight(float xRight) { rect.right = (int) xRight; }
    /**
     * Each single-edge setter moves one edge only, so width or height changes, and nothing keeps
     * left at or below right.
     */
    public void setBottom(float yBottom) { rect.bottom = (int) yBottom; }
    public void setTop(float yTop) { rect.top = (int) yTop; }
    public void setLeft(float xLeft) { rect.left = (int) xLeft; }

    /*******************************************
     * app.media.Frame 에 저장된 rect의 크기를 키우거나 줄임
     *******************************************/
    public void insetBy(int dx, int dy) {
        // Rect.inset adds dx to left and dy to top and subtracts them from right and bottom:
        // 0,0,100,50 inset by 10,5 becomes 10,5,90,45. Negative values grow the rect.
        rect.inset(dx, dy);
    }

    public void insetBy(float dx, float dy) {
        insetBy((int) dx, (int) dy);
    }

    /*******************************************
     * app.media.Frame 에 저장된 rect를 평행이동
     *******************************************/
    public void offsetBy(int dx, int dy) {
        rect.offset(dx, dy);
    }

    public void offsetBy(float dx, float dy) {
        offsetBy((int)dx, (int)dy);
    }

    /*******************************************
     * Top,Bottom,Left,Right 각각의 Edge 별로 조정
     *******************************************/
    public void insetEdges(int left, int top, int right, int bottom) {
        // Positive values pull each edge inward independently; if left + right exceeds the width,
        // getWidth turns negative.
        this.rect.left += left;
        this.rect.top += top;
        this.rect.right -= right;
        this.rect.bottom -= bottom;
    }

    /*******************************************
     * 너비 유지하면서 Left 이동
     *******************************************/
    public void setLeftKeepWidth(float left) {
        // Width is read before setLeft runs, because moving left alone would change it. With left
        // 10 and right 110, setLeftKeepWidth(30.7f) gives left 30 and right (int)130.7 = 130.
        int width = this.getWidth();
        this.setLeft(left);
        this.setRight(left + width);
    }

    // 높이를 유지하면서 Frame Top, Bottom을 변경한다.
    public void setTopKeepHeight(float top) {
        int height = getHeight();
        setTop(top);
        setBottom(top+height);
    }

    /**
     * Int arguments come here without a cast, while float calls such as the one in
     * setTopKeepHeight go to the float overload.
     */
    public void setTop(int yTop) {
        rect.top = yTop;
    }
}
