/*
 * Contract for a recorder that opens a named file, takes stream info, accepts audio and video
 * frames, and reports stopRecord's outcome to a listener.
 */
package com.veldevan.mp4;

import java.io.Closeable;

public interface IRecord {
    int FPS_20 = 20;

    int startRecord(String fileName);

    @Deprecated
    boolean mergeFile(); //合并文件

    void stopRecord(IRecordListener listener); //停止录像

    void setRecordInfo(IRecordInfo recordInfo);//设置信息

    void writeAudioData(byte[] audioData);//写入音频

    int  writeVideoData(byte[] videoData, boolean isKeyFrame, int time);//写入视频

    void closeFile(Closeable closeable);

}
