/*
 * A single callback reporting a connection's status together with an error code.
 */
package com.veldevan.independent.blemanager;

public interface IBLEConnectListener {

    /**
     * 连接状态回调
     */
    void connectResult(int status, int errorCode);
}
