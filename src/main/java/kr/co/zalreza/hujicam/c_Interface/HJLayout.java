/*
 * Holds an integer rectangle whose size is a source size scaled by ImageUtils to fit inside or
 * cover a crop size. computeSize resets x and y to 0, so they change only when callers write the
 * public fields.
 */
package kr.co.zalreza.hujicam.c_Interface;

import app.media.ImageUtils;
import app.media.Size2;

public class HJLayout {
    public int x;
    public int y;
    public int width;
    public int height;

    public enum Aspect {
        FIT,
        FILL;
    }

    public HJLayout(float srcWidth, float srcHeight, float cropWidth, float cropHeight, Aspect aspect) {
        computeSize(srcWidth, srcHeight, cropWidth, cropHeight, aspect);
    }

    public HJLayout(HJLayout layout) {
        x = layout.x;
        y = layout.y;
        width = layout.width;
        height = layout.height;
    }

    /**
     * Centres truncate toward zero: x 0 and width 101 give 50.
     */
    public int getCenterY() { return (int) (y + height * 0.5f); }
    public int getCenterX() { return (int) (x + width * 0.5f); }

    /**
     * Resets the origin on every call and rounds the float size, so a computed width of 99.5
     * becomes 100.
     */
    public void computeSize(float srcWidth, float srcHeight, float cropWidth, float cropHeight, Aspect aspect) {
        Size2 newSize = null;
        x = 0;
        y = 0;
        if (aspect == Aspect.FIT) {
            newSize = ImageUtils.getFitSize(new Size2(srcWidth, srcHeight), new Size2(cropWidth, cropHeight));
        } else if (aspect == Aspect.FILL) {
            newSize = ImageUtils.getCoverSize(new Size2(srcWidth, srcHeight), new Size2(cropWidth, cropHeight));
        }
        width = Math.round(newSize.width);
        height = Math.round(newSize.height);
    }
}
