package com.veldevan.localdevkit.client.bean;

/**
 * Callback for one request: onResult reports a status code, onResponse delivers the reply bytes.
 */
public interface ILResponse {
    /**
     * invoke callback
     *
     * @param code {@link ILClientMessage#ERROR_CODE_NOT_CONNECT}
     */
    void onResult(int code);

    void onResponse(int reqID, byte[] data);

}
