/*
 * Callback set keyed by MAC and UUID strings that reports discovery at each level as Object
 * arrays, value changes as strings, status changes and errors.
 */
package com.veldevan.link.telvelia.blemanager;

import com.veldevan.link.telvelia.blemanager.itemunit.BLEDeviceItem;

public interface OnBLEListener {

    /**
     * isStopDiscover, here and on the other discovery callbacks, flags whether discovery at that
     * level has stopped.
     */
    void bleDevicesDiscovered(BLEDeviceItem bdi, Object[] list, boolean isStopDiscover);

    void onError(int result, String message);

    void bleStatusChanged(int status);

    void bleConnectStatusChanged(String mac,int status, int connectResultCode);

    void bleServicesDiscovered(String mac, Object[] service, boolean isStopDiscover);

    void bleCharacteristicDiscovered(String mac, String service_uuid, Object[] characteristics, boolean isStopDiscover);

    void bleCharacteristicValueChanged(String mac, String service_uuid, String characteristic_uuid, String value, String message);

    void bleDescriptorsDiscovered(String mac, String service_uuid, String characteristic_uuid, Object[] descripter, boolean isStopDiscover);

    void bleDescriptorValueChanged(String mac, String service_uuid, String characteristic_uuid, String descripter_uuid, String value, String error);
    
}
