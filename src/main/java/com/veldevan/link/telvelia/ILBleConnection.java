/*
 * Connects to a BLE peripheral through BLEManager2 and, after service discovery, stores the device
 * identifier and the service, write and notify UUIDs that later writes and notify toggles use.
 * startConnect registers a discovery callback and this object as the manager's BLE listener, then
 * calls bleConnect. The discovery callback, handleDiscovered, ends the pending attempt with
 * onConnected or onFailed. A disconnect status or a BLE-disabled error ends it through failConnect
 * instead. connectListener is the shared state that marks an attempt with no outcome yet, and each
 * reporting path clears it before calling the listener.
 */
package com.veldevan.link.telvelia;

import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.link.telvelia.blemanager.BLEManager;
import com.veldevan.link.telvelia.blemanager.BLEManager2;
import com.veldevan.link.telvelia.blemanager.OnBLEListener;
import com.veldevan.link.telvelia.blemanager.itemunit.BLEDeviceItem;
import com.veldevan.link.telvelia.callback.IWDConnection;
import com.veldevan.link.telvelia.callback.WDDeviceStateListener;
import com.veldevan.link.telvelia.callback.WDMsgListener;
import com.veldevan.link.telvelia.callback.WDNotifyCallback;
import com.veldevan.link.telvelia.callback.WDWriteListener;
import com.veldevan.link.telvelia.model.ILBlePeripheral;
import com.veldevan.link.telvelia.model.UserInfo;
import com.veldevan.link.telvelia.model.WDReqMessage;
import com.clj.fastble.crypto.IMsgCrypto;
import com.clj.fastble.exception.BleException;
import com.fentaria.loglib.Ilog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ILBleConnection implements IWDConnection, OnBLEListener {
    private static final String TAG = "IMIBleConnection";

    private final Context context;
    /**
     * Every write, notify toggle, connect and disconnect in this class goes through this manager
     * instance.
     */
    private final BLEManager2 bleManager;

    private WDMsgListener msgListener;
    // Listener of the connect attempt that has no outcome yet.
    private WDConnectListener connectListener;

    /**
     * Filled only by handleDiscovered, together with the three UUIDs below; asyncSendRequest,
     * subscribe and unsubscribe read all four.
     */
    private String deviceIdentifier;
    private String serviceUuid;
    private String writeUuid;
    private String notifyUuid;

    public ILBleConnection(Context context) {
        this.context = context;
        this.bleManager = BLEManager2.getInstance(context);
    }

    /**
     * Receives the connect result string from bleConnect and ignores it. A connection reaches
     * callers through handleDiscovered, a failed attempt through bleConnectStatusChanged or onError.
     */
    private static void onConnectResult(String result) {
    }

    @Override
    public boolean asyncSendRequest(WDReqMessage message, WDWriteListener cb) {

        // Sends the payload raw with no crypto to the identifier and UUIDs stored by
        // handleDiscovered. Before a matching discovery these are all null. The outcome of the
        // single write reaches cb, and true only means the write was handed off.
        bleManager.bleWrite(deviceIdentifier, serviceUuid, writeUuid, message.payload,
                new ILCallback<Boolean>() {
                    @Override
                    public void onFailed(ILException e) {
                        // Turns the ILException into a BleException with the same code and
                        // message, so the caller's WDWriteListener gets the same failure type as
                        // from the fastble-based connection.
                        cb.onWriteFailure(new BleException(e.getCode(), e.getMessage()));
                    }

                    @Override
                    public void onSuccess(Boolean result) {
                        // The payload is reported as a single packet, current 1 of total 1,
                        // together with the bytes that were sent.
                        cb.onWriteSuccess(1, 1, message.payload);
                    }
                });

        return true;
    }


    @Override
    public boolean asyncSendRequest(WDReqMessage message, IMsgCrypto iMsgCrypto, WDWriteListener cb) {
        return false;
    }

    @Override
    public boolean subscribe(WDReqMessage message, WDMsgListener listener, WDNotifyCallback cb) {

        // Enables notify on the characteristic stored by handleDiscovered; unsubscribe makes the
        // same call with false.
        bleManager.setNotify(deviceIdentifier, serviceUuid, notifyUuid,true);
        return false;
    }

    @Override
    public boolean subscribe(WDReqMessage message, IMsgCrypto iMsgCrypto, WDMsgListener listener, WDNotifyCallback cb) {
        return false;
    }

    @Override
    public boolean unsubscribe(WDReqMessage message, WDMsgListener listener) {
        // The message listener is dropped before notifications are switched off for the stored
        // notify characteristic.
        msgListener = null;

        bleManager.setNotify(deviceIdentifier, serviceUuid, notifyUuid,false);

        return false;
    }

    @Override
    public boolean regDeviceStateListener(ILBlePeripheral device, WDDeviceStateListener listener) {
        return false;
    }

    @Override
    public boolean unRegDeviceStateListener(ILBlePeripheral device, WDDeviceStateListener listener) {
        return false;
    }

    @Override
    public boolean isConnect(ILBlePeripheral device) {
        return false;
    }

    @Override
    public void startConnect(final ILBlePeripheral device, final WDConnectListener listener) {
        // The peripheral's MAC from getDevMac is the identifier given to bleConnect; disConnect
        // uses the same value.
        String identifier = device.getDevMac();
        // Stored before bleConnect so that bleConnectStatusChanged and onError, which this object
        // receives once it is registered below, can end the attempt.
        connectListener = listener;
        bleManager.setOnBLEDiscoveredListener((bleDevice, serviceUUIDs, characteristicsUUIDs, descriptorUUIDsArray, isPrimary) -> {
            // The lambda passes the listener captured from this call, so handleDiscovered reports
            // to this attempt's listener even if connectListener has changed since.
            handleDiscovered(listener, bleDevice, serviceUUIDs, characteristicsUUIDs, descriptorUUIDsArray, isPrimary);
        });

        // Registers this object for status and error callbacks before connecting; the connect
        // result string goes to onConnectResult.
        bleManager.setOnBLEListener(this).bleConnect(identifier, 8, true, result -> {
            onConnectResult(result);
        });
    }

    /**
     * Picks out the service, write and notify UUIDs by exact string match. The UUIDs are stored
     * only when all three are present, and only then is the connection reported; a partial match
     * leaves the old values in place and reports a failed connect.
     */
    private void handleDiscovered(WDConnectListener listener, BLEDeviceItem bleDevice, List serviceUUIDs, List characteristicsUUIDs, List descriptorUUIDsArray, boolean isPrimary){
        // Cleared on entry so that a later disconnect status or BLE-disabled error does not call
        // failConnect for an attempt this method has already ended.
        connectListener = null;
        // indexOf compares with equals, so only a string identical in case and format matches; an
        // uppercase form of the same UUID gives -1 and the attempt fails.
        int indexOfSID = serviceUUIDs.indexOf("4a6e4000-5e16-459a-9e5b-86f23a314181");
        int indexOfWID = characteristicsUUIDs.indexOf("4a6e4008-5e16-459a-9e5b-86f23a314181");
        int indexOfNID = characteristicsUUIDs.indexOf("4a6e4007-5e16-459a-9e5b-86f23a314181");
        boolean hasSid = indexOfSID >= 0;
        boolean hasWID = indexOfWID >= 0;
        boolean hasNID = indexOfNID >= 0;
        Ilog.i(TAG, "onDiscovered indexOfSID " + indexOfSID + " indexOfWID " + indexOfWID + "indexOfNID " + indexOfNID);
        if (hasSid && hasWID && hasNID) {
            deviceIdentifier = bleDevice.identifier;
            // The lists are raw, so each matched entry is cast back to String before it is stored.
            serviceUuid = (String) (serviceUUIDs.get(indexOfSID));
            writeUuid = (String) characteristicsUUIDs.get(indexOfWID);
            notifyUuid = (String) characteristicsUUIDs.get(indexOfNID);
            listener.onConnected();
        } else {
            Ilog.e(TAG, " 未找到对应服务 ");
            listener.onFailed();
        }
    }

    @Override
    public void disConnect(ILBlePeripheral device) {
        String identifier = device.getDevMac();
        // Disconnects by MAC only; the stored identifier and UUIDs are kept.
        bleManager.disConnect(identifier);
    }

    @Override
    @Deprecated
    public void reConnect() {

    }


    @Override
    public void release() {

    }

    @Override
    public void setUserInfo(String userId, UserInfo info) {

    }

    @Override
    public UserInfo getUserInfo(String userId) {
        return null;
    }

    @Override
    public void setLocalSleepDataList(String key, String[] sleepData) {

    }

    @Override
    public void setLocalHeartDataList(String key, String[] heartData) {

    }

    @Override
    public void setLocalMotionDataList(String key, String[] motionData) {

    }

    @Override
    public String[] getLocalSleepDataList(String key) {
        return new String[0];
    }

    @Override
    public String[] getLocalHeartDataList(String key) {
        return new String[0];
    }

    @Override
    public String[] getLocalMotionDataList(String key) {
        return new String[0];
    }

    @Override
    public void requestAllData(final WDDataCallBack cb) {

    }

    @Override
    public void syncTime(final WDDataCallBack dataCb) {

    }

    @Override
    public void sendClockDialData(byte[] originData, DialPanCallBack cb) {
    }


    @Override
    public void bleCharacteristicDiscovered(String identifier, String serviceUUID, Object[] characteristicUUIDs, boolean isPrimary) {
        // Only logs; the UUIDs used for writes come from the discovery callback registered in
        // startConnect.
        Ilog.i(TAG, "bleCharacteristicDiscovered " +
                " identifier" + identifier +
                " serviceUUIDs " + Arrays.toString(characteristicUUIDs) +
                " serviceUUID " + serviceUUID);
    }

    @Override
    public void bleCharacteristicValueChanged(String identifier, String serviceUUID, String characteristricUUID, String descriptorUUID, String value) {
        Ilog.i(TAG, "bleCharacteristicValueChanged " +
                " identifier" + identifier +
                " serviceUUIDs " +value);
    }

    // Ends the pending attempt as failed; the listener is cleared first, so a retry started from
    // onFailed keeps its own.
    private void failConnect() {
        WDConnectListener listener = connectListener;
        connectListener = null;
        listener.onFailed();
    }

    @Override
    public void bleConnectStatusChanged(String identifier, int status, int errorCode) {
        // errorCode carries the new state: a drop before discovery ends the attempt as failed.
        if (errorCode == BluetoothProfile.STATE_DISCONNECTED && connectListener != null) {
            failConnect();
        }
    }

    @Override
    public void bleDescriptorValueChanged(String identifier, String serviceUUID, String characteristicUUID, String descriptorUUID, String data, String value) {
        Ilog.i(TAG, "bleDescriptorValueChanged " +
                " identifier" + identifier +
                " serviceUUIDs " + value);
    }

    @Override
    public void bleDescriptorsDiscovered(String identifier, String serviceUUID, String characteristicUUID, Object[] descriptors, boolean isPrimary) {
        List descriptorUUIDs = Collections.singletonList(Arrays.toString(descriptors));
    }

    @Override
    public void bleDevicesDiscovered(BLEDeviceItem bleDevice, Object[] bleDevices, boolean isNewDevice) {
        Ilog.i(TAG, "bleDevicesDiscovered " +
                " " + bleDevice.toString() +
                " JSON.toJSONString(bleDevices) " + Arrays.toString(bleDevices));
    }

    @Override
    public void bleServicesDiscovered(String identifier, Object[] serviceUUIDs, boolean isPrimary) {
        Ilog.i(TAG, "bleServicesDiscovered " +
                " identifier" + identifier +
                " serviceUUIDs " + Arrays.toString(serviceUUIDs));
        List serviceUUIDsList = Collections.singletonList(Arrays.toString(serviceUUIDs));
    }

    @Override
    public void bleStatusChanged(int status) {

    }

    @Override
    public void onError(int error, String message) {
        // Only a BLE-disabled error during a pending attempt fails it; other errors, or errors
        // with no attempt pending, are ignored.
        if (error == BLEManager.ERROR_BLE_DISABLED && connectListener != null) {
            failConnect();
        }
    }
}
