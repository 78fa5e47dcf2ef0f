package com.veldevan.decoder.performance;

/**
 * Both codes are -1, so onFailure cannot tell the two causes apart.
 */
public interface PlayerVideoListener {

    /**
     * 性能不足，被测平台无法解码
     */
    int POOR_PERFORMANCE = -1;

    /**
     * 被测平台不支持对应的编解码方式
     */
    int NOT_SUPPORT = -1;

    /**
     * 解码 或 显示失败
     */
    void onFailure(int errorType);

    /**
     * 显示成功，返回 fps
     */
    void onSuccess(float lastFps, float globalFps);

}
