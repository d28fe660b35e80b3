// Stand-in for PhotoView's OnScaleChangedListener (com.github.chrisbanes.photoview is not served
// here): told of each zoom step, with its factor and focus.
package com.github.chrisbanes.photoview;

public interface OnScaleChangedListener {
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
