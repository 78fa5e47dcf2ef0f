/*
 * Frame whose plane sizes follow 4:2:0 planar layout: a full-size Y plane plus quarter-size U and
 * V planes.
 */
package com.veldevan.vrlib.texture.yuv;

/**
 * YUV帧 YYYYUUVV(420p) 平面结果存储模式
 * 420P
 */
public class YUVRender420PFrame extends YUVRenderFrame {

	public YUVRender420PFrame(int videoWidth, int videoHeight) {
		super(videoWidth, videoHeight);
	}

	public static YUVRender420PFrame create(int videoWidth, int videoHeight) {
		return new YUVRender420PFrame(videoWidth, videoHeight);
	}

	@Override
	public int getYBufferSize() {
		return frameWidth * frameHeight;
	}

	@Override
	public int getUBufferSize() {
		// Integer division, e.g. 640x480 gives 307200 / 4 = 76800 bytes per chroma plane.
		return frameWidth * frameHeight / 4;
	}

	@Override
	public int getVBufferSize() {
		return frameWidth * frameHeight / 4;
	}
}
