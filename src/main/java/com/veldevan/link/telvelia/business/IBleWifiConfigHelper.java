/*
 * Contract for setting up Wi-Fi on a BLE peripheral: init supplies a Context and ILBleCrypto,
 * deviceNeedWifi registers a WDMsgListener for device messages, and configWifiBleHelper takes a
 * peripheral and WifiInfo and reports a WDReqMessage or an ILBleAuthException through
 * IBleWifiConfigListener.
 */
package com.veldevan.link.telvelia.business;

import android.content.Context;

import com.veldevan.common.iot.model.WifiInfo;
import com.veldevan.link.telvelia.auth.crypto.ILBleCrypto;
import com.veldevan.link.telvelia.callback.WDMsgListener;
import com.veldevan.link.telvelia.exception.ILBleAuthException;
import com.veldevan.link.telvelia.model.ILBlePeripheral;
import com.veldevan.link.telvelia.model.WDReqMessage;

public interface IBleWifiConfigHelper {
    void init(Context context, ILBleCrypto ilBleCrypto);

    void deviceNeedWifi(WDMsgListener wdListener);

    void configWifiBleHelper(ILBlePeripheral peripheral, WifiInfo mWifiInfo, IBleWifiConfigListener ibleWifiConfigListener);

    interface IBleWifiConfigListener {

        void onSuccess(WDReqMessage wdReqMessage);

        void onFailure(ILBleAuthException bleAuthException);
    }

    /**
     * The device's answer to deviceNeedWifi, as onCall.
     */
    interface IBleDeviceWifiListener extends WDMsgListener {
        void onCall(WDReqMessage message);

        /**
         * Passes each loaded message straight to onCall, so implementers only need to write
         * onCall.
         */
        @Override
        default void onLoad(WDReqMessage msg) {
            onCall(msg);
        }
    }
}
