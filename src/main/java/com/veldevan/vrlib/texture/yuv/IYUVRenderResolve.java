/*
 * Contract turning a video size and pixel buffer into a frame.
 */
package com.veldevan.vrlib.texture.yuv;

import java.nio.ByteBuffer;

public interface IYUVRenderResolve {
	YUVRenderFrame createFrame(int videoWidth, int videoHeight, ByteBuffer buffer);
}
