package com.veldevan.decoder.performance.duty;

/**
 * Success and failure codes share one space: zero means success, negative values are specific
 * outcomes.
 */
public interface PerformanceListener {
    /*** 硬解码成功*/
    int HARD_PLAY_SUCCESS = 0;

    /*** 硬解码播放失败*/
    int HARD_PLAY_FAIL = -1;

    /*** 硬解码播放不支持
     */
    int HARD_PLAY_NOT_SUPPORT = -2;

    /*** 硬解码播放性能低*/
    int HARD_PLAY_PREFORMANCE_LOW = -3;

    /*** 权限不够*/
    int ANDROID_PERMISSION = -4;

    /**
     * 接口回调
     *
     * @param msg
     * @param errorCode
     */
    void onSuccess(String msg, int errorCode);

    /**
     * Called from the decoder thread's callback, not the caller's thread.
     */
    void onFailure(String msg, int errorCode);
}
