/*
 * Pixel layouts a frame can use; only planar 420 is defined.
 */
package com.veldevan.vrlib.texture.yuv;

public enum YUVFormat {
	YUV420P
}
