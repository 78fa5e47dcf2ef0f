/*
 * Callback for a recording's end: saved path, or error code.
 */
package com.veldevan.mp4;

public interface IRecordListener {
    void onSuccess(String recordPath);
    int ERROR_CODE_SAVE = -101;
    int ERROR_CODE_RECORDING_TIME_SHORT = -102;
    void onFailed(int errorCode, String message);
}
