/*
 * Singleton that runs device discovery and activation, then hands the activated device to the
 * cloud device list. startActivateDevice checks its input, stores the link type, home config and
 * DeviceInfo in fields, and picks a path: BLE_1 goes through BLE auth registration and a cloud
 * bind with an ack back to the device, and every other type goes through
 * ILDeviceLinkManager.bindDevice with Wi-Fi credentials. On success, devices that are not
 * LOCAL_TCP look up a home id and are added through the device manager. Progress and results go to
 * bindCallback, which must be set before activation; stop() clears it, so later async results are
 * logged and dropped.
 */
package com.veldevan.iot.manager;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.exception.ILBindError;
import com.veldevan.common.iot.exception.ILBindState;
import com.veldevan.common.iot.model.ApDeviceInfo;
import com.veldevan.common.iot.model.WifiInfo;
import com.veldevan.common.iot.model.enums.ILDiscoveryType;
import com.veldevan.common.iot.model.enums.ILLinkType;
import com.veldevan.common.iot.protocol.IDeviceLinkManager;
import com.veldevan.common.iot.protocol.listener.IApDeviceInfoCallback;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILStringUtils;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.iot.ILIotKit;
import com.veldevan.iot.api2.DeviceBindCenter;
import com.veldevan.iot.constant.ILDeviceBindHomeConfig;
import com.veldevan.link.telvelia.ILWDManager;
import com.veldevan.link.telvelia.auth.crypto.ILBleCrypto;
import com.veldevan.link.telvelia.auth.message.bean.WifiStateAck;
import com.veldevan.link.telvelia.callback.IAuthStateListener;
import com.veldevan.link.telvelia.callback.ILBindCallback;
import com.veldevan.link.telvelia.exception.ILBleAuthException;
import com.veldevan.link.telvelia.model.ILBindDeviceModel;
import com.veldevan.link.telvelia.model.ILBlePeripheral;
import com.veldevan.link.telvelia.model.TelveLiaBindSuccessResult;
import com.fentaria.loglib.Ilog;

import java.util.List;

/**
 * 设备绑定配网中心
 */
public class ILBindCenter implements DeviceBindCenter {
    /**
     * Tag shared by the Ilog and android.util.Log calls below.
     */
    static final String TAG = ILBindCenter.class.getSimpleName();

    /**
     * Scan timeout in milliseconds (20 * 1000 = 20 seconds), used by the no-argument discovery
     * overload.
     */
    public static final int ONE_SCAN_TIMEOUT = 20 * 1000;

    /**
     * Written by startActivateDevice and read later by addDevice to choose the home lookup, so a
     * new activation replaces it for any lookup still pending.
     */
    private ILDeviceBindHomeConfig mBindHomeConfig;
    /**
     * Null means binding is stopped; every forwarded event goes through getBindCallback first.
     */
    private ILBindCallback bindCallback;

    /**
     * Starts as BLE_1 and is replaced on each activation; dealBindDevice passes it to the link
     * manager and addDevice stamps it onto the device.
     */
    private ILLinkType mLinkType = ILLinkType.BLE_1;

    /**
     * Taken from the model's extData; supplies the home id copied in onBindSuccess and receives
     * the iotId on a positive BLE_1 ack.
     */
    private DeviceInfo mDeviceInfo;

    /**
     * Private so the only instance comes from getDefault.
     */
    private ILBindCenter() {
    }

    /**
     * Holder idiom: the instance is created on the first getDefault call, during class
     * initialisation, which the JVM runs once per class.
     */
    private static class SingletonHolder {
        private final static ILBindCenter instance = new ILBindCenter();
    }

    public static ILBindCenter getDefault() {
        return ILBindCenter.SingletonHolder.instance;
    }

    /**
     * 扫描设备
     */
    @Override
    public void startDiscoveryDevice(final ILCallback<List<DeviceInfo>> iLCallback) {
        // Scans all device types for ONE_SCAN_TIMEOUT, i.e. 20 seconds.
        ILDeviceLinkManager.getInstance().startDiscoveryDevice(ILDiscoveryType.ALL_DEVICE, ONE_SCAN_TIMEOUT, iLCallback);
    }

    /**
     * Same scan, but the caller picks the discovery type and the timeout.
     */
    @Override
    public void startDiscoveryDevice(ILDiscoveryType iLDiscoveryType, int timeOut, final ILCallback<List<DeviceInfo>> iLCallback) {
        ILDeviceLinkManager.getInstance().startDiscoveryDevice(iLDiscoveryType, timeOut, iLCallback);
    }

    /**
     * 设置绑定设备的回调
     */
    @Override
    public void setBindCallback(ILBindCallback iLBindCallback) {
        // Must run before startActivateDevice, which throws while this is null.
        bindCallback = iLBindCallback;
    }

    /**
     * 开始激活配网
     *
     * @param bindHomeConfig    配网结束后设备添加的家庭。如果设备可能属于的家庭无权限或不存在，可以添加`unkown home`.
     */
    @Override
    public void startActivateDevice(ILBindDeviceModel iLBindDeviceModel, ILDeviceBindHomeConfig bindHomeConfig) {
        // Checks run in this order: model, callback, link type, home config, device info;
        // mLinkType and mBindHomeConfig are stored before their own null checks, so a rejected
        // call still replaces them.
        if (iLBindDeviceModel == null) {
            throw new IllegalArgumentException("startActivateDevice deviceModel is null .");
        }
        if (bindCallback == null) {
            throw new IllegalArgumentException("startActivateDevice bindCallback is null .");
        }
        mLinkType = iLBindDeviceModel.getType();
        if (mLinkType == null) {
            throw new IllegalArgumentException("startActivateDevice linkType is null .");
        }
        Ilog.i(TAG, "startActivateDevice linkType: " + mLinkType.info());
        mBindHomeConfig = bindHomeConfig;
        if (mBindHomeConfig == null) {
            throw new IllegalArgumentException("startActivateDevice mBindHomeConfig is null .");
        }
        // The cast throws ClassCastException if extData is set but is not a DeviceInfo.
        mDeviceInfo = (DeviceInfo) iLBindDeviceModel.getExtData();
        if (mDeviceInfo == null) {
            throw new IllegalArgumentException("startActivateDevice DeviceInfo is null .please call setBindCallback#");
        }
        // BLE_1 needs an ILBlePeripheral for BLE auth; BLE_2 goes through bindCloud; any other
        // type, LOCAL_TCP included, goes straight to dealBindDevice.
        switch (mLinkType) {
            case BLE_1:
                if (iLBindDeviceModel instanceof ILBlePeripheral) {
                    connectBleDevice((ILBlePeripheral) iLBindDeviceModel);
                } else {
                    throw new IllegalArgumentException("The startActivateDevice parameter must be the ILBlePeripheral object");
                }
                break;
            case BLE_2:
                bindCloud(iLBindDeviceModel);
                break;
            default:
                dealBindDevice(iLBindDeviceModel);
                break;
        }
    }

    /**
     * 设备向云端绑定流程
     */
    private void bindCloud(ILBindDeviceModel iLBindDeviceModel) {
        // Takes the same Wi-Fi bind path as the default case of startActivateDevice.
        dealBindDevice(iLBindDeviceModel);
    }

    /**
     * 停止绑定配网
     */
    @Override
    public void stop() {
        // Stops the link manager first, then drops the callback so BLE or cloud results that
        // arrive later are ignored.
        ILDeviceLinkManager.getInstance().stopBindDevice();
        if (bindCallback != null) {
            bindCallback = null;
        }
    }

    /**
     * 停止扫描
     */
    @Override
    public void stopDiscovery() {
        // Stops scanning only; bindCallback and any binding in progress are left alone.
        ILDeviceLinkManager.getInstance().stopDiscovery();
    }

    /**
     * 处理绑定配网逻辑
     */
    public void dealBindDevice(final ILBindDeviceModel iLBindDeviceModel) {
        // Empty SSID or password is only logged, not rejected, so binding goes ahead with empty
        // credentials.
        if (TextUtils.isEmpty(iLBindDeviceModel.getSsid()) || TextUtils.isEmpty(iLBindDeviceModel.getPwd())) {
            Ilog.i(TAG, "dealBindDevice: deviceModel.NULL () ");
        }
        Log.i(TAG, "dealBindDevice: deviceModel.getSsid() " + iLBindDeviceModel.getSsid());
        // The password is masked as "***" or "empty" and never logged as is.
        Log.i(TAG, "dealBindDevice: deviceModel.getPwd() " + (TextUtils.isEmpty(iLBindDeviceModel.getPwd()) ? "empty" : "***"));
        WifiInfo mWifiInfo = new WifiInfo();
        mWifiInfo.ssid = iLBindDeviceModel.getSsid();
        mWifiInfo.passWord = iLBindDeviceModel.getPwd();
        Ilog.i(TAG, "dealBindDevice: deviceModel.mWifiInfo.ssid() " + mWifiInfo.ssid);
        Ilog.i(TAG, "dealBindDevice: deviceModel.mWifiInfo.passWord() " + (TextUtils.isEmpty(mWifiInfo.passWord) ? "empty" : "***"));
        Ilog.i(TAG, "dealBindDevice mWifiInfo:" + mWifiInfo);
        // Passes the mLinkType and mDeviceInfo fields as they are at call time; the anonymous
        // callback turns link manager events into bindCallback calls.
        ILDeviceLinkManager.getInstance().bindDevice(mLinkType, mWifiInfo, mDeviceInfo, new IDeviceLinkManager.IBindDeviceCallback() {
            @Override
            public void onBindApSelect(List<ApDeviceInfo> list, IApDeviceInfoCallback iApDeviceInfoCallback) {
                // The list of access points and the selection callback are passed on unchanged, so
                // the app makes the AP choice.
                if (getBindCallback() != null)
                    bindCallback.onBindApSelect(list, iApDeviceInfoCallback);
            }

            @Override
            public void onBindState(ILBindState iLBindState) {
                // The enum state is forwarded as its numeric code.
                Ilog.i(TAG, "dealBindDevice onBindState: " + iLBindState.toString());
                if (getBindCallback() != null)
                    bindCallback.onBindState(iLBindState.code());
            }

            @Override
            public void onBindStart() {
                // Start of binding is reported as the IMIBindMode_Null state.
                Ilog.i(TAG, "dealBindDevice onBindStart.");
                if (getBindCallback() != null)
                    bindCallback.onBindState(ILBindState.IMIBindMode_Null);
            }

            @Override
            public void onBinding() {
                // Only logged; no event reaches the app for this step.
                Ilog.i(TAG, "dealBindDevice onBinding.");
            }

            @Override
            public void onBindError(ILBindError iLBindError) {
                Ilog.i(TAG, "bindDeviceCloud  onBindError : " + iLBindError);
                // Errors are posted to the main thread before reaching the app; the other events
                // here are delivered on whatever thread the link manager calls from.
                ILThreadPool.MainThreadHandler.getInstance().post(() -> failBind(iLBindError));
            }

            @Override
            public void onBindSuccess(DeviceInfo newDeviceInfo) {
                // Fin is reported before the device is added, so the app sees completion of the
                // config step even if the add fails later.
                Ilog.i(TAG, "dealBindDevice onBindSuccess.");
                if (getBindCallback() != null)
                    bindCallback.onBindState(ILBindState.IMIBindCfgMode_Fin);
                if (newDeviceInfo != null) {
                    Ilog.i(TAG, "newDeviceInfo :" + newDeviceInfo);
                    // The home id from the activation's DeviceInfo wins unless addDevice later
                    // gets a non-empty one from the cloud.
                    if (!TextUtils.isEmpty(mDeviceInfo.getHomeId())) {
                        newDeviceInfo.setHomeId(mDeviceInfo.getHomeId());
                    }
                    // LOCAL_TCP devices are marked non-Ali and given to the app directly, with no
                    // cloud add; all other types go through addDevice and the home lookup.
                    if (iLBindDeviceModel.getType() == ILLinkType.LOCAL_TCP) {
                        newDeviceInfo.setAli(false);
                        if (getBindCallback() != null) {
                            bindCallback.onConnectLocalDevice(newDeviceInfo);
                        }
                    } else {
                        addDevice(newDeviceInfo);
                    }
                }
            }

            // Runs on the main thread through the post in onBindError.
            private void failBind(ILBindError iLBindError) {
                doBindFail(iLBindError);
            }
        });
    }

    /**
     * Shared failure exit for both bind paths; it logs the message and forwards it only if binding
     * was not stopped.
     */
    private void doBindFail(ILBindError errInfo) {
        Ilog.i(TAG, "doBindBleFail errInfo：" + errInfo.errMsg);
        if (getBindCallback() != null) {
            bindCallback.onBindError(errInfo);
        }
    }

    /**
     * Logs an error each time it finds the callback null, so every dropped event after stop leaves
     * a log line.
     */
    private ILBindCallback getBindCallback() {
        if (null == bindCallback) {
            Ilog.e(TAG, "bind stop,bindCallback is null. ");
            return null;
        }
        return bindCallback;
    }

    /**
     * Appended as digits to cloud error codes when the home id lookup fails; see addDevice.
     */
    public static final int UPGRADE_TO_THE_LATEST_VERSION = 28806;

    /**
     * 链接BLE设备
     */
    private void connectBleDevice(final ILBlePeripheral ilBlePeripheral) {
        // BLE_1 path: registers the peripheral with the auth provider using the application
        // context, and the cloud bind starts only after auth succeeds.
        Ilog.i(TAG, "connectWD devInfo: " + ilBlePeripheral.toString());
        ILWDManager.getInstance().getAuthProvider().registerDevice(BaseApp.getContext(), ilBlePeripheral, new IAuthStateListener() {
                    @Override
                    public void onState(int state) {
                        // Auth states are raw ints forwarded as they are.
                        Ilog.i(TAG, "connectBleDevice onState:" + state);
                        if (getBindCallback() != null) {
                            bindCallback.onBindState(state);
                        }
                    }

                    @Override
                    public void onSuccess(ILBlePeripheral bluetoothDevice, ILBleCrypto iCrypto) {
                        // Without a DeviceInfo in extData the flow ends here, and no error or
                        // state reaches the app.
                        Object extData = bluetoothDevice.getExtData();
                        if (!(extData instanceof DeviceInfo)) {
                            Ilog.e(TAG, "Auth device callback error, not found DeviceInfo.");
                            return;
                        }
                        Ilog.i(TAG, "registerDevice onSuccess.");
                        // This local shadows the field; the field is updated later through
                        // ILBindCenter.this.
                        final DeviceInfo mDeviceInfo = (DeviceInfo) extData;
                        Ilog.i(TAG, "connectWD mDeviceInfo: " + mDeviceInfo);
                        JSONObject userData = new JSONObject();
                        // The user data sent to the cloud holds only the MAC of the authenticated
                        // device.
                        userData.put("mac", bluetoothDevice.getDevMac());
                        // The product id comes from the peripheral passed to connectBleDevice, not
                        // from the one given to onSuccess.
                        final String productId = ilBlePeripheral.getCategoryKey();
                        String nickName = mDeviceInfo.getName();
                        if (TextUtils.isEmpty(nickName)) {
                            // Used when the DeviceInfo has no name.
                            nickName = "imi_door"; // 未设置名称时的默认名称
                        }
                        // Cloud bind first, then the device is told the result through
                        // bindResultAck.
                        ILIotKit.getDeviceApi().bindIMIDevice(mDeviceInfo.getDeviceName(), nickName, mDeviceInfo.getModel(), productId, userData, new ILCallback<TelveLiaBindSuccessResult>() {
                            @Override
                            public void onFailed(final ILException e) {
                                Ilog.e(TAG, "bindIMIDevice onFailed: " + e.toString());
                                // On cloud failure the device gets a negative ack, and the error
                                // reaches the app only inside the ack callback.
                                ILWDManager.getInstance().getAuthProvider().bindResultAck(false, ack -> {
                                    onAckFailure(e, ack);
                                });
                            }

                            @Override
                            public void onSuccess(TelveLiaBindSuccessResult result) {
                                Ilog.i(TAG, "bindIMIDevice onSuccess: " + result);
                                if (result == null) {
                                    // A null result fails the bind without sending any ack to the
                                    // device.
                                    doBindFail(new ILBindError(ILBindError.ERROR_CLOUD_BLE_1_BIND, -1, "TelveLiaBindSuccessResult is null."));
                                    return;
                                }
                                final String iotId = result.getIotId();
                                if (getBindCallback() != null) {
                                    // The app gets the iotId here, before the device has
                                    // acknowledged.
                                    bindCallback.onBindStandAloneSuccess(iotId);
                                }
                                // The positive ack's result carries the device's Wi-Fi state,
                                // which is handled in onAckSuccess.
                                ILWDManager.getInstance().getAuthProvider().bindResultAck(true, ack -> {
                                    onAckSuccess(iotId, ack);
                                });
                            }

                            private void onAckFailure(ILException e, Object ack) {
                                doBindFail(new ILBindError(ILBindError.ERROR_CLOUD_BLE_1_BIND, e.getCode(), e.getMessage()));
                            }

                            private void onAckSuccess(String iotId, Object ack) {
                                // Stores the iotId on the activation's DeviceInfo field; the cast
                                // below throws ClassCastException if the ack is not a
                                // WifiStateAck.
                                ILBindCenter.this.mDeviceInfo.setDeviceId(iotId);
                                WifiStateAck wifiState = (WifiStateAck) ack;
                                // A device that already has Wi-Fi reports IMIBindCfgMode_Get;
                                // otherwise IMIBindCfgMode_Wifi tells the app that Wi-Fi still has
                                // to be configured.
                                if (wifiState.existWifi) {  // 已经配网过了
                                    if (getBindCallback() != null)
                                        bindCallback.onBindState(ILBindState.IMIBindCfgMode_Get);
                                } else {
                                    if (getBindCallback() != null)
                                        bindCallback.onBindState(ILBindState.IMIBindCfgMode_Wifi);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(ILBleAuthException e) {
                        Ilog.i(TAG, "connectBleDevice  onFailure:" + e.toString());
                        // A positive cloud code becomes the error category, with the BLE error
                        // code as its detail; otherwise the BLE error factory builds the error
                        // from the BLE code alone.
                        if (e.getCloudCode() > 0) {
                            doBindFail(new ILBindError(e.getCloudCode(), e.errorCode, e.getMessage()));
                        } else {
                            doBindFail(ILBindError.ERROR_BLE(e.errorCode, e.getMessage()));
                        }
                    }
                });
    }

    /**
     * 从云端获取家庭ID
     */
    private void getHomeID(ILDeviceBindHomeConfig mBindHomeConfig, final ILCallback<String> callback) {
        // Compared by identity with the without-home constant, which picks the virtual home query;
        // any other config, null included, queries the regular home id. Both use the same room
        // name and pass the result or error on unchanged.
        if (ILDeviceBindHomeConfig.ILDeviceBindHomeConfigWithoutHome == mBindHomeConfig) {
            ILIotKit.getUserRoomApi().queryVirtualHomeId("客厅", new ILCallback<String>() {
                @Override
                public void onFailed(ILException e) {
                    Ilog.i(TAG, "getHomeID exception:" + e.toString());
                    callback.onFailed(e);
                }

                @Override
                public void onSuccess(String s) {
                    callback.onSuccess(s);
                }
            });
        } else {
            ILIotKit.getUserRoomApi().queryHomeId("客厅", new ILCallback<String>() {
                @Override
                public void onFailed(ILException e) {
                    Ilog.i(TAG, "getHomeID exception:" + e.toString());
                    callback.onFailed(e);
                }

                @Override
                public void onSuccess(String s) {
                    callback.onSuccess(s);
                }
            });
        }
    }

    /**
     * 添加设备
     */
    public void addDevice(final DeviceInfo info) {
        // Reports the HomeId state before the lookup starts, so the app can show this step.
        if (getBindCallback() != null) {
            bindCallback.onBindState(ILBindState.IMIBindCfgMode_HomeId);
        }
        getHomeID(mBindHomeConfig, new ILCallback<String>() {
            @Override
            public void onSuccess(String homeId) {
                Ilog.i(TAG, "getHomeID  homeId: " + homeId);
                // An empty home id keeps whatever the device already has, for example the id
                // copied in onBindSuccess.
                if (!TextUtils.isEmpty(homeId)) {
                    info.setHomeId(homeId);
                }
                // Reads mLinkType when the lookup returns, so it reflects the most recent
                // activation.
                info.setLinkType(mLinkType.info());
                Ilog.i(TAG, " addDevice mLinkType info: " + mLinkType.info());
                Ilog.i(TAG, " addDevice homeId: " + info.getHomeId());
                ILIotKit.getDeviceManager().addDevice(info, new ILCallback<String>() {
                    @Override
                    public void onFailed(ILException e) {
                        Ilog.i(TAG, "addDevice onFailed error : " + e.toString());
                        // Add failures use 1107 as the category, with the cloud error code as
                        // detail.
                        ILBindError addDeviceException = new ILBindError(1107, e.getCode(), e.getMessage());
                        if (getBindCallback() != null) {
                            bindCallback.onAddDeviceFailed(addDeviceException, info);
                        }
                    }

                    @Override
                    public void onSuccess(String s) {
                        Ilog.i(TAG, "addDevice onSuccess  iotId: " + s);
                        // The returned iotId becomes the device id before the app is told of
                        // success.
                        info.setDeviceId(s);
                        if (getBindCallback() != null) {
                            bindCallback.onAddDeviceSuccess(s, info);
                        }
                    }
                });
            }

            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "getHomeId onException： " + e.toString());
                // The code and the constant are joined as text before parsing; for example, code 3
                // gives "3" + "" + "28806" = "328806", which is then passed to toInt.
                int errorCode = ILStringUtils.toInt(e.getCode() + "" + UPGRADE_TO_THE_LATEST_VERSION);
                ILBindError getHomeIdException = new ILBindError(ILBindError.ERROR_CLOUD_GET_HOME_ID, errorCode, e.getMessage());
                if (getBindCallback() != null) {
                    bindCallback.onAddDeviceFailed(getHomeIdException, info);
                }
            }
        });
    }

    /**
     * Same home lookup and add as addDevice, but with the caller's config and callback; it reports
     * no HomeId state, sets no link type, and calls the callback without a null check.
     */
    @Override
    public void addDeviceWithWindow(final DeviceInfo info, ILDeviceBindHomeConfig mHomeConfig, final ILBindCallback callback) {
        getHomeID(mHomeConfig, new ILCallback<String>() {
            @Override
            public void onSuccess(String homeId) {
                if (!TextUtils.isEmpty(homeId)) {
                    info.setHomeId(homeId);
                }
                Ilog.i(TAG, " addDeviceWithWindow homeId: " + info.getHomeId());
                ILIotKit.getDeviceManager().addDevice(info, new ILCallback<String>() {
                    @Override
                    public void onFailed(ILException e) {
                        Ilog.i(TAG, "addDeviceWithWindow onFailed error : " + e.toString());
                        ILBindError addDeviceException = new ILBindError(1107, e.getCode(), e.getMessage());
                        // Errors go to the callback argument, not to bindCallback, so stop() does
                        // not silence them.
                        callback.onAddDeviceFailed(addDeviceException, info);
                    }

                    @Override
                    public void onSuccess(String s) {
                        Ilog.i(TAG, "addDeviceWithWindow onSuccess  iotId: " + s);
                        info.setDeviceId(s);
                        callback.onAddDeviceSuccess(s, info);
                    }
                });
            }

            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "addDeviceWithWindow onException： " + e.toString());
                // Same digit joining as in addDevice: code 7 gives "728806".
                int errorCode = ILStringUtils.toInt(e.getCode() + "" + UPGRADE_TO_THE_LATEST_VERSION);
                ILBindError getHomeIdException = new ILBindError(ILBindError.ERROR_CLOUD_GET_HOME_ID, errorCode, e.getMessage());
                callback.onAddDeviceFailed(getHomeIdException, info);
            }

        });
    }
}
