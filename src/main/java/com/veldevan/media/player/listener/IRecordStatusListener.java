/*
 * Contract for the results of starting and stopping a recording. Each operation reports either
 * success with a file path or failure with an int code. The failure constants are distinct
 * negative values.
 */
package com.veldevan.media.player.listener;

public interface IRecordStatusListener {
    int RECORD_STOP_FAILED_MERGE = -1;
    int RECORD_STOP_FAILED_SHORT = -2;
    int RECORD_START_FAILED = -3;
    int RECORD_START_PERMISSIONS = -4;

    /**
     * 开始录像
     * @param filePath 开始录像回调filePath 为""  失败为 null
     */
    void onStartSuccess(String filePath);
    void onStartFailed(int code);

    /**
     * 停止录像
     * @param filePath 停止录像回调filePath 为""  失败为 null
     */
    void onStopSuccess(String filePath);
    void onStopFailed(int code);
}
