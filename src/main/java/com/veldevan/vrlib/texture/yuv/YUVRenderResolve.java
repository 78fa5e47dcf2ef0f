/*
 * Keeps a single cached 420P frame and hands it back on every call, resizing it and swapping in
 * the caller's buffer as needed.
 */
package com.veldevan.vrlib.texture.yuv;

import java.nio.ByteBuffer;

public class YUVRenderResolve implements IYUVRenderResolve {

	private final String tag = "YUVRenderResolve";
	private YUVRenderFrame frame;

	private YUVRenderFrame createFrameForFormat(YUVFormat format, int videoWidth, int videoHeight) {
		switch (format) {
			case YUV420P:
				return YUVRender420PFrame.create(videoWidth, videoHeight);
		}
		return YUVRender420PFrame.create(videoWidth, videoHeight);
	}

	@Override
	public YUVRenderFrame createFrame(int videoWidth, int videoHeight, ByteBuffer buffer) {
		// The first call builds the frame; later calls reuse the same object, so every caller
		// shares one instance.
		if (frame == null) {
			frame = createFrameForFormat(YUVFormat.YUV420P, videoWidth, videoHeight);
		} else {
			frame.update(videoWidth, videoHeight);
		}
		if (buffer != frame.getYUVBuffer()) {
			frame.setYuvBuffer(buffer);
		}
		return frame;
	}
}
