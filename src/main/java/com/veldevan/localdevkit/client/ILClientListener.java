/*
 * Callback contract for a client: state events come with a Bundle, command messages arrive as a
 * type plus bytes, and errors are reported separately.
 */
package com.veldevan.localdevkit.client;

import android.os.Bundle;

public interface ILClientListener {
    /**
     * 客户端的状态事件
     */
    int CONNECT = 0xc8;
    int CONNECTED = 0xc9;//201
    int DISCONNECT = 0x190;//400
    int SLEEP = 3;

    void onClientEvent(int clientEvent, Bundle args);

    void onReceivedCommandMessage(int msgType, byte[] msgData);

    //必须有错误回调
    void onErrorEvent(int errEvent, String errMsg);
}
