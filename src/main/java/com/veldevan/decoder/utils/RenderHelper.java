/*
 * Reads the pixels of an external OES texture into a Bitmap. It attaches the texture to a
 * temporary framebuffer, calls glReadPixels, then unbinds and deletes the framebuffer. All calls
 * act on the GL context current on the calling thread.
 */
package com.veldevan.decoder.utils;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.veldevan.vrlib.utils.ShaderUtils;

import java.nio.ByteBuffer;

/**
 * Render 帮助者
 *
 * @see GLES20
 */
public class RenderHelper {

    //保存纹理
    public static Bitmap saveTexture(
            int textureId
            , int width
            , int height) {
        // Ratios of 1 read exactly width by height pixels.
        return saveTexture(textureId, width, height, 1, 1);
    }

    //保存纹理
    public static Bitmap saveTexture(
            int textureId
            , int width
            , int height
            , int viewportRatioW
            , int viewportRatioH) {
        //纹理无效
        if (textureId < 0) {
            // Only negative ids are rejected; zero goes on to the framebuffer calls.
            return null;
        }

        //生成FrameBuffer
        int[] frameBuffers = new int[1];
        GLES20.glGenFramebuffers(1, frameBuffers, 0);
        ShaderUtils.checkGlError("glGenFramebuffers");

        //绑定FrameBuffer
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[0]);
        ShaderUtils.checkGlError("glBindFramebuffer");

        //绑定纹理link
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                textureId, 0);
        ShaderUtils.checkGlError("glFramebufferTexture2D");

        //开始读取像素
        ByteBuffer buf = ByteBuffer.allocate(width * viewportRatioW * height * viewportRatioH * 4);
        GLES20.glReadPixels(0, 0, width * viewportRatioW, height * viewportRatioH, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
        ShaderUtils.checkGlError("glReadPixels");

        //buf 放入图片
        Bitmap bitmap = Bitmap.createBitmap(width * viewportRatioW, (int) (height * viewportRatioH * 0.95f), Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buf);

        //解除绑定
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        ShaderUtils.checkGlError("glBindFramebuffer");

        //删除FrameBuffer
        GLES20.glDeleteFramebuffers(1, frameBuffers, 0);
        ShaderUtils.checkGlError("glDeleteFramebuffer");

        //返回bitmap
        return bitmap;

    }

}
