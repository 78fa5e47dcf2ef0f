/*
 * Maps each kind of texture data, whether image, SurfaceTexture or YUV, to its source class. Each
 * create returns a new source for the given Context. GlRender builds its source through create and
 * takes the GL program from that source.
 */
package com.veldevan.vrlib;

import android.content.Context;

import com.veldevan.vrlib.texture.GlTextureSource;
import com.veldevan.vrlib.texture.ImageTextureSource;
import com.veldevan.vrlib.texture.SurfaceTextureSourceImage;
import com.veldevan.vrlib.texture.YUVTextureSourceImage;

/**
 * GlTextureSource 数据类型
 */
public enum TextureSourceType {
    /**
     * Texture 数据类型
     */
    ImageTexture {
        @Override
        public GlTextureSource create(Context context) {
            return new ImageTextureSource(context);
        }
    },

    /**
     * 通过 SurfaceTexture 更新纹理
     */
    SurfaceTexture {
        @Override
        public GlTextureSource create(Context context) {
            return new SurfaceTextureSourceImage(context);
        }
    },

    /**
     * YUV 数据纹理
     */
    YUVTexture {
        @Override
        public GlTextureSource create(Context context) {
            return new YUVTextureSourceImage(context);
        }
    };

    /**
     * Each call gives a new source. GlRender destroys the previous one and registers itself as
     * both listeners on the new one.
     */
    public abstract GlTextureSource create(Context context);
}
