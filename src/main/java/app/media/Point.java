/*
 * A mutable 2D point with public float coordinates; the int constructor and setter just widen
 * their arguments to float.
 */
package app.media;

public class Point {
    public float x;
    public float y;

    public Point(float x, float y) { set(x, y); }
    public Point(int x, int y) { setFromInts(x, y); }

    public void set(float x, float y) {
        this.x = x; this.y = y;
    }

    public void setFromInts(int x, int y) {
        this.x = x; this.y = y;
    }
}
