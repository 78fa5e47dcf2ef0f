/*
 * Single-method source of YUVRenderFrame objects for YUV rendering.
 */
package com.veldevan.decoder.videoview;

import com.veldevan.vrlib.texture.yuv.YUVRenderFrame;

public interface IYuvFrameProvider {

    /**
     * 获取YuvFrame，防止创建新对象重复创建。
     */
    YUVRenderFrame poolYuvFrame();
}
