/*
 * Adds start, stop, reconnect, pause, resume, a state query and raw IO sends to the common client
 * contract.
 */
package com.veldevan.localdevkit.client;

import com.veldevan.localdevkit.client.bean.ILPwdKey;

public interface ILImiClient extends ILCommClient {

    int StatusInitial = 0x64; // 初始化状态

    int StatusConnected = 0x65;

    int StatusDisConnected = -0x65;

    void start();

    void stop();

    void reconnect(ILPwdKey key);

    void pause();

    void resume();

    int getState();

    int sendCommIOMessage(int msgType, byte[] body);
}
