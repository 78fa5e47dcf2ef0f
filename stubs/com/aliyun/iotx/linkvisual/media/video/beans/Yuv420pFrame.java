/*
 * Stand-in for the Link Visual media SDK (com.aliyun.iotx.linkvisual.media): a decoded I420 frame.
 */
package com.aliyun.iotx.linkvisual.media.video.beans;

import java.nio.ByteBuffer;

public class Yuv420pFrame {
    public int width;
    public int height;
    public long timestamp;
    private final ByteBuffer directBuffer;

    /**
     * @param data Y plane, then U, then V (I420), width * height * 3 / 2 bytes
     */
    public Yuv420pFrame(int width, int height, long timestamp, byte[] data) {
        if (data.length < width * height * 3 / 2) {
            throw new IllegalArgumentException("I420 frame needs " + width * height * 3 / 2 + " bytes");
        }
        this.width = width;
        this.height = height;
        this.timestamp = timestamp;
        directBuffer = ByteBuffer.allocateDirect(data.length);
        directBuffer.put(data);
        directBuffer.flip();
    }

    public ByteBuffer getDirectBuffer() {
        directBuffer.rewind();
        return directBuffer;
    }
}
