/*
 * Plain holder for recording parameters, used as the IRecordInfo given to IRecord.setRecordInfo.
 * Its fields mirror the stream settings that ImiVideoSynthesis passes to createFile.
 */
package com.veldevan.mp4;

public class RecordInfo implements IRecordInfo {
    public int container;   // 容器格式(MP4)
    public int videoCodecID;  // 视频编码
    public int audioCodecID;  // 音频编码
    public int vFps;
    public int vWidth;
    public int vHeight;
    public int aChannel;   // 音频通道数
    public int aSampleRate;    // 音频的采样率
    /**
     * Audio timestamp kept with the other settings.
     */
    public int aTimesTamp; // 音频时间戳

    @Override
    public String toString() {
        // Used only for logging or debugging; it does not affect recording.
        return "RecordInfo{" +
                "container=" + container +
                ", videoCodecID=" + videoCodecID +
                ", vFps=" + vFps +
                ", vWidth=" + vWidth +
                ", vHeight=" + vHeight +
                ", aChannel=" + aChannel +
                ", aSampleRate=" + aSampleRate +
                ", audioCodecID=" + audioCodecID +
                '}';
    }
}
