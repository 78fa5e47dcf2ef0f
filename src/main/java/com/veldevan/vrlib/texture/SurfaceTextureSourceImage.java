/*
 * Creates an external OES texture on the GL thread and wraps it in a SurfaceTexture that a
 * producer such as a decoder draws into. The frame callback arrives on the thread SurfaceTexture
 * uses; it calls the optional listener and reports an update. The next updateTexture then latches
 * the newest frame into the texture, copies its transform and binds the texture to unit 0 as
 * sTexture. A new GL surface replaces the SurfaceTexture, so producers must fetch it again from
 * getSurfaceTexture after that.
 */
package com.veldevan.vrlib.texture;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.veldevan.vrlib.OnFrameAvailableListener;
import com.veldevan.vrlib.TextureSourceType;
import com.veldevan.vrlib.utils.ShaderUtils;

/**
 * Texture fed by a SurfaceTexture, e.g. the output surface of a hardware decoder. The
 * SurfaceTexture exists once the GL surface was created; each new frame it gets is latched on
 * the next draw.
 */
public class SurfaceTextureSourceImage extends GlTextureSource {
    private final int[] textures = new int[1];
    private SurfaceTexture surfaceTexture;
    private OnFrameAvailableListener frameAvailableListener;
    /**
     * Receives the 4x4 matrix from getTransformMatrix on each latch.
     */
    private final float[] transform = new float[16];

    public SurfaceTextureSourceImage(Context context) {
        super(context);
    }

    @Override
    public synchronized void onSurfaceCreated() {
        super.onSurfaceCreated();
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        ShaderUtils.checkGlError("SurfaceTextureSourceImage glTexParameter");
        // Releasing the old SurfaceTexture cuts off any producer still writing to it; the producer
        // has to attach to the new one.
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        surfaceTexture = new SurfaceTexture(textures[0]);
        surfaceTexture.setOnFrameAvailableListener(texture -> {
            // The listener is read once into a local because setOnFrameAvailableListener can
            // change the field from another thread without the lock.
            OnFrameAvailableListener listener = frameAvailableListener;
            if (listener != null) {
                listener.onFrameAvailable(texture);
            }
            notifyTextureUpdated();
        });
    }

    public synchronized SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public void setOnFrameAvailableListener(OnFrameAvailableListener listener) {
        this.frameAvailableListener = listener;
    }

    /**
     * Repeated calls with the same size do nothing. A new size also becomes the SurfaceTexture's
     * default buffer size, which applies to producers that do not set a size of their own.
     */
    public void setTextureSize(int width, int height) {
        if (width == textureWidth && height == textureHeight) {
            return;
        }
        textureWidth = width;
        textureHeight = height;
        if (surfaceTexture != null) {
            surfaceTexture.setDefaultBufferSize(width, height);
        }
        notifyTextureDimensionChanged();
    }

    @Override
    public synchronized boolean updateTexture() {
        // Before the first onSurfaceCreated there is nothing to latch, so false is returned and no
        // uniform is set.
        if (surfaceTexture == null) {
            return false;
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        // updateTexImage must run on the thread whose GL context owns the texture, and it takes
        // the most recent frame the producer has queued.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(transform);
        GLES20.glUniform1i(glProgram.getUniformHandle("sTexture"), 0);
        return true;
    }

    @Override
    public TextureSourceType getTextureType() {
        return TextureSourceType.SurfaceTexture;
    }

    @Override
    public synchronized void destroy() {
        // The SurfaceTexture is released before its texture is deleted, and both are cleared so a
        // second destroy does nothing.
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (textures[0] != 0) {
            GLES20.glDeleteTextures(1, textures, 0);
            textures[0] = 0;
        }
        super.destroy();
    }
}
