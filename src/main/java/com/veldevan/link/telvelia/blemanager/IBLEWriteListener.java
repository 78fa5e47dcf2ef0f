/*
 * Callback reporting a write result as a message string plus an error code.
 */
package com.veldevan.link.telvelia.blemanager;

public interface IBLEWriteListener {

    void onResult(String msg, int errorCode);
}
