/*
 * Callback for the outcome of a BLE connection attempt, given as an error code and a status.
 */
package com.veldevan.link.telvelia.blemanager;

public interface IBLEConnectListener {

    void connectResult(int errorCode, int status);

}
