/*
 * Keeps three plane buffers, either allocated here or supplied by the caller, plus three GL
 * textures, one per plane. Writers on any thread change the buffers, the size and a dirty flag
 * under this object's lock, then report an update. updateTexture on the GL thread uploads all
 * three planes only when dirty, with the chroma planes at half width and half height.
 * getCurrentPixelsByte reads the same buffers back as one array.
 */
package com.veldevan.vrlib.texture;

import android.content.Context;
import android.opengl.GLES20;

import com.veldevan.vrlib.TextureSourceType;
import com.veldevan.vrlib.texture.yuv.YUVRenderFrame;
import com.veldevan.vrlib.utils.ShaderUtils;

import java.nio.ByteBuffer;

/**
 * Texture from planar YUV 4:2:0 (I420) frames: the Y, U and V planes go to three luminance
 * textures that the YUV fragment shader turns into RGB. Frames arrive either as plane buffers
 * the decoder writes into (setBuffer, then onBufferUpdated) or as whole frames (drawYUVFrame),
 * and are uploaded on the next frame drawn.
 */
public class YUVTextureSourceImage extends GlTextureSource {
    /**
     * Entries 0, 1 and 2 hold the Y, U and V textures and match texture units 0, 1 and 2 in
     * updateTexture.
     */
    private final int[] textures = new int[3];
    private ByteBuffer yBuffer;
    private ByteBuffer uBuffer;
    private ByteBuffer vBuffer;
    /**
     * Set by onBufferUpdated and cleared after the next upload.
     */
    private boolean dirty;

    public YUVTextureSourceImage(Context context) {
        super(context);
    }

    @Override
    public void onSurfaceCreated() {
        super.onSurfaceCreated();
        GLES20.glGenTextures(3, textures, 0);
        for (int texture : textures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        ShaderUtils.checkGlError("YUVTextureSourceImage glTexParameteri");
    }

    /**
     * Takes the decoder's plane buffers for a picture of the given size.
     */
    public synchronized void setBuffer(ByteBuffer y, ByteBuffer u, ByteBuffer v, int width, int height) {
        // The buffers are held by reference, so later decoder writes land directly in what
        // updateTexture uploads. setBuffer alone does not mark them dirty; onBufferUpdated must
        // follow.
        yBuffer = y;
        uBuffer = u;
        vBuffer = v;
        setTextureSize(width, height);
    }

    /**
     * Whether these are the plane buffers the texture reads from.
     */
    public synchronized boolean bufferInstance(ByteBuffer y, ByteBuffer u, ByteBuffer v) {
        // Compares references, not contents, so a caller can check whether it still feeds this
        // texture before writing into its buffers.
        return yBuffer == y && uBuffer == u && vBuffer == v;
    }

    public synchronized void setTextureSize(int width, int height) {
        // Only a real change fires the dimension listeners; 1280x720 followed by 1280x720 does
        // nothing.
        if (width == textureWidth && height == textureHeight) {
            return;
        }
        textureWidth = width;
        textureHeight = height;
        notifyTextureDimensionChanged();
    }

    /**
     * The plane buffers hold a new picture.
     */
    public void onBufferUpdated() {
        // Only the flag is set under the lock. The notification runs outside it, so listeners do
        // not hold this object's monitor.
        synchronized (this) {
            dirty = true;
        }
        notifyTextureUpdated();
    }

    /**
     * Copies a whole I420 frame (one buffer, or three planes) into the texture's planes.
     */
    public void drawYUVFrame(YUVRenderFrame frame) {
        if (frame == null || frame.frameWidth <= 0 || frame.frameHeight <= 0) {
            return;
        }
        int ySize = frame.getYBufferSize();
        int uSize = frame.getUBufferSize();
        int vSize = frame.getVBufferSize();
        synchronized (this) {
            // New direct buffers are allocated only when a plane's size differs, so frames of the
            // same size reuse them. This also replaces buffers handed in by setBuffer, after which
            // bufferInstance returns false for those buffers.
            if (yBuffer == null || yBuffer.capacity() != ySize || uBuffer.capacity() != uSize || vBuffer.capacity() != vSize) {
                yBuffer = ByteBuffer.allocateDirect(ySize);
                uBuffer = ByteBuffer.allocateDirect(uSize);
                vBuffer = ByteBuffer.allocateDirect(vSize);
            }
            // A single buffer is read as Y, U and V back to back from position 0. If the frame
            // reports planes of 307200, 76800 and 76800 bytes, it needs 460800 bytes; a shorter
            // buffer drops the frame with no update.
            ByteBuffer whole = frame.getYUVBuffer();
            if (whole != null) {
                // duplicate gives its own position and limit, so the frame's buffer keeps its
                // state.
                ByteBuffer source = whole.duplicate();
                source.position(0);
                if (source.remaining() < ySize + uSize + vSize) {
                    return;
                }
                copy(source, 0, ySize, yBuffer);
                copy(source, ySize, uSize, uBuffer);
                copy(source, ySize + uSize, vSize, vBuffer);
            } else if (frame.yBuffer != null && frame.uBuffer != null && frame.vBuffer != null) {
                copy(frame.yBuffer.duplicate(), 0, ySize, yBuffer);
                copy(frame.uBuffer.duplicate(), 0, uSize, uBuffer);
                copy(frame.vBuffer.duplicate(), 0, vSize, vBuffer);
            } else {
                // With neither layout there is nothing to copy, and the frame is ignored.
                return;
            }
            // The size is set after the copy while the lock is still held, so a reader holding the
            // lock sees planes and size change together.
            setTextureSize(frame.frameWidth, frame.frameHeight);
        }
        onBufferUpdated();
    }

    /**
     * Copies bytes offset to offset+length of source into target from its start, then flips target
     * so its position is 0 and its limit is the copied length. target needs at least length bytes
     * of room, or put throws BufferOverflowException.
     */
    private static void copy(ByteBuffer source, int offset, int length, ByteBuffer target) {
        ByteBuffer slice = source.duplicate();
        slice.position(offset);
        slice.limit(offset + length);
        target.clear();
        target.put(slice);
        target.flip();
    }

    /**
     * The current picture as one I420 array (Y, then U, then V), or an empty array before the
     * first one.
     */
    public synchronized byte[] getCurrentPixelsByte() {
        if (yBuffer == null || uBuffer == null || vBuffer == null) {
            return new byte[0];
        }
        // Sizes come from the texture size, not the buffers: 640x480 gives 307200 bytes of Y and
        // 76800 each of U and V, 460800 in all. Each is then capped to its buffer's capacity.
        int ySize = textureWidth * textureHeight;
        int cSize = ySize / 4;
        ySize = Math.min(ySize, yBuffer.capacity());
        cSize = Math.min(cSize, Math.min(uBuffer.capacity(), vBuffer.capacity()));
        byte[] out = new byte[ySize + 2 * cSize];
        ((ByteBuffer) yBuffer.duplicate().position(0)).get(out, 0, ySize);
        ((ByteBuffer) uBuffer.duplicate().position(0)).get(out, ySize, cSize);
        ((ByteBuffer) vBuffer.duplicate().position(0)).get(out, ySize + cSize, cSize);
        return out;
    }

    @Override
    public synchronized boolean updateTexture() {
        // Nothing is bound until a picture and a positive size exist, and false tells the caller
        // that no texture is ready.
        if (yBuffer == null || textureWidth <= 0 || textureHeight <= 0) {
            return false;
        }
        // Chroma planes are half size in both directions, so 1280x720 gives Y at 1280x720 and U
        // and V at 640x360. Odd sizes round down.
        int[] widths = {textureWidth, textureWidth / 2, textureWidth / 2};
        int[] heights = {textureHeight, textureHeight / 2, textureHeight / 2};
        ByteBuffer[] planes = {yBuffer, uBuffer, vBuffer};
        String[] samplers = {"yTexture", "uTexture", "vTexture"};
        // Row alignment 1 lets planes whose width is not a multiple of 4 upload without row
        // padding, such as a 642-wide Y plane with 321-wide chroma planes.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        for (int i = 0; i < 3; i++) {
            // Unit i, texture i and sampler i go together: Y on unit 0, U on 1 and V on 2, as
            // named in samplers.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            if (dirty) {
                // Position 0 makes GL read each plane from its first byte, whatever position a
                // writer left behind.
                planes[i].position(0);
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, widths[i], heights[i], 0,
                        GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, planes[i]);
            }
            GLES20.glUniform1i(glProgram.getUniformHandle(samplers[i]), i);
        }
        ShaderUtils.checkGlError("YUVTextureSourceImage upload");
        // Cleared only after all three planes have been sent, so one flag covers the whole
        // picture.
        dirty = false;
        return true;
    }

    @Override
    public TextureSourceType getTextureType() {
        return TextureSourceType.YUVTexture;
    }

    @Override
    public void destroy() {
        // All three ids are generated together, so a zero first id stands for all of them.
        if (textures[0] != 0) {
            GLES20.glDeleteTextures(3, textures, 0);
            textures[0] = textures[1] = textures[2] = 0;
        }
        super.destroy();
    }
}
