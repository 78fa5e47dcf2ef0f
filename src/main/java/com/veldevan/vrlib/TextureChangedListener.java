package com.veldevan.vrlib;

/**
 * Lets a texture source report a size change or a new frame to the renderer.
 */
public interface TextureChangedListener {
    /**
     * 数据出站出现变化（长宽）
     *
     * @param width  width
     * @param height height
     */
    void onTextureSizeChanged(int width, int height);


    /**
     * Texture updated
     */
    void onTextureUpdated();
}
