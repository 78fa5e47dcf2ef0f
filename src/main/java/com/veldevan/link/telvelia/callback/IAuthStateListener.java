/*
 * Listener with three outcomes: integer state updates, success with the peripheral and its
 * ILBleCrypto, or failure as an ILBleAuthException.
 */
package com.veldevan.link.telvelia.callback;

import com.veldevan.link.telvelia.auth.crypto.ILBleCrypto;
import com.veldevan.link.telvelia.exception.ILBleAuthException;
import com.veldevan.link.telvelia.model.ILBlePeripheral;

public interface IAuthStateListener {
    void onSuccess(ILBlePeripheral mPeripheral, ILBleCrypto crypto);

    void onState(int state);

    void onFailure(ILBleAuthException exception);
}
