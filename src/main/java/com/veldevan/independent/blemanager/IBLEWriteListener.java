/*
 * A single callback delivering a result message together with an error code.
 */
package com.veldevan.independent.blemanager;

public interface IBLEWriteListener {
    void onResult(String msg, int errorCode);
}
