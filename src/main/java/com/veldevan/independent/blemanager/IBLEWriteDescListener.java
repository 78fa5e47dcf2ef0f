/*
 * A single callback that delivers a result as a hex string.
 */
package com.veldevan.independent.blemanager;

public interface IBLEWriteDescListener {
    void onResult(String msgHex);
}
