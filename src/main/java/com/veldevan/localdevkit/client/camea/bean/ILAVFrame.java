/*
 * setAVFrame fills the object with one received frame: it parses the header bytes into an
 * ILVideoFrame, copies the payload and stamps the arrival time. The getters then read from the
 * parsed header. Before setAVFrame runs, every header-based getter returns 0 or false.
 */
package com.veldevan.localdevkit.client.camea.bean;

import java.util.Arrays;

/**
 * 一帧音频或视频：frameInfo 是设备发来的40字节帧头（布局见 ILVideoFrame，低位在前），frmData 是帧数据
 */
public class ILAVFrame {
    /**
     * This field is public and only copied from the header, so getCodecId returns whatever was
     * last written here.
     */
    public int codecType;
    public byte[] frmData = new byte[0];

    private ILVideoFrame header;
    private boolean wartTime;
    private boolean playback;
    private boolean audio;
    private long receivedAt;

    /**
     * @param wartTime non-zero when the timestamp is the device's wall-clock time
     * @param dataLen  valid bytes of data
     */
    public void setAVFrame(byte wartTime, byte[] frameInfo, byte[] data, int dataLen, boolean playback, boolean audio) {
        this.header = new ILVideoFrame(frameInfo, false);
        this.codecType = header.codecType;
        // At most dataLen bytes are copied, and never past the end of data, so the caller may
        // reuse its buffer afterwards. For example, dataLen 1000 with a 512-byte array keeps 512
        // bytes. A negative dataLen makes Arrays.copyOf throw NegativeArraySizeException.
        this.frmData = data == null ? new byte[0] : Arrays.copyOf(data, Math.min(dataLen, data.length));
        this.wartTime = wartTime != 0;
        this.playback = playback;
        this.audio = audio;
        this.receivedAt = System.currentTimeMillis();
    }

    public long getTimeStamp() {
        return header == null ? 0 : header.timestamp;
    }

    /**
     * When the frame reached the app, in ms since the epoch.
     */
    public long getTimeStampReal() {
        return receivedAt;
    }

    public boolean isIFrame() {
        return header != null && header.isIFrame();
    }

    public boolean isPlayback() {
        return playback;
    }

    public boolean isAudio() {
        return audio;
    }

    public boolean isWartTime() {
        return wartTime;
    }

    public int getVideoWidth() {
        return header == null ? 0 : header.getVideoWidth();
    }

    public int getVideoHeight() {
        return header == null ? 0 : header.getVideoHeight();
    }

    public int getFrmNo() {
        return header == null ? 0 : header.seq;
    }

    /**
     * Returns the copied length, which can be less than the dataLen given to setAVFrame.
     */
    public int getFrmSize() {
        return frmData.length;
    }

    public int getCodecId() {
        return codecType;
    }
}
