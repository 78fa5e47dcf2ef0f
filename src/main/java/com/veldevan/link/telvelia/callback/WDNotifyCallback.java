/*
 * Subscription callback with raw bytes for each characteristic change plus subscribe success or
 * failure; the helper starts its requests from onSuccess.
 */
package com.veldevan.link.telvelia.callback;

import com.clj.fastble.exception.BleException;

public interface WDNotifyCallback {
    void onCharacteristicChanged(byte[] data);

    void onNotifyFailure(BleException exception);

    void onSuccess();
}
