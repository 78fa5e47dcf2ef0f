/*
 * Holds one video frame's size and its pixel data, either as a single combined YUV buffer or as
 * separate Y, U and V buffers, depending on which constructor is used. Subclasses supply the
 * per-plane byte sizes from the current width and height.
 */
package com.veldevan.vrlib.texture.yuv;

import java.nio.ByteBuffer;

public abstract class YUVRenderFrame {

	private ByteBuffer yuvBuffer;
	public ByteBuffer yBuffer;
	public ByteBuffer uBuffer;
	public ByteBuffer vBuffer;

	/**
	 * Public and also rewritten by update, so the plane sizes reported by the subclass getters
	 * follow the latest size.
	 */
	public int frameWidth;
	public int frameHeight;

	public YUVRenderFrame(int frameWidth, int frameHeight) {
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
	}

	/**
	 * yuv buffer 包含三个部分
	 */
	public YUVRenderFrame(int frameWidth, int frameHeight, ByteBuffer yuvBuffer) {
		this.yuvBuffer = yuvBuffer;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
	}

	/**
	 * yuv分别三个buffer
	 */
	public YUVRenderFrame(int frameWidth, int frameHeight, ByteBuffer yBuffer, ByteBuffer uBuffer, ByteBuffer vBuffer) {
		this.yBuffer = yBuffer;
		this.uBuffer = uBuffer;
		this.vBuffer = vBuffer;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
	}

	private void allocateBuffers() {
		int y_size = getYBufferSize();
		int u_size = getUBufferSize();
		int v_size = getVBufferSize();
		yBuffer = ByteBuffer.allocateDirect(y_size);
		uBuffer = ByteBuffer.allocateDirect(u_size);
		vBuffer = ByteBuffer.allocateDirect(v_size);
	}

	public abstract int getYBufferSize();

	public abstract int getUBufferSize();

	public abstract int getVBufferSize();

	public ByteBuffer getYUVBuffer() {
		return yuvBuffer;
	}

	public void setYuvBuffer(ByteBuffer yuvBuffer) {
		this.yuvBuffer = yuvBuffer;
	}

	/**
	 * Returns true only when the size actually changed, e.g. 640x480 to 1280x720; the buffers are
	 * left as they are.
	 */
	public boolean update(int videoWidth, int videoHeight) {
		if (frameWidth == videoWidth && frameHeight == videoHeight) {
			return false;
		}
		frameWidth = videoWidth;
		frameHeight = videoHeight;
		return true;
	}
}
