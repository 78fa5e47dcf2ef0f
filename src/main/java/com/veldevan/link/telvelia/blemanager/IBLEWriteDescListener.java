/*
 * Single-method callback that reports a result as one message string.
 */
package com.veldevan.link.telvelia.blemanager;

public interface IBLEWriteDescListener {

    void onResult(String msg);
}
