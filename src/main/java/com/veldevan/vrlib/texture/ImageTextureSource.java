/*
 * Keeps one GL_TEXTURE_2D texture and uploads a Bitmap into it on the GL thread. setImage may be
 * called from any thread; under this object's lock it only stores the bitmap, records its size and
 * raises a flag. updateTexture runs for each drawn frame: it uploads the stored bitmap when
 * flagged, then binds the texture to unit 0 for the sTexture sampler. onSurfaceCreated raises the
 * flag again so that a new GL context receives the last image.
 */
package com.veldevan.vrlib.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.veldevan.vrlib.TextureSourceType;
import com.veldevan.vrlib.utils.ShaderUtils;

/**
 * Texture taken from a Bitmap; a new image is uploaded on the next frame drawn.
 */
public class ImageTextureSource extends GlTextureSource {
    private final int[] textures = new int[1];
    private Bitmap pendingImage;
    private boolean needsUpload;

    public ImageTextureSource(Context context) {
        super(context);
    }

    @Override
    public void onSurfaceCreated() {
        super.onSurfaceCreated();
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        ShaderUtils.checkGlError("ImageTextureSource glTexParameteri");
        synchronized (this) {
            needsUpload = true;
        }
    }

    public synchronized void setImage(Bitmap image) {
        if (image == null) {
            return;
        }
        // Only the reference is kept. The bitmap's pixels are read at upload time, which happens
        // again after every new GL surface.
        pendingImage = image;
        needsUpload = true;
        // The dimension listeners fire only when the size differs; replacing one 1920x960 image
        // with another only reports an update.
        boolean sizeChanged = image.getWidth() != textureWidth || image.getHeight() != textureHeight;
        textureWidth = image.getWidth();
        textureHeight = image.getHeight();
        if (sizeChanged) {
            notifyTextureDimensionChanged();
        }
        notifyTextureUpdated();
    }

    @Override
    public synchronized boolean updateTexture() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        // With no image yet, the texture is bound with no data and true is still returned.
        if (needsUpload && pendingImage != null) {
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, pendingImage, 0);
            ShaderUtils.checkGlError("ImageTextureSource texImage2D");
            needsUpload = false;
        }
        GLES20.glUniform1i(glProgram.getUniformHandle("sTexture"), 0);
        return true;
    }

    @Override
    public TextureSourceType getTextureType() {
        return TextureSourceType.ImageTexture;
    }

    @Override
    public void destroy() {
        // A zero id means the texture was never generated or has already been deleted, so destroy
        // may run more than once.
        if (textures[0] != 0) {
            GLES20.glDeleteTextures(1, textures, 0);
            textures[0] = 0;
        }
        super.destroy();
    }
}
