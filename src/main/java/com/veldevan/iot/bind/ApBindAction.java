/*
 * Binds a device by Wi-Fi soft AP provisioning through the Aliyun device-center SDK. `action`
 * passes the stored link type, callback and Wi-Fi credentials into `startBind`. For the Ali soft
 * AP link type, `startBind` first scans for device hotspots and lets `onDeviceListFound` pick, or
 * ask the user to pick, a device. Other link types go straight to `connectSoftAp`. `connectSoftAp`
 * sets the provisioning hotspot prefix and starts `AddDeviceBiz`, whose listener turns SDK
 * statuses into bind states and a final success or error. A five-second poll covers the case where
 * the scan found nothing and the user must join the device hotspot by hand; `systemSelecting` and
 * `pollDisposable` are shared between the poll, the provisioning listener and `stop`.
 */
package com.veldevan.iot.bind;

import android.net.Network;
import android.text.TextUtils;
import android.util.Log;

import com.aliyun.alink.business.devicecenter.api.add.AddDeviceBiz;
import com.aliyun.alink.business.devicecenter.api.add.IAddDeviceListener;
import com.aliyun.alink.business.devicecenter.api.add.LinkType;
import com.aliyun.alink.business.devicecenter.api.add.ProvisionStatus;
import com.aliyun.alink.business.devicecenter.api.add.RegionInfo;
import com.aliyun.alink.business.devicecenter.api.config.ProvisionConfigCenter;
import com.aliyun.alink.business.devicecenter.api.config.ProvisionConfigParams;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.iot.aep.sdk.framework.region.RegionManager;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.iot.exception.ILBindError;
import com.veldevan.common.iot.exception.ILBindState;
import com.veldevan.common.iot.model.ApDeviceInfo;
import com.veldevan.common.iot.model.WifiInfo;
import com.veldevan.common.iot.protocol.IDeviceLinkManager;
import com.veldevan.common.iot.protocol.listener.IApDeviceInfoCallback;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILCheckUtils;
import com.veldevan.common.utils.ILStringUtils;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.iot.wifi.DeviceApSsidUtil;
import com.veldevan.link.protocol.IDevBindAction;
import com.veldevan.link.utils.Utils;
import com.fentaria.loglib.Ilog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * SAP 设备绑定实现类
 */
public class ApBindAction implements IDevBindAction {
    private static final String TAG = "c";
    private static final String PROVISION_TIMEOUT_CODE = "ProvisionTimeout";
    private static final String USER_INVOKE_ERROR_CODE = "USER_INVOKE_ERROR";
    /**
     * Whole provisioning window in milliseconds; `onProvisionPrepare` divides it by 1000, so the
     * SDK is given 140 seconds.
     */
    public static final int TIMEOUT_MS = 140 * 1000;
    private ApDeviceFinder softApHelper;
    private WifiInfo wifiInfo;
    private String linkType;
    private IDeviceLinkManager.IBindDeviceCallback bindCallback;
    private DeviceInfo deviceInfo;
    private Disposable pollDisposable;
    /**
     * True only while the user must join the device hotspot from system settings. The poll reads
     * it, and `clearSystemSelect` resets it once provisioning reaches the app-token step.
     */
    private volatile boolean systemSelecting;
    /**
     * Only ever set to true, so a `USER_INVOKE_ERROR` result triggers at most one rescan per
     * instance.
     */
    private boolean retryScheduled;

    public ApBindAction(String linkType, WifiInfo wifiInfo) {
        this.wifiInfo = wifiInfo;
        this.linkType = linkType;
    }

    @Override
    public void action(DeviceInfo deviceInfo) {
        startBind(deviceInfo, linkType, bindCallback, wifiInfo);

    }

    @Override
    public void notifyBindError(ILBindError error) {
        // Clears the callback after reporting, so later errors or successes from the same run are
        // not delivered. The SDK listener holds its own captured reference, though, so calls made
        // through that reference still go out.
        if (null != bindCallback) {
            bindCallback.onBindError(error);
        }
        bindCallback = null;
    }

    @Override
    public void notifyBindSuccess(DeviceInfo deviceInfo) {
        if (null != bindCallback) {
            bindCallback.onBindSuccess(deviceInfo);
        }
        bindCallback = null;
    }

    @Override
    public void setBindDeviceCallback(IDeviceLinkManager.IBindDeviceCallback bindCallback) {
        this.bindCallback = bindCallback;
    }

    @Override
    public void stop() {
        // Clearing the helper here also makes a pending delayed `retryBind` return without doing
        // anything, because `retryBind` checks it for null.
        bindCallback = null;
        if (null != softApHelper) {
            softApHelper.disconnect(false);
            softApHelper = null;
        }
        // Stops any SDK provisioning in progress and any running hotspot poll. Disposing an
        // already-disposed subscription is harmless in RxJava.
        AddDeviceBiz.getInstance().stopAddDevice();
        cancelPolling();
    }

    private final IDeviceLinkManager.IDeviceScanListener scanListener = this::onDeviceListFound;
    /**
     * Receives events from the hotspot finder. Several devices go to the user choice, a single
     * device is connected directly, and an unavailable result stops the SDK and asks the user to
     * cancel.
     */
    ApDeviceFinder.ApConnectorListener softApListener = new ApDeviceFinder.ApConnectorListener() {
        @Override
        public void onConnectFailed() {
        }

        @Override
        public void onNetworkAvailable(Network network) {
        }

        @Override
        public void onDevicesFound(String productKey, String deviceName, List<DeviceInfo> deviceInfoList) {
            showApChoices(deviceInfoList);
        }

        @Override
        public void onUnavailable2() {
            AddDeviceBiz.getInstance().stopAddDevice();
            if (bindCallback != null) {
                bindCallback.onBindState(ILBindState.SAP_NEED_USER_TO_CANCEL);
            }
        }

        @Override
        public void onDeviceFound(String model, String subMac) {
            connectSoftAp(model, subMac);
        }
    };

    /**
     * Handles the scan result. An empty list means the hotspot was not seen: the user is asked to
     * join it manually, polling starts, and provisioning runs with the model and address from
     * `action`. One entry connects at once, and two or more are shown for the user to choose.
     */
    private void onDeviceListFound(List<DeviceInfo> deviceInfoList) {
        if (ILCheckUtils.isEmpty(deviceInfoList)) {
            systemSelecting = true;
            startPolling();
            connectSoftAp(deviceInfo.getModel(), deviceInfo.getAddress());
        } else {
            Ilog.d(TAG, "connectDevAp deviceInfoList： " + deviceInfoList);
            if (deviceInfoList.size() == 1) {
                DeviceInfo apDeviceInfo = deviceInfoList.get(0);
                String addressMac = apDeviceInfo.getAddress();
                connectSoftAp(apDeviceInfo.getModel(), addressMac);
            } else {
                showApChoices(deviceInfoList);
            }
        }
    }


    /**
     * Runs at most once per manual-join phase, because it clears the flag before cancelling the
     * poll.
     */
    private void clearSystemSelect() {
        if (systemSelecting) {
            systemSelecting = false;
            cancelPolling();
        }
    }

    /**
     * Counts poll ticks that matched the device hotspot. It is never reset, so the connect step in
     * `onPollTick` fires at most once per instance.
     */
    int pollCount;

    /**
     * Emits immediately and then every 5 seconds on the IO scheduler. Each tick is observed on the
     * main thread, so `onPollTick` and the SDK callbacks touch shared state from the same thread.
     */
    private void startPolling() {
        pollDisposable = Observable.interval(0, 5, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPollTick);
    }

    private void startBind(DeviceInfo deviceInfo, String linkType, IDeviceLinkManager.IBindDeviceCallback bindCallback, WifiInfo wifiInfo) {
        this.deviceInfo = deviceInfo;
        String model = deviceInfo.getModel();
        String address = deviceInfo.getAddress();
        // The finder is created on every bind and keyed by model. `retryBind` and `onPollTick`
        // rely on it staying non-null until `stop`.
        softApHelper = new ApDeviceFinder(model, softApListener);
        Ilog.i(TAG, "initBindDevice: deviceInfo " + deviceInfo + " wifiInfo ");
        // Only the Ali soft AP link type scans for the device AP first
        if (!TextUtils.equals(linkType, LinkType.ALI_SOFT_AP.getName())) {
            connectSoftAp(model, address);
            return;
        }
        softApHelper.startScan(address, scanListener);
    }

    /**
     * Called when the SDK asks the user to connect to the device hotspot. In manual-join mode the
     * UI is told to guide the user; otherwise the finder connects by itself. In both cases the
     * device-connect step is reported afterwards.
     */
    private void connectDeviceAp(String addressMac) {
        Ilog.d(TAG, "handleConnectAp addressMac: " + addressMac + ", isSystemSelect: " + systemSelecting);
        if (systemSelecting) {
            bindCallback.onBindState(ILBindState.SAP_NEED_USER_TO_CONNECT_DEVICE_AP);
        } else {
            softApHelper.connectAp(deviceInfo.getModel(), addressMac, null);
        }
        bindCallback.onBindState(ILBindState.BIND_STEP_DEVICE_CONNECT);
    }

    /**
     * Stores a global provisioning configuration whose hotspot prefix list holds only this
     * device's SSID. It must run before `startAddDevice`, which is why `connectSoftAp` calls it
     * first.
     */
    private void configProvisionAp(String deviceApSsid) {
        Ilog.d(TAG, "doProvisionConfigParams ssid: " + deviceApSsid);
        ProvisionConfigParams configParams = new ProvisionConfigParams();
        configParams.deviceApPrefixList = new ArrayList<>();
        configParams.deviceApPrefixList.add(deviceApSsid);
        configParams.ignoreSoftAPRecoverWiFi = true;
        ProvisionConfigCenter.getInstance().setProvisionConfiguration(configParams);
    }

    private void cancelPolling() {
        if (null != pollDisposable) {
            pollDisposable.dispose();
        }
    }

    /**
     * Converts the found devices into `ApDeviceInfo` entries, putting each model into the product
     * key, and asks the UI to choose one. On selection, the chosen address is paired with the
     * model of the device passed to `action`, not the chosen entry's product key. A null selection
     * is ignored.
     */
    private void showApChoices(List<DeviceInfo> deviceInfoList) {
        Ilog.d(TAG, "handleUICheckAp deviceInfoList :" + deviceInfoList.toString());
        List<ApDeviceInfo> apDeviceInfoList = new ArrayList<>();
        for (DeviceInfo deviceInfo : deviceInfoList) {
            ApDeviceInfo apDeviceInfo = new ApDeviceInfo();
            apDeviceInfo.setAddress(deviceInfo.getAddress());
            apDeviceInfo.setProductKey(deviceInfo.getModel());
            apDeviceInfoList.add(apDeviceInfo);
        }
        bindCallback.onBindApSelect(apDeviceInfoList, new IApDeviceInfoCallback() {
            @Override
            public void onApDeviceSelect(ApDeviceInfo apDeviceInfo) {
                if (null != apDeviceInfo) {
                    Ilog.i(TAG, "onBindApSelect apDeviceInfo :" + apDeviceInfo.getAddress());
                    connectSoftAp(deviceInfo.getModel(), apDeviceInfo.getAddress());
                }
            }

            @Override
            public void onCancel() {
                AddDeviceBiz.getInstance().stopAddDevice();
                if (bindCallback != null) {
                    bindCallback.onBindState(ILBindState.SAP_NEED_USER_TO_CANCEL);
                }
            }
        });
    }

    /**
     * Derives the hotspot SSID from the model and a shortened form of the MAC, registers it as the
     * provisioning prefix, then starts the SDK bind with an empty device name.
     */
    private void connectSoftAp(String model, String subMac) {
        configProvisionAp(Utils.getAPSSid(model, Utils.getSubMacAddress(subMac)));
        startAlsdkBind(model, "", subMac, linkType, wifiInfo, bindCallback);
    }

    /**
     * Builds the SDK device description, including the stored short region id when one exists, and
     * starts provisioning. `Integer.parseInt` throws if the stored id is not numeric.
     */
    private void startAlsdkBind(final String productKey, String deviceName, String addressMac, String linkType, final WifiInfo wifiInfo, final IDeviceLinkManager.IBindDeviceCallback callback) {
        Ilog.i(TAG, " startALSDKBind   productKey " + productKey + " deviceName " + deviceName + " addressMac " + addressMac + " linkType " + linkType + " wifiInfo " + wifiInfo.toString());
        com.aliyun.alink.business.devicecenter.api.add.DeviceInfo deviceInfo = new com.aliyun.alink.business.devicecenter.api.add.DeviceInfo();
        deviceInfo.productKey = productKey;
        deviceInfo.deviceName = deviceName;
        deviceInfo.linkType = linkType;
        RegionInfo regionInfo = new RegionInfo();
        String regionId = RegionManager.getStoredShortRegionId();
        if (!TextUtils.isEmpty(regionId)) {
            regionInfo.shortRegionId = Integer.parseInt(regionId);
        }
        deviceInfo.regionInfo = regionInfo;
        Log.d(TAG, "startALSDKBind regionInfo: " + regionInfo);
        AddDeviceBiz.getInstance().setDevice(deviceInfo);
        AddDeviceBiz.getInstance().startAddDevice(BaseApp.getContext(), new IAddDeviceListener() {
            @Override
            public void onProvisionPrepare(int prepareType) {
                Ilog.d(TAG, "onProvisionPrepare -->  prepareType: " + prepareType);
                // Only prepare type 1 sends the Wi-Fi SSID, password and 140-second timeout to the
                // SDK. Other types are only logged.
                if (prepareType == 1) {
                    AddDeviceBiz.getInstance().toggleProvision(wifiInfo.ssid, wifiInfo.passWord, TIMEOUT_MS / 1000);
                }
            }

            @Override
            public void onProvisioning() {
                Ilog.i(TAG, "onProvisioning: ");
                callback.onBinding();
            }

            @Override
            public void onProvisionStatus(ProvisionStatus status) {
                Ilog.i(TAG, "onProvisionStatus: onProvisionStatus -> " + status + " bindDeviceCallback" + callback);
                // Maps the relevant SDK statuses to bind states. Reaching the app-token stage also
                // ends manual-join polling. Other statuses are only logged.
                if (status == ProvisionStatus.SAP_NEED_USER_TO_CONNECT_DEVICE_AP) {
                    connectDeviceAp(addressMac);
                }
                if (status == ProvisionStatus.PROVISION_APP_TOKEN) {
                    bindCallback.onBindState(ILBindState.BIND_STEP_CONNECT_NET);
                    clearSystemSelect();
                }
                if (status == ProvisionStatus.SAP_NEED_USER_TO_RECOVER_WIFI) {
                    callback.onBindState(ILBindState.SAP_NEED_USER_TO_RECOVER_WIFI);
                }
            }

            @Override
            public void onPreCheck(boolean isSuccess, DCErrorCode dcErrorCode) {
                Ilog.i(TAG, "onPreCheck:isSuccess  " + isSuccess + " dcErrorCode " + dcErrorCode.toString());
                if (!isSuccess) {
                    notifyBindError(new ILBindError(1112, ILStringUtils.toInt(dcErrorCode.subcode), dcErrorCode.toString()));
                }
            }

            @Override
            public void onProvisionedResult(boolean isSuccess, com.aliyun.alink.business.devicecenter.api.add.DeviceInfo deviceInfo, DCErrorCode dcErrorCode) {
                Ilog.i(TAG, "onProvisionedResult: deviceInfo " + deviceInfo + " dcErrorCode " + dcErrorCode + " success " + isSuccess);
                // Any non-null error code counts as failure, whatever `isSuccess` says. The first
                // `USER_INVOKE_ERROR` schedules a rescan after 3 seconds instead of failing. A
                // `ProvisionTimeout` code maps to the timeout error, and any other code maps to
                // the network-config error.
                if (null != dcErrorCode) {
                    if (USER_INVOKE_ERROR_CODE.equals(dcErrorCode.codeName) && ! retryScheduled) {
                        retryScheduled = true;
                        ILThreadPool.MainThreadHandler.getInstance().postDelayed(()->{retryBind(addressMac);}, 3_000);
                        return;
                    }
                    notifyBindError(new ILBindError(PROVISION_TIMEOUT_CODE.equals(dcErrorCode.codeName) ? ILBindError.ERROR_BIND_TIMEOUT :
                            ILBindError.ERROR_APP_CONFIG_NETWORK, ILStringUtils.toInt(dcErrorCode.subcode), dcErrorCode.toString()));
                } else {
                    DeviceInfo deviceInfoBack = new DeviceInfo();
                    deviceInfoBack.setToken(deviceInfo.token);
                    deviceInfoBack.setModel(deviceInfo.productKey);
                    deviceInfoBack.setDeviceName(deviceInfo.deviceName);
                    // If the phone has no network yet, for example while still leaving the device
                    // hotspot, success is reported after 3 seconds. The network is not checked
                    // again at that point.
                    if (com.veldevan.net.utils.Utils.isNetworkAvailable(BaseApp.getContext())) {
                        notifyBindSuccess(deviceInfoBack);
                    } else {
                        ILThreadPool.MainThreadHandler.getInstance().postDelayed(()->{ notifyBindSuccess(deviceInfoBack);}, 3_000);
                    }
                }
            }

            // Stops the current SDK run and scans again from the same address, so the flow
            // re-enters `onDeviceListFound`.
            private void retryBind(String addressMac) {
                if (null == softApHelper) {
                    return;
                }
                AddDeviceBiz.getInstance().stopAddDevice();
                softApHelper.startScan(addressMac, scanListener);
            }
        });
    }

    private void onPollTick(Long aLong) {
        String currentSsid = AddDeviceBiz.getInstance().getCurrentSsid(BaseApp.getContext());
        Log.d(TAG, "currentSsid: " + currentSsid);
        // Acts only while in manual-join mode and only when the phone's current SSID is a device
        // hotspot containing the model. On the sixth matching tick (count 5), the text after the
        // last underscore is passed as the address to `connectAp` and polling stops. Five earlier
        // matching ticks at 5-second spacing give at least 25 seconds of matches.
        if (DeviceApSsidUtil.isDeviceApSsid(currentSsid) && systemSelecting && currentSsid.contains(deviceInfo.getModel())) {
            if (pollCount == 5) {
                Ilog.e(TAG, "currentSsid: " + currentSsid);
                String subSsid = currentSsid.substring(currentSsid.lastIndexOf("_") + 1);
                softApHelper.connectAp(deviceInfo.getModel(), subSsid, null);
                cancelPolling();
            }
            pollCount++;
        }
    }
}
