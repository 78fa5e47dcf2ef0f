/*
 * Binds a device over BLE: logs in to build an encrypted channel, then sends Wi-Fi credentials and
 * reads back a device token. `action` checks Bluetooth first. If it is off, it reports that
 * Bluetooth must be enabled, and the receiver registered in the constructor re-runs `action` with
 * the last device once the adapter turns on. After login, `loginAndConfigure` may ask the device
 * about its Wi-Fi state before calling `configWifi`, whose reply carries the token. `bindSuccess`
 * is shared with the login listener so a disconnect that follows success is not reported as an
 * error. `stop` must be called to unregister the receiver.
 */
package com.veldevan.iot.bind;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.veldevan.common.application.BaseApp;
import com.veldevan.common.iot.exception.ILBindError;
import com.veldevan.common.iot.exception.ILBindState;
import com.veldevan.common.iot.model.WifiInfo;
import com.veldevan.common.iot.protocol.IDeviceLinkManager;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.link.constant.BleErrorConst;
import com.veldevan.link.telvelia.ILWDManager;
import com.veldevan.link.telvelia.auth.crypto.ILBleCrypto;
import com.veldevan.link.telvelia.auth.message.bean.NotifyTokenDevACK;
import com.veldevan.link.telvelia.auth.message.bean.WifiStateAck;
import com.veldevan.link.telvelia.business.IBleWifiConfigHelper;
import com.veldevan.link.telvelia.business.ILBleWifiConfigHelper;
import com.veldevan.link.telvelia.callback.IAuthStateListener;
import com.veldevan.link.telvelia.exception.ILBleAuthException;
import com.veldevan.link.telvelia.model.ILBlePeripheral;
import com.veldevan.link.telvelia.model.WDReqMessage;
import com.veldevan.link.protocol.IDevBindAction;
import com.clj.fastble.BleManager;
import com.fentaria.loglib.Ilog;

/**
 * BLE 设备绑定实现类
 */
public class BleBindAction implements IDevBindAction {
    private static final String TAG = "d";
    private final WifiInfo wifiInfo;
    private IDeviceLinkManager.IBindDeviceCallback bindCallback;
    /**
     * Result of the last adapter check in `action`. The receiver re-runs the bind only while this
     * is false, so once a re-run finds Bluetooth on, later on-broadcasts do nothing.
     */
    private boolean bluetoothEnabled;
    /**
     * Remembered so the Bluetooth receiver can repeat the bind with the same device.
     */
    private DeviceInfo lastDeviceInfo;
    public final BluetoothStateReceiver stateReceiver = new BluetoothStateReceiver();
    /**
     * Set by `notifyBindSuccess` and reset at each new attempt. Login failure handling uses it to
     * ignore a disconnect that comes after success.
     */
    private boolean bindSuccess = false;

    public BleBindAction(WifiInfo wifiInfo) {
        this.wifiInfo = wifiInfo;
        IntentFilter stateFilter = new IntentFilter();
        stateFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // The receiver is registered on the application context for the object's whole life, until
        // `stop` unregisters it.
        BaseApp.getContext().registerReceiver(stateReceiver, stateFilter);
    }

    @Override
    public void action(DeviceInfo deviceInfo) {
        this.lastDeviceInfo = deviceInfo;
        String addressMac = deviceInfo.getAddress();
        bluetoothEnabled = BleManager.getInstance().isBlueEnable();
        if (!bluetoothEnabled) {
            notifyBindState(ILBindState.BLE_NEED_ENABLED);

        } else {
            notifyBindState(ILBindState.BLE_ENABLED);
            bindSuccess = false;
            ILBlePeripheral authPeripheral = new ILBlePeripheral();
            authPeripheral.setDevMac(addressMac);
            // The device info travels with the peripheral, and the login success callback reads it
            // back from `getExtData`.
            authPeripheral.setExtData(deviceInfo);
            loginAndConfigure(authPeripheral, wifiInfo);
        }
    }

    @Override
    public void notifyBindError(ILBindError error) {
        Ilog.e(TAG, "notifyBindError " + error.toString());
        // Only the first error reaches the caller, because the callback is cleared after it.
        // Success does not clear the callback.
        if (null != bindCallback) {
            bindCallback.onBindError(error);
            bindCallback = null;
        }
    }

    @Override
    public void notifyBindSuccess(DeviceInfo deviceInfo) {
        Ilog.d(TAG, "notifyBindSuccess token :" + deviceInfo.token);
        bindSuccess = true;
        if (null != bindCallback) {
            bindCallback.onBindSuccess(deviceInfo);
        }
    }

    @Override
    public void setBindDeviceCallback(IDeviceLinkManager.IBindDeviceCallback bindCallback) {
        this.bindCallback = bindCallback;
    }

    @Override
    public void stop() {
        ILWDManager.getInstance().release();
        BaseApp.getContext().unregisterReceiver(stateReceiver);
    }

    private void loginAndConfigure(ILBlePeripheral blePeripheral, final WifiInfo wifiInfo) {
        notifyBindState(ILBindState.BIND_STEP_SECURITY_CHANNEL);
        Ilog.d(TAG, "onSuccess: configBleDevWifi callback. " + blePeripheral.toString());
        // Login reports failures through `onFailure`. On success it gives back the peripheral and
        // the session crypto used to set up the Wi-Fi helper.
        ILWDManager.getInstance().getAuthProvider().loginDevice(BaseApp.getContext(), blePeripheral, new IAuthStateListener() {
            @Override
            public void onState(int authBindState) {
                Ilog.i(TAG, "onState: authBindState   " + authBindState);
            }

            @Override
            public void onSuccess(ILBlePeripheral authPeripheral, final ILBleCrypto crypto) {
                Object extData = authPeripheral.getExtData();
                // Without the `DeviceInfo` attached in `action` there is nowhere to store the
                // token, so the flow stops with no callback.
                if (!(extData instanceof DeviceInfo)) {
                    Ilog.e(TAG, "Auth device callback error ,not found DeviceInfo");
                    return;
                }
                Ilog.d(TAG, "loginDevice onSuccess: " + crypto + " wifi info" + wifiInfo);
                DeviceInfo deviceInfo = (DeviceInfo) extData;
                IBleWifiConfigHelper bleHelper = new ILBleWifiConfigHelper();
                bleHelper.init(BaseApp.getContext(), crypto);
                notifyBindState(ILBindState.BIND_STEP_TRANSMIT_NET_MESSAGE);
                // Query the device's Wi-Fi state only when credentials are available
                if (wifiInfo != null &&!TextUtils.isEmpty(wifiInfo.ssid)&&!TextUtils.isEmpty(wifiInfo.passWord)) {
                    Ilog.d(TAG, "loginDevice  wifiInfo: " + wifiInfo);
                    bleHelper.deviceNeedWifi(message -> onWifiNeeded(bleHelper, deviceInfo, authPeripheral, message));
                } else {
                    Ilog.d(TAG, "loginDevice  wifiInfo: " + wifiInfo);
                    configWifi(bleHelper, deviceInfo, authPeripheral);
                }
            }

            // A non-zero code fails the bind. Otherwise, `existWifi` true reports that Wi-Fi
            // configuration is skipped, and false reports the connect-network step. Both paths
            // still call `configWifi`.
            private void onWifiNeeded(IBleWifiConfigHelper bleHelper, DeviceInfo deviceInfo, ILBlePeripheral blePeripheral, WDReqMessage message) {
                Ilog.d(TAG, "onSuccess: deviceNeedWifi callback. " + message.toString());
                int code = message.code;
                if (code != 0) {
                    notifyBindError(ILBindError.ERROR_BLE(code, ILBindError.BLE_ERROR_DEVICE_ACK_FAIL));
                } else {
                    boolean needWifi = ((WifiStateAck) message.cbContext).existWifi;
                    if (needWifi) {
                        notifyBindState(ILBindState.SAP_SKIP_CONFIG_WIFI);
                    } else {
                        notifyBindState(ILBindState.BIND_STEP_CONNECT_NET);
                    }
                    configWifi(bleHelper, deviceInfo, blePeripheral);

                }
            }

            @Override
            public void onFailure(ILBleAuthException exception) {
                Ilog.e(TAG, "loginDevice onFailure " + exception.toString() + " isSuccess " + bindSuccess);
                // Compares by reference to the shared disconnect constant. A disconnect after a
                // successful bind is expected and is swallowed; every other failure becomes a
                // common BLE bind error.
                if (exception == BleErrorConst.EXC_DISCONNECT) {
                    if (bindSuccess) {
                        return;
                    }
                }
                notifyBindError(ILBindError.ERROR_BLE(exception.errorCode, ILBindError.BLE_ERROR_BIND_COMMON_FAIL));

            }
        });
    }

    /**
     * Sends the Wi-Fi info through the authenticated helper. A reply code of 0 carries a
     * `NotifyTokenDevACK`, whose token is copied into the device info before success is reported.
     */
    private void configWifi(IBleWifiConfigHelper bleHelper, DeviceInfo deviceInfo, ILBlePeripheral blePeripheral) {
        bleHelper.configWifiBleHelper(blePeripheral, wifiInfo, new IBleWifiConfigHelper.IBleWifiConfigListener() {
            @Override
            public void onFailure(ILBleAuthException exception) {
                Ilog.e(TAG, "onFailure: exception " + exception.toString());
                notifyBindError(ILBindError.ERROR_BLE(exception.errorCode, exception.getMessage()));
            }

            @Override
            public void onSuccess(WDReqMessage message) {
                Ilog.d(TAG, "onSuccess: wdReqMessage " + message.toString());
                int code = message.code;
                if (code != 0) {
                    notifyBindError(ILBindError.ERROR_BLE(code, ILBindError.BLE_ERROR_DEVICE_ACK_FAIL));
                } else {
                    NotifyTokenDevACK notifyTokenDevACK = (NotifyTokenDevACK) message.cbContext;
                    deviceInfo.setToken(notifyTokenDevACK.token);
                    notifyBindSuccess(deviceInfo);
                }
            }
        });
    }

    private void notifyBindState(ILBindState stat) {
        Ilog.d(TAG, "notifyBindState " + stat.toString());
        if (null != bindCallback) {
            bindCallback.onBindState(stat);
        }
    }

    /**
     * Re-runs the bind only when Bluetooth turns on after `action` found it off and a device is
     * known. A missing state extra reads as 0, which does not equal `STATE_ON`.
     */
    public class BluetoothStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                boolean enableChange = state == BluetoothAdapter.STATE_ON;
                Ilog.i(TAG, " enable change  " + enableChange);
                if (!bluetoothEnabled && enableChange && lastDeviceInfo != null) {
                    action(lastDeviceInfo);
                }
            }
        }
    }

}
