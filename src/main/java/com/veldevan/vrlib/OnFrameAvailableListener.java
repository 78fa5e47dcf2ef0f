/*
 * Single callback that receives a SurfaceTexture through onFrameAvailable.
 */
package com.veldevan.vrlib;

import android.graphics.SurfaceTexture;

public interface OnFrameAvailableListener {
    void onFrameAvailable(SurfaceTexture surfaceTexture);
}
