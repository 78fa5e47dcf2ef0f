/*
 * Stand-in for com.xiaomi.fastvideo (native GL video renderer library): one encoded video frame
 * on its way to a decoder.
 */
package com.xiaomi.fastvideo;

public class VideoFrame {
    public byte[] data;
    public int num;
    public int size;
    public int width;
    public int height;
    public long timeStamp;
    public boolean isIFrame;
    public boolean isWartTime;
    public boolean isReal;
    public String videoType;

    public VideoFrame(byte[] data, int num, int size, int width, int height, long timeStamp,
                      boolean isIFrame, boolean isWartTime, boolean isReal, String videoType) {
        this.data = data;
        this.num = num;
        this.size = size;
        this.width = width;
        this.height = height;
        this.timeStamp = timeStamp;
        this.isIFrame = isIFrame;
        this.isWartTime = isWartTime;
        this.isReal = isReal;
        this.videoType = videoType;
    }
}
