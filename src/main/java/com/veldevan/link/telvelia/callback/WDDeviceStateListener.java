/*
 * Receives connection-state changes for a peripheral, with the state being one of the three
 * constants declared here.
 */
package com.veldevan.link.telvelia.callback;

import com.veldevan.link.telvelia.model.ILBlePeripheral;

public interface WDDeviceStateListener {

    int STATE_DISCONNECTED = 0;
    int STATE_CONNECTED = 1;
    int STATE_CONNECTING = 2;

    void onDeviceStateChange(ILBlePeripheral mPeripheral, int state);
}
