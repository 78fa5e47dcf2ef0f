package com.veldevan.vrlib;

/**
 * Called on the GL thread from the renderer's surface callbacks.
 */
public interface RenderStatusListener {

    /**
     * Surface create callback.
     */
    void onSurfaceCreated();

    /**
     * Surface size changed.
     *
     * @param width  surface width
     * @param height surface height
     */
    void onSurfaceChanged(int width, int height);
}
