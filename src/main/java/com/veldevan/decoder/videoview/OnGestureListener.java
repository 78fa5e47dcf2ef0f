/*
 * Receives drag deltas, fling start and velocity, and pinch target scales from
 * CustomGestureDetector.
 */
package com.veldevan.decoder.videoview;

public interface OnGestureListener {
    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);

    void onScaleEnd();
}
