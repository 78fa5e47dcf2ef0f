/*
 * Declares camera extension commands, here a panoramic capture by device id, reported through a
 * success-or-error-code callback.
 */
package com.melvenex.cameralib.core;

/***
 * camera相关的扩展方法
 */
public interface ICameraExtFunction {
    interface CameraExtFunctionCallback {
        int ERROR_CODE_FAILURE = -101;
        int ERROR_JSON_PARSER_EXCEPTION = -10000;

        void onSuccess(String retData);

        void onFailed(int iCode, String retData);
    }
    // 全景拍照指令
    void picPanoramaCapture(String did, final CameraExtFunctionCallback callback);
}
