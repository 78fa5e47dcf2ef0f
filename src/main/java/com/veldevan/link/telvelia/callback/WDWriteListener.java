/*
 * Write outcome callback; onWriteSuccess passes current, total and the bytes just written, and the
 * helper treats current equal to total as the final call.
 */
package com.veldevan.link.telvelia.callback;

import com.clj.fastble.exception.BleException;

public interface WDWriteListener {

    void onWriteFailure(BleException exception);

    void onWriteSuccess(int current, int total, byte[] justWrite);
}
