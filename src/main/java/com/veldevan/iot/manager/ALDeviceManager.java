/*
 * Connects the app's device interface to the device cloud: it binds devices, calls the PIN
 * services, reads link status and firmware info, tracks OTA progress and writes the phone's time
 * zone to newly bound devices. Cloud lookups are IoTAPIClient HTTPS requests. Each response must
 * have code 200 and JSONObject data before fastjson maps it to a model. Device services and
 * property writes go through ILIotKit's thing manager. A successful bind ends in
 * setDeviceTimeZone; for the WN link type, a HubBinding service call retried through RxJava must
 * succeed first. The single shared instance holds a per-device UpdateInfo cache, filled by the
 * listener form of queryFirmwareInfo and read by its one-argument form, and the retry counters for
 * the two time-zone writes.
 */
package com.veldevan.iot.manager;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.model.DeviceLinkStatus;
import com.veldevan.common.iot.model.PinCodeData;
import com.veldevan.common.iot.model.UpdateInfo;
import com.veldevan.common.iot.model.enums.ILLinkType;
import com.veldevan.common.iot.protocol.ICommDeviceManager;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.AlTimeZone;
import com.veldevan.iot.ILIotKit;
import com.veldevan.iot.model.AlUpgradeInfoBean;
import com.veldevan.link.telvelia.business.DeviceBindBusinessV2;
import com.veldevan.link.telvelia.callback.OnBindDeviceCompletedListener;
import com.veldevan.link.telvelia.exception.ILBindException;
import com.veldevan.link.telvelia.model.AlDevServerFailBean;
import com.veldevan.link.telvelia.model.AlFwInfoBean;
import com.veldevan.link.telvelia.model.Device;
import com.veldevan.link.utils.RetryWithDelay;
import com.fentaria.loglib.Ilog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ALDeviceManager implements ICommDeviceManager {

    private final String TAG = "ALDeviceManager";
    /**
     * A bind failure with either of these codes is turned into code 3 by isBeenBound before it
     * reaches the addDevice caller.
     */
    public static final int ERROR_CODE_DEVICE_BEEN_BOUND = 2064;
    public static final int ERROR_CODE_DEVICE_BEEN_BOUNDV2 = 28612;
    public static final String IPC031_GATEWAY_AL = "a1B1tBn2SdK";
    private Disposable mDisposable;
    /**
     * Last UpdateInfo per device id. Only the listener form of queryFirmwareInfo writes it, after
     * notifying its listener; the one-argument form reads it.
     */
    private final Map<String, UpdateInfo> mUpdateInfoMap;
    /**
     * Holder idiom: the instance is built when getInstance first loads this nested class, and
     * every later call returns that same object.
     */
    private static class SingletonHolder {
        private static final ALDeviceManager instance = new ALDeviceManager();
    }

    private ALDeviceManager() {
        mUpdateInfoMap = new HashMap<>();
    }

    public static ALDeviceManager getInstance() {
        return ALDeviceManager.SingletonHolder.instance;
    }

    /**
     * Returns true only when newVersion is strictly newer. Empty or equal inputs give false, and
     * so do a new version with fewer than three "_" parts or a middle part with fewer than three
     * "." fields. Any parse failure, such as a non-numeric field or a current version without
     * enough "_" parts, is caught and also gives false.
     */
    @Override
    public boolean compareVersion(String currentVersion, String newVersion) {
        try {
            if (TextUtils.isEmpty(newVersion) || TextUtils.isEmpty(currentVersion)) {
                return false;
            }

            if (newVersion.equals(currentVersion)) {
                return false;
            }

            // Index 1 holds the dotted version and index 2 the build number; any parts after index
            // 2 are ignored.
            String[] newArr = newVersion.split("_");
            String[] oldArr = currentVersion.split("_");
            if (newArr.length < 3) {
                return false;
            }

            String[] newVersionSplit = newArr[1].split("\\.");
            String[] currentVersionSplit = oldArr[1].split("\\.");
            if (newVersionSplit.length >= 3 && currentVersionSplit.length >= 3) {
                // Each version string is split on "_" and the middle part on "."; the score is
                // major*1000 + minor*300 + patch*10 + build. For example, "fw_1.2.3_4" scores 1000
                // + 600 + 30 + 4 = 1634, and "fw_1.2.4_0" scores 1640, so the second one counts as
                // newer. Differing majors are compared directly, before any score is used.
                int newMajor = Integer.parseInt(newVersionSplit[0]);
                int currentMajor = Integer.parseInt(currentVersionSplit[0]);
                // Example: new "fw_2.0.0_0" against current "fw_1.9.9_9" returns true here, and no
                // score is computed.
                if (newMajor != currentMajor) {
                    return newMajor > currentMajor;
                }
                int currentVerSwInt =
                        (Integer.parseInt(currentVersionSplit[0]) * 1000)
                                + (Integer.parseInt(currentVersionSplit[1]) * 300)
                                + (Integer.parseInt(currentVersionSplit[2]) * 10)
                                + Integer.parseInt(oldArr[2]);

                int verSwInt =
                        (Integer.parseInt(newVersionSplit[0]) * 1000)
                                + (Integer.parseInt(newVersionSplit[1]) * 300)
                                + (Integer.parseInt(newVersionSplit[2]) * 10)
                                + Integer.parseInt(newArr[2]);

                return verSwInt > currentVerSwInt;
            }
            return false;

        } catch (Exception e) {
            // The exception is logged and not rethrown, so a malformed version never reaches the
            // caller; the method then falls through to false.
            Ilog.e(TAG, "compareVersion e=" + e.toString());
        }
        return false;
    }

    /**
     * Copies model, name, token, home id and link type into a Device and hands it to
     * DeviceBindBusinessV2. On success the callback receives the id string from the bind; on
     * failure it receives an ILException.
     */
    @Override
    public void addDevice(DeviceInfo deviceInfo, final ILCallback<String> callback) {

        String pk = deviceInfo.getModel();
        String deviceName = deviceInfo.getDeviceName();
        String token = deviceInfo.getToken();
        String homeId = deviceInfo.getHomeId();

        // The token is masked as *** in the log, or printed as null when it is absent.
        Ilog.i(TAG, "addDevice -> : " + pk + " dn " + deviceName + " token " + (token == null ? null : "***") + " homeId " + homeId
        );
        final Device device = new Device();
        device.pk = pk;
        device.dn = deviceName;
        device.token = token;
        device.linkType = ILLinkType.valueOf(deviceInfo.getLinkType());
        device.homeId = homeId;


        DeviceBindBusinessV2 deviceBindBusinessV2 = new DeviceBindBusinessV2();
        deviceBindBusinessV2.bindDevice(device, new OnBindDeviceCompletedListener() {
            // A WN link device is reported only after the HubBinding call succeeds, and that path
            // also sets the time zone. Other types start the time-zone writes and report success
            // at once, without waiting for those writes.
            @Override
            public void onSuccess(String s) {
                if (device.linkType == ILLinkType.WN) {
                    hubBindingSuccess(s, callback);
                } else {
                    setDeviceTimeZone(s);
                    callback.onSuccess(s);
                }
            }

            @Override
            public void onFailed(Exception e) {
                // An exception that is not an ILBindException carries code -1. An ILBindException
                // keeps its own code unless isBeenBound maps it to 3.
                int errorCode = -1;
                if (e instanceof ILBindException) {
                    ILBindException iException = (ILBindException) e;
                    int code = iException.getErrorCode();
                    errorCode = code;
                    if (isBeenBound(errorCode)) {
                        errorCode = 3;
                    }
                }
                Ilog.d(TAG, "addDevice onFailed " + e.toString());
                callback.onFailed(new ILException(errorCode, "bindDeviceFailed " + e.toString()));
            }

            @Override
            public void onFailed(int code, String message, String localizedMsg) {
                // Code-based failures get the same mapping: 28612 becomes 3 and 500 stays 500. The
                // message is passed on; localizedMsg is only logged.
                int errorCode = code;
                if (isBeenBound(errorCode)) {
                    errorCode = 3;
                }
                Ilog.d(TAG, "addDevice onFailed code" + errorCode
                        + " message " + message
                        + " localizedMsg " + localizedMsg);
                callback.onFailed(new ILException(errorCode, message));
            }
        });
    }

    @Override
    public void checkPinCode(DeviceInfo deviceInfo, String pinCode, ILCallback<String> callback) {
        // Sends the PIN as the single CheckPinCode argument; invokePinService turns the reply into
        // the result text.
        Map<String, Object> args = new HashMap<>();
        args.put("PinCode", pinCode);
        invokePinService(deviceInfo, "CheckPinCode", args, callback);
    }

    /**
     * An empty pinCode closes the device PIN; oldCode is the PIN verified before ("" when none).
     */
    @Override
    public void setPinCode(DeviceInfo deviceInfo, String pinCode, String oldCode, ILCallback<String> callback) {
        // Both PIN values go to the device in one SetPinCode call, under PinCode and OldPinCode.
        Map<String, Object> args = new HashMap<>();
        args.put("PinCode", pinCode);
        args.put("OldPinCode", oldCode);
        invokePinService(deviceInfo, "SetPinCode", args, callback);
    }

    /**
     * The device PIN is kept and checked by the device: a service call over the device cloud,
     * whose output "code" is handed on as text ("0": accepted).
     */
    private void invokePinService(DeviceInfo deviceInfo, String identifier, Map<String, Object> args, ILCallback<String> callback) {
        // The callback gets null when the service returns no data. Otherwise it gets the output's
        // "code" field as a string, so the output {"code":0} yields "0". Service failures are
        // forwarded unchanged.
        ILIotKit.getThingManager().invokeService(deviceInfo.getDeviceId(), identifier, args, new ILCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                com.alibaba.fastjson.JSONObject output = data == null ? null : JSON.parseObject(data.toString());
                callback.onSuccess(output == null ? null : output.getString("code"));
            }

            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e);
            }
        });
    }


    /**
     * Reads the cache only and sends no request. The result is null for a device id that the
     * listener form of queryFirmwareInfo has not yet stored.
     */
    @Override
    public UpdateInfo queryFirmwareInfo(DeviceInfo deviceInfo) {

        return mUpdateInfoMap.get(deviceInfo.getDeviceId());
    }

    /**
     * 获取绑定验证码
     *
     * @param iotId 阿里iotId
     * @return PinCodeData
     */
    @Override
    public PinCodeData getPinCode(String iotId) {

        return new PinCodeData();
    }

    /**
     * Fetches the device's thing info and builds an UpdateInfo that reports the current firmware
     * as the new one, with needUpdate false and an idle state. checkFirmwareUpgradeInfo is where
     * versions are actually compared.
     */
    @Override
    public void queryFirmwareInfo(DeviceInfo deviceInfo, final CheckFirmwareListener listener) {
        // Each request names its path, the HTTPS scheme, an api version and the iotAuth auth type;
        // a new IoTAPIClientFactory supplies the client each time.
        IoTRequest ioTRequestProperty = new IoTRequestBuilder()
                .setPath("/thing/info/get")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .addParam("iotId", deviceInfo.getDeviceId())
                .build();

        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();

        ioTAPIClient.send(ioTRequestProperty, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                // 请求异常，可能是网络异常等问题
                listener.onFailed(-1, e.toString());
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                int code = ioTResponse.getCode();
                String localizeMsg = ioTResponse.getLocalizedMsg();
                // A non-200 code is reported as -1, and the server code survives only in the
                // message text.
                if (code != 200) {
                    listener.onFailed(-1, " code != 200  code= " + code + " localizeMsg " + localizeMsg);
                    return;
                }

                Object data = ioTResponse.getData();
                if (data == null) {
                    return;
                }
                if (!(data instanceof JSONObject)) {
                    return;
                }
                try {
                    JSONObject jsonObject = ((JSONObject) data);
                    Log.d(TAG, "onResponse: " + jsonObject.toString());
                    String firmwareVersion = jsonObject.getString("firmwareVersion");

                    // The caller's DeviceInfo is updated in place with the reported firmware
                    // version, and that same object is attached to the UpdateInfo.
                    deviceInfo.setVerSw(firmwareVersion);


                    UpdateInfo updateInfo = new UpdateInfo();
                    updateInfo.setCurrentVersion(firmwareVersion);
                    updateInfo.setNewVersion(firmwareVersion);
                    updateInfo.setDeviceInfo(deviceInfo);
                    updateInfo.setIsUpgradeState(UpdateInfo.UPGRADE_STATE.OTA_STATE_IDLE);
                    updateInfo.setNeedUpdate(false);

                    // The listener is notified before the cache write. A synchronous one-argument
                    // queryFirmwareInfo call inside onInfoSuccess therefore still finds the
                    // previous entry.
                    listener.onInfoSuccess(updateInfo);
                    mUpdateInfoMap.put(deviceInfo.getDeviceId(), updateInfo);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads the device's status and maps the whole response object onto DeviceLinkStatus. The
     * caller gets -1 for transport errors, non-200 codes, missing data or non-JSONObject data, and
     * -2 when the mapping throws.
     */
    @Override
    public void updateDeviceLinkStatus(String deviceId, final ILCallback<DeviceLinkStatus> callback) {
        IoTRequest ioTRequestProperty = new IoTRequestBuilder()
                .setPath("/thing/status/get")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .addParam("iotId", deviceId)
                .build();

        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();

        ioTAPIClient.send(ioTRequestProperty, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                // 请求异常，可能是网络异常等问题
                callback.onFailed(new ILException(e, -1));
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                int code = ioTResponse.getCode();
                String localizeMsg = ioTResponse.getLocalizedMsg();
                if (code != 200) {
                    callback.onFailed(new ILException(-1, " code != 200  code= " + code + " localizeMsg " + localizeMsg));
                    return;
                }

                Object data = ioTResponse.getData();
                if (data == null) {
                    callback.onFailed(new ILException(-1, " data is null "));
                    return;
                }
                if (!(data instanceof JSONObject)) {
                    callback.onFailed(new ILException(-1, " data is not JSONObject "));
                    return;
                }
                try {
                    JSONObject jsonObject = ((JSONObject) data);
                    Log.d(TAG, "onResponse: " + jsonObject.toString());
                    // The org.json object is turned back into text so that fastjson can bind it to
                    // the model class.
                    DeviceLinkStatus deviceLinkStatus =
                            JSON.parseObject(jsonObject.toString(), DeviceLinkStatus.class);
                    callback.onSuccess(deviceLinkStatus);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed(new ILException(e, -2));
                }
            }
        });
    }

    @Override
    public void updateFirmware(DeviceInfo deviceInfo, final ILCallback<Void> callback) {
        // The batch upgrade endpoint takes a list of ids, so the single device id is wrapped in a
        // one-element list.
        List<Object> array = new ArrayList<>();
        array.add(deviceInfo.getDeviceId());

        IoTRequest ioTRequestProperty = new IoTRequestBuilder()
                .setPath("/thing/ota/batchUpgradeByUser")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .addParam("iotIds", array)
                .build();

        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();

        ioTAPIClient.send(ioTRequestProperty, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                // 请求异常，可能是网络异常等问题
                callback.onFailed(new ILException(-1, e.getMessage()));
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                int code = ioTResponse.getCode();
                String localizeMsg = ioTResponse.getLocalizedMsg();
                if (code != 200) {
                    // Unlike the lookup methods, this passes a non-200 code on as the ILException
                    // code itself, so 403 arrives as 403. A 200 response is reported as success
                    // with null data.
                    callback.onFailed(new ILException(code,
                            " code != 200  code= " + code + ",localizeMsg=" + localizeMsg));
                    return;
                }
                callback.onSuccess(null);
            }
        });
    }

    /**
     * Chains up to three requests. First comes the upgrade info query. For codes 9119 and 9132 it
     * falls back to /thing/info/get; otherwise, when compareVersion finds a newer version, a
     * progress query follows. A device with no newer version gets needUpdate false and no progress
     * request.
     */
    @Override
    public void checkFirmwareUpgradeInfo(DeviceInfo deviceInfo, final ILCallback<UpdateInfo> callback) {
        Log.d(TAG, " checkFirmwareUpgradeInfo" + deviceInfo.getDeviceId());
        IoTRequest ioTRequestProperty = new IoTRequestBuilder()
                .setPath("/thing/ota/info/queryByUser")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .addParam("iotId", deviceInfo.getDeviceId())
                .build();

        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
        ioTAPIClient.send(ioTRequestProperty, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                // 请求异常，可能是网络异常等问题
                callback.onFailed(new ILException(-1, e.getMessage()));
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                int code = ioTResponse.getCode();
                // These two codes do not fail the call. The handler builds an idle, no-update
                // UpdateInfo from the current firmware, like queryFirmwareInfo does, but it does
                // not touch the cache or the DeviceInfo version.
                if (code == 9119 || code == 9132
                ) {
                    // 这两个返回码下只查询当前固件版本
                    IoTRequest ioTRequestProperty = new IoTRequestBuilder()
                            .setPath("/thing/info/get")
                            .setScheme(Scheme.HTTPS)
                            .setApiVersion("1.0.2")
                            .setAuthType("iotAuth")
                            .addParam("iotId", deviceInfo.getDeviceId())
                            .build();

                    IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();

                    ioTAPIClient.send(ioTRequestProperty, new IoTCallback() {
                        @Override
                        public void onFailure(IoTRequest ioTRequest, Exception e) {
                            // 请求异常，可能是网络异常等问题
                            callback.onFailed(new ILException(-1, e.getMessage()));
                        }

                        @Override
                        public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                            int code = ioTResponse.getCode();
                            String localizeMsg = ioTResponse.getLocalizedMsg();
                            if (code != 200) {
                                callback.onFailed(new ILException(-1, " code != 200  code= " + code + " localizeMsg " + localizeMsg));
                                return;
                            }

                            Object data = ioTResponse.getData();
                            if (data == null) {
                                return;
                            }
                            if (!(data instanceof JSONObject)) {
                                return;
                            }
                            try {
                                JSONObject jsonObject = ((JSONObject) data);
                                Log.d(TAG, "onResponse get: " + jsonObject.toString());
                                String firmwareVersion = jsonObject.getString("firmwareVersion");

                                UpdateInfo updateInfo = new UpdateInfo();
                                updateInfo.setCurrentVersion(firmwareVersion);
                                updateInfo.setNewVersion(firmwareVersion);
                                updateInfo.setDeviceInfo(deviceInfo);
                                updateInfo.setIsUpgradeState(UpdateInfo.UPGRADE_STATE.OTA_STATE_IDLE);
                                updateInfo.setNeedUpdate(false);

                                callback.onSuccess(updateInfo);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Returning here keeps the outer response from also being handled as a normal
                    // or failed queryByUser result.
                    return;
                }

                // Any other non-200 code fails with -1, and here the localized message is not
                // included.
                if (code != 200) {
                    callback.onFailed(new ILException(-1, " code != 200  code= " + code));
                    return;
                }

                Object data = ioTResponse.getData();
                if (data == null) {
                    return;
                }
                if (!(data instanceof JSONObject)) {
                    return;
                }
                JSONObject jsonObject = ((JSONObject) data);
                Log.d(TAG, "onResponse queryByUser: " + jsonObject.toString());

                // The AlFwInfoBean's currentVersion and version become the current and new
                // versions, and its desc becomes the update content.
                AlFwInfoBean alFwInfoBean = JSON.parseObject(jsonObject.toString(), AlFwInfoBean.class);

                UpdateInfo updateInfo = new UpdateInfo();
                updateInfo.setCurrentVersion(alFwInfoBean.getCurrentVersion());
                updateInfo.setNewVersion(alFwInfoBean.getVersion());
                updateInfo.setDeviceInfo(deviceInfo);
                updateInfo.setIsUpgradeState(UpdateInfo.UPGRADE_STATE.OTA_STATE_IDLE);
                updateInfo.setUpdateContent(alFwInfoBean.getDesc());


                // 有新版本时再查询升级进度
                if (compareVersion(updateInfo.getCurrentVersion(), updateInfo.getNewVersion())) {
                    updateInfo.setNeedUpdate(true);
                } else {
                    updateInfo.setNeedUpdate(false);
                    callback.onSuccess(updateInfo);
                    return;
                }

                // The progress query names both the target firmware version and the device, and it
                // uses api version 1.0.0 where the other requests use 1.0.2.
                IoTRequest ioTRequestProperty = new IoTRequestBuilder()
                        .setPath("/living/ota/progress/get")
                        .setScheme(Scheme.HTTPS)
                        .setApiVersion("1.0.0")
                        .setAuthType("iotAuth")
                        .addParam("firmwareVersion", updateInfo.getNewVersion())
                        .addParam("iotId", deviceInfo.getDeviceId())
                        .build();

                IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
                ioTAPIClient.send(ioTRequestProperty, new IoTCallback() {
                    @Override
                    public void onFailure(IoTRequest ioTRequest, Exception e) {
                        // 请求异常，可能是网络异常等问题
                        callback.onFailed(new ILException(e, -1));
                    }

                    @Override
                    public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                        int code = ioTResponse.getCode();
                        String localizeMsg = ioTResponse.getLocalizedMsg();
                        if (code != 200) {
                            callback.onFailed(new ILException(-1, " code != 200  code= " + code + " localizeMsg " + localizeMsg));
                            return;
                        }

                        Object data = ioTResponse.getData();
                        if (data == null) {
                            return;
                        }
                        if (!(data instanceof JSONObject)) {
                            return;
                        }
                        JSONObject jsonObject = ((JSONObject) data);
                        Log.d(TAG, "onResponse progress: " + jsonObject.toString());

                        AlUpgradeInfoBean alUpgradeInfoBean = JSON.parseObject(jsonObject.toString(), AlUpgradeInfoBean.class);
                        // A step of 0 or more is a progress value with a downloading state, so 45
                        // sets progress 45. Steps -1 to -4 pick specific failure states, so -3 is
                        // the file check failure. Any other negative, such as -7, is the general
                        // failure.
                        int step = alUpgradeInfoBean.getStep();
                        if (step >= 0) {
                            updateInfo.setUpgradeProgress(step);
                            updateInfo.setIsUpgradeState(UpdateInfo.UPGRADE_STATE.OTA_STATE_DOWNLOADING);
                        } else if (step == -1) {
                            updateInfo.setIsUpgradeState(UpdateInfo.UPGRADE_STATE.OTA_STATE_UPGRADE_OPERATION_FAIL);
                        } else if (step == -2) {
                            updateInfo.setIsUpgradeState(UpdateInfo.UPGRADE_STATE.OTA_STATE_DFU_FILE_DOWNLOAD_FAIL);
                        } else if (step == -3) {
                            updateInfo.setIsUpgradeState(UpdateInfo.UPGRADE_STATE.OTA_STATE_DFU_FILE_CHECK_FAIL);
                        } else if (step == -4) {
                            updateInfo.setIsUpgradeState(UpdateInfo.UPGRADE_STATE.OTA_STATE_DFU_FILE_WRITE_FAIL);
                        } else {
                            updateInfo.setIsUpgradeState(UpdateInfo.UPGRADE_STATE.OTA_STATE_FAILED);
                        }


                        // Each branch of this status check sets the state again. The final state
                        // therefore follows status, and only the progress value comes from step.
                        String otaStatus = alUpgradeInfoBean.getStatus();
                        // A pending or running upgrade counts as upgrading only for otaType
                        // CONFIRM with needConfirm false. Otherwise the status is tested against
                        // the failed and succeeded constants, and anything else ends idle and not
                        // upgrading.
                        if (TextUtils.equals(AlUpgradeInfoBean.OTA_TO_BE_UPGRADED, otaStatus)
                                && TextUtils.equals("CONFIRM", alUpgradeInfoBean.getOtaType())
                                && !alUpgradeInfoBean.isNeedConfirm()) {
                            //使用 OTA_STATE_DOWNLOADING，通知APP升级中
                            updateInfo.setIsUpgradeState(UpdateInfo.UPGRADE_STATE.OTA_STATE_DOWNLOADING);
                            updateInfo.setUpgrading(true);

                        } else if (TextUtils.equals(AlUpgradeInfoBean.OTA_UPGRADING, otaStatus)
                                && TextUtils.equals("CONFIRM", alUpgradeInfoBean.getOtaType())
                                && !alUpgradeInfoBean.isNeedConfirm()) {
                            //使用 OTA_STATE_DOWNLOADING，通知APP升级中
                            updateInfo.setIsUpgradeState(UpdateInfo.UPGRADE_STATE.OTA_STATE_DOWNLOADING);
                            updateInfo.setUpgrading(true);

                        } else if (TextUtils.equals(AlUpgradeInfoBean.OTA_FAILED, otaStatus)) {
                            updateInfo.setIsUpgradeState(UpdateInfo.UPGRADE_STATE.OTA_STATE_FAILED);
                            updateInfo.setUpgrading(false);
                        } else if (TextUtils.equals(AlUpgradeInfoBean.OTA_SUCCEEDED, otaStatus)) {
                            updateInfo.setIsUpgradeState(UpdateInfo.UPGRADE_STATE.OTA_STATE_IDLE);
                            updateInfo.setUpgrading(false);
                        } else {
                            updateInfo.setIsUpgradeState(UpdateInfo.UPGRADE_STATE.OTA_STATE_IDLE);
                            updateInfo.setUpgrading(false);
                        }

                        callback.onSuccess(updateInfo);
                    }
                });
            }
        });
    }

    /**
     * Each subscription runs invokeHubBinding again, including one started by retryWhen, so every
     * retry sends a new HubBinding call with the same args.
     */
    private ObservableSource createHubBindingObservable(String iotId, final Map args) {
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(final ObservableEmitter<Object> emitter) throws Exception {
                invokeHubBinding(iotId, args, emitter);
            }
        });
    }

    /**
     * 网关重绑
     */
    private void hubBindingSuccess(final String iotId, final ILCallback<String> callback) {
        Ilog.d(TAG, "hubBinding  enter  iotId " + iotId);
        // The args sent with HubBinding are a single entry, result 0.
        Map<String, Object> map = new HashMap<>();
        map.put("result", 0);
        // The HubBinding reply goes through checkHubBindingResponse, and each emission is delayed
        // by 1000 ms. An error from the check or the emitter goes to RetryWithDelay(3, 2000),
        // which decides whether to subscribe again. Work starts on the io scheduler, and results
        // arrive on the Android main thread.
        Observable.just(map)
                .flatMap((Function<Map<String, Object>, ObservableSource<Object>>)
                        objectMap -> createHubBindingObservable(iotId, objectMap))
                .map(o -> checkHubBindingResponse(o))
                .delay(1000, TimeUnit.MILLISECONDS)
                .retryWhen(new RetryWithDelay(3, 2000))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onComplete() {
                        Ilog.i(TAG, "hubBinding  onComplete");
                    }

                    @Override
                    public void onNext(@NonNull Object o) {
                        Ilog.i(TAG, " hubBinding bind onNext data " + o.toString());

                        setDeviceTimeZone(iotId);
                        callback.onSuccess(iotId);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Ilog.i(TAG, "hubBinding     onError " + e.toString());
                        callback.onFailed(new ILException(-3001, e.getMessage()));
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // The subscription is kept in mDisposable, replacing any earlier one.
                        mDisposable = d;
                    }
                });

    }

    /**
     * A failed call emits its error message as a value and does not complete, so
     * checkHubBindingResponse parses it like a reply. A successful call emits the reply and then
     * completes.
     */
    private void invokeHubBinding(String iotId, Map args, final ObservableEmitter emitter) {
        ILIotKit.getThingManager().invokeService(iotId, "HubBinding", args, new ILCallback<Object>() {
            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "hubBinding  消息发送失败 errorInfo " + e.getMessage());
                emitter.onNext(e.getMessage());
            }

            @Override
            public void onSuccess(Object o) {
                Ilog.i(TAG, "hubBinding  onSuccess data " + o);
                emitter.onNext(o);
                emitter.onComplete();
            }
        });

    }

    private Object checkHubBindingResponse(Object o) throws Exception {
        // Parses the reply text as AlDevServerFailBean; fastjson throws if the text is not JSON. A
        // code above 200 throws, so 500 does and 200 passes. Otherwise the original reply is
        // returned unchanged, and a reply that parses to null also passes.
        AlDevServerFailBean alDevServerFailBean = JSON.parseObject(o.toString(), AlDevServerFailBean.class);
        Ilog.e(TAG, "hubBinding  parse  " + alDevServerFailBean);
        if (alDevServerFailBean != null && alDevServerFailBean.getCode() > 200) {
            Ilog.e(TAG, "hubBinding  " + alDevServerFailBean.toString());
            throw new Exception("hubBinding " + alDevServerFailBean.toString());
        }
        return o;
    }

    private boolean isBeenBound(int code) {
        return code == ALDeviceManager.ERROR_CODE_DEVICE_BEEN_BOUND
                || code == ALDeviceManager.ERROR_CODE_DEVICE_BEEN_BOUNDV2;
    }

    /**
     * Starts both property writes without waiting. Each runs and retries on its own, so one can
     * succeed while the other gives up.
     */
    private void setDeviceTimeZone(String iotId) {
        bindResultTimeZoneID(iotId);
        bindResultTimeZone(iotId);
    }



    /**
     * Number of DeviceTimeZone retries made so far; once it reaches 3, a failure is logged instead
     * of retried.
     */
    private int count = 0;

    /**
     * Writes AlTimeZone.getTimeZoneEnum() as DeviceTimeZone. Trace from count 0: failures at
     * counts 0, 1 and 2 each schedule a retry, and each retry raises count first. The fourth
     * failed attempt, at count 3, is logged and not retried.
     */
    private void bindResultTimeZone(final String iotId) {
        Ilog.i(TAG, "bindResultTimeZone  iotId " + iotId);
        Map<String, Object> map = new HashMap<>();
        map.put("DeviceTimeZone", AlTimeZone.getTimeZoneEnum());
        ILIotKit.getThingManager().buildThing(iotId).setProperties(map, new ILCallback<String>() {

            @Override
            public void onFailed(ILException e) {
                if (count >= 3) {
                    Ilog.reqErrorLogForamt("ALDeviceManagerbindResultTimeZone onFailed", e.getCode(), e.getMessage());
                    return;
                }
                // The retry is posted to the main-thread handler with a delay argument of 2000.
                ThreadPool.MainThreadHandler.getInstance().post(()->retryBindResultTimeZone(iotId), 2000);
            }

            @Override
            public void onSuccess(String s) {
                Ilog.i(TAG, "bindResultTimeZone onSuccess  result " + s);
            }
        });
    }

    private void retryBindResultTimeZone(String iotId) {
        // The counter goes up before the write, so the check at the next failure already counts
        // this retry.
        count++;
        bindResultTimeZone(iotId);
    }


    /**
     * Retry counter for the DeviceTimeZoneID write, separate from count.
     */
    private int countV2 = 0;

    /**
     * Writes AlTimeZone.getTimeZoneID() as DeviceTimeZoneID, with the same up-to-three-retries
     * scheme as bindResultTimeZone.
     */
    private void bindResultTimeZoneID(final String iotId) {
        Map<String, Object> map = new HashMap<>();
        map.put("DeviceTimeZoneID", AlTimeZone.getTimeZoneID());
        ILIotKit.getThingManager().buildThing(iotId).setProperties(map, new ILCallback<String>() {

            @Override
            public void onFailed(ILException e) {
                if (countV2 >= 3) {
                    Ilog.reqErrorLogForamt("ALDeviceManagerbindResultTimeZoneID onFailed", e.getCode(), e.getMessage());
                    return;
                }
                // The delayed retry goes through retryBindResultTimeZoneID, so countV2 rises
                // before each new attempt.
                ThreadPool.MainThreadHandler.getInstance().post(()->retryBindResultTimeZoneID(iotId), 2000);
            }

            @Override
            public void onSuccess(String s) {
                Ilog.i(TAG, "bindResultTimeZoneID onSuccess  result " + s);
            }
        });
    }

    private void retryBindResultTimeZoneID(String iotId) {
        countV2++;
        bindResultTimeZoneID(iotId);
    }

}
