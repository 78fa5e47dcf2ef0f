/*
 * Told the clamped scale each time PhotoGLSurfaceView applies a scale.
 */
package com.veldevan.decoder.videoview;

/**
 * 缩放比例
 */
public interface OnZoomScaleListener {

    void onZoomScale(float scale);

}
