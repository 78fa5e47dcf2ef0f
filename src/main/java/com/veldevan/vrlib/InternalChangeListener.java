package com.veldevan.vrlib;

/**
 * 监听内部数据的变化
 */
public interface InternalChangeListener {

    /**
     * Texture 变化了，那么顶点、片元着色器也要跟着变化
     */
    void onProgramChangeRefurbish(TextureSourceType textureSourceType);
}
