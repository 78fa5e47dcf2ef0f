/*
 * Stand-in for com.xiaomi.fastvideo (native GL video renderer library): one encoded video frame
 * on its way to a decoder. The camera's codec id becomes the decoder's mime type: 1 H.264
 * ("video/avc"), 2 H.265 ("video/hevc"), as com.veldevan.video.VideoStreamType numbers them.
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
                      boolean isIFrame, boolean isWartTime, boolean isReal, int codecId) {
        this.data = data;
        this.num = num;
        this.size = size;
        this.width = width;
        this.height = height;
        this.timeStamp = timeStamp;
        this.isIFrame = isIFrame;
        this.isWartTime = isWartTime;
        this.isReal = isReal;
        this.videoType = codecId == 1 ? "video/avc" : codecId == 2 ? "video/hevc" : String.valueOf(codecId);
    }
}
