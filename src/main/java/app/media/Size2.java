/*
 * A mutable width and height pair stored as floats. It can be built from one side for a square,
 * from two sides, or by copying another Size2.
 */
package app.media;

public class Size2 {
    public float width;
    public float height;

    public Size2(float size) { set(size, size); }
    public Size2(int size) { setFromInts(size, size); }
    public Size2(float width, float height) { set(width, height); }
    public Size2(int width, int height) { setFromInts(width, height);  }

    public Size2(Size2 size) {
        set(size.width, size.height);
    }

    public void set(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void setFromInts(int width, int height) {
        this.width = width;
        this.height = height;
    }


}
