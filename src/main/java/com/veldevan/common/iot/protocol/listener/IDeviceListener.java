/*
 * Receives notifications, keyed by device id, of online state, network state and string status
 * updates.
 */
package com.veldevan.common.iot.protocol.listener;

public interface IDeviceListener {
    void onDeviceIsOnlineChanged(String mDid, boolean online);

    void onDeviceNetWorkChanaged(String mDid, boolean netWorkCode);

    void onUpdateDeviceStatus(String mDid, String netWorkCode);
}
