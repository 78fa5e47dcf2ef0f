/*
 * Runs device discovery and network provisioning (binding) as one singleton shared by the whole
 * process. Each discovery method first clears the shared state. It then starts one or two
 * IDeviceDiscovery scanners and keeps them in mDiscoveryList so stopDiscovery can halt them. Each
 * batch of found devices is merged into mLinkDeviceList after older entries of the same discovery
 * type are dropped. bindDevice picks an IDevBindAction by link type, keeps it in mImiBind and runs
 * it. getQrCodeStr(WifiInfo, ...) builds and caches the QR data, which a later QR-type bind reads,
 * so it must run first.
 */
package com.veldevan.iot.manager;

import android.text.TextUtils;

import com.aliyun.alink.business.devicecenter.api.add.AddDeviceBiz;
import com.aliyun.alink.business.devicecenter.api.add.LinkType;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.iot.aep.sdk.framework.region.RegionManager;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.exception.ILBindState;
import com.veldevan.common.iot.model.CheckBindBean;
import com.veldevan.common.iot.model.QRCodeBean;
import com.veldevan.common.iot.model.WifiInfo;
import com.veldevan.common.iot.model.enums.ILDiscoveryType;
import com.veldevan.common.iot.model.enums.ILLinkType;
import com.veldevan.common.iot.protocol.IDeviceLinkManager;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILNetworkUtils;
import com.veldevan.common.utils.ILStringUtils;
import com.veldevan.iot.bind.ApBindAction;
import com.veldevan.iot.bind.BleBindAction;
import com.veldevan.iot.bind.QrCodeBindAction;
import com.veldevan.iot.bind.LocalApBindAction;
import com.veldevan.iot.bind.SubDeviceBinder;
import com.veldevan.iot.bind.LocalDiscoveryBindAction;
import com.veldevan.iot.bind.DirectBindAction;
import com.veldevan.link.telvelia.scan.ALDiscoveryDeviceDiscovery;
import com.veldevan.link.telvelia.scan.BleDeviceDiscovery;
import com.veldevan.link.telvelia.scan.IDeviceDiscovery;
import com.veldevan.link.telvelia.scan.impl.DiscoveryDeviceInfo;
import com.veldevan.link.protocol.IDevBindAction;
import com.veldevan.link.utils.ArrayUtils;
import com.veldevan.link.utils.SHA256withRSAUtils;
import com.veldevan.link.utils.Utils;
import com.fentaria.loglib.Ilog;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ILDeviceLinkManager implements IDeviceLinkManager {

    public final String TAG = ILBindCenter.class.getSimpleName();

    /**
     * Accumulated discovery results handed to callers. It is cleared at the start of each
     * discovery run and filtered per discovery type by removeOldDiscoveryType.
     */
    private final List<DeviceInfo> mLinkDeviceList = new ArrayList<>();

    /**
     * Scanners started by the latest discovery run, kept so stopDiscovery can stop each of them.
     */
    private final List<IDeviceDiscovery> mDiscoveryList = new ArrayList<>();

    /**
     * The running bind action. It is replaced by each bindDevice call whose link type has a
     * branch, and set to null by stopBindDevice.
     */
    private IDevBindAction mImiBind;

    /**
     * Holds the result of the latest getQrCodeStr(WifiInfo, ...) call and is passed to
     * QrCodeBindAction. It is null until that method has run once.
     */
    private QRCodeBean mQRCodeBean; //二维码配网的数据

    /**
     * Shared random source for the six-digit nonce in getQrCodeStr.
     */
    private static final SecureRandom RANDOM = new SecureRandom();


    /**
     * 单例方法
     */
    public static ILDeviceLinkManager getInstance() {
        // The holder class is initialised on first access, so the JVM's class-initialisation rules
        // create the instance lazily and exactly once.
        return ILDeviceLinkManager.SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final ILDeviceLinkManager instance = new ILDeviceLinkManager();
    }

    private ILDeviceLinkManager() {
    }

    /**
     * Appends the batch and passes the whole accumulated list, not just the batch, to the
     * callback. With a null callback the batch is not stored at all.
     */
    private void notifySuccess(ILCallback<List<DeviceInfo>> callback, List<DiscoveryDeviceInfo> list) {
        if (callback != null) {
            mLinkDeviceList.addAll(list);
            callback.onSuccess(mLinkDeviceList);
        }
    }

    /**
     * Drops earlier results from the given discovery type so a new batch replaces that scanner's
     * previous one, while other scanners' results stay. Only DiscoveryDeviceInfo entries carry a
     * type; other entries are kept. Example: the list holds two BLE entries and one other entry,
     * and a BLE batch of three arrives. After removal one entry remains, and after notifySuccess
     * there are four.
     */
    private void removeOldDiscoveryType(ILDiscoveryType discoveryType) {
        synchronized (mLinkDeviceList) {
            Iterator<DeviceInfo> iterator = mLinkDeviceList.iterator();
            while (iterator.hasNext()) {
                DeviceInfo deviceInfo = iterator.next();
                if (deviceInfo instanceof DiscoveryDeviceInfo) {
                    DiscoveryDeviceInfo d = (DiscoveryDeviceInfo) deviceInfo;
                    if (d.getDiscoveryType() == discoveryType) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * 搜索所有设备
     *
     * @param timeout  超时时间
     * @param callback 搜索回调
     */
    private void startDiscoveryAllDevice(int timeout, final ILCallback<List<DeviceInfo>> callback) {
        // Resetting both lists forgets earlier results and the earlier scanners without stopping
        // them, so stopDiscovery has to be called first to halt a previous run.
        mLinkDeviceList.clear();
        mDiscoveryList.clear();
        IDeviceDiscovery bleDeviceDiscovery = new BleDeviceDiscovery();
        bleDeviceDiscovery.startDiscovery(timeout, new IDeviceDiscovery.IDeviceDiscoveryListener() {

            @Override
            public void onDeviceFound(ILDiscoveryType type, List<DiscoveryDeviceInfo> discoveryDeviceInfoList) {
                Ilog.d(TAG, "startDiscovery ble onDeviceFound size:" + discoveryDeviceInfoList.size());
                // Both scanners report into the same list and callback, so each batch first clears
                // the entries of its own type.
                removeOldDiscoveryType(type);
                notifySuccess(callback, discoveryDeviceInfoList);
            }

            @Override
            public void onFailed(ILException e) {
                if (callback != null) {
                    callback.onFailed(e);
                }
            }
        });
        mDiscoveryList.add(bleDeviceDiscovery);

        // Runs alongside the BLE scanner, so results from the two interleave in mLinkDeviceList.
        IDeviceDiscovery aLiDiscovery = new ALDiscoveryDeviceDiscovery("imi_");
        aLiDiscovery.startDiscovery(timeout, new IDeviceDiscovery.IDeviceDiscoveryListener() {

            @Override
            public void onDeviceFound(ILDiscoveryType type, List<DiscoveryDeviceInfo> discoveryDeviceInfoList) {
                Ilog.d(TAG, "startDiscovery al onDeviceFound size:" + discoveryDeviceInfoList.size());
                removeOldDiscoveryType(type);
                notifySuccess(callback, discoveryDeviceInfoList);
            }

            @Override
            public void onFailed(ILException e) {
                if (callback != null) {
                    callback.onFailed(e);
                }
            }
        });
        mDiscoveryList.add(aLiDiscovery);
    }

    private void startDiscoveryLocalConnectDevice(int timeout, final ILCallback<List<DeviceInfo>> callback) {

    }

    /**
     * 搜索附近蓝牙设备
     *
     * @param timeout  超时时间
     * @param callback 搜索回调
     */
    private void startDiscoveryBleDevice(int timeout, final ILCallback<List<DeviceInfo>> callback) {
        // Same reset as the all-device search, but only the BLE scanner is started.
        mLinkDeviceList.clear();
        mDiscoveryList.clear();
        IDeviceDiscovery bleDeviceDiscovery = new BleDeviceDiscovery();
        bleDeviceDiscovery.startDiscovery(timeout, new IDeviceDiscovery.IDeviceDiscoveryListener() {

            @Override
            public void onDeviceFound(ILDiscoveryType type, List<DiscoveryDeviceInfo> discoveryDeviceInfoList) {
                Ilog.d(TAG, "startDiscovery ble onDeviceFound size:" + discoveryDeviceInfoList.size());
                removeOldDiscoveryType(type);
                notifySuccess(callback, discoveryDeviceInfoList);
            }

            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e);
            }
        });
        mDiscoveryList.add(bleDeviceDiscovery);
    }

    /**
     * 搜索局域网设备
     *
     * @param timeout  超时时间
     * @param callback 搜索回调
     */
    private void startDiscoveryWiredDevice(int timeout, final ILCallback<List<DeviceInfo>> callback) {
        // Only the ALDiscoveryDeviceDiscovery scanner runs here, with the same "imi_" argument as
        // in the all-device search.
        mLinkDeviceList.clear();
        mDiscoveryList.clear();
        IDeviceDiscovery aLiDiscovery = new ALDiscoveryDeviceDiscovery("imi_");
        aLiDiscovery.startDiscovery(timeout, new IDeviceDiscovery.IDeviceDiscoveryListener() {

            @Override
            public void onDeviceFound(ILDiscoveryType type, List<DiscoveryDeviceInfo> discoveryDeviceInfoList) {
                Ilog.d(TAG, "startDiscovery al onDeviceFound size:" + discoveryDeviceInfoList.size());
                removeOldDiscoveryType(type);
                notifySuccess(callback, discoveryDeviceInfoList);
            }

            @Override
            public void onFailed(ILException e) {
                if (callback != null) {
                    callback.onFailed(e);
                }
            }
        });
        mDiscoveryList.add(aLiDiscovery);
    }

    /**
     * Builds the QR payload as a JSON object with one-letter keys: version "1.0", ssid, password,
     * bssid, the nonce under "t" and the region number under "r". A JSONException is only printed,
     * so the object may then lack the keys after the failing put.
     */
    public static String toPhoneQrGenerateV1_0(String ssid, String passwd, String bssid, int regionNo, String nonce) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("v", "1.0");
            jo.put("s", ssid);
            jo.put("p", passwd);
            jo.put("b", bssid);
            jo.put("t", nonce);
            jo.put("r", regionNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    @Override
    public void bindDevice(ILLinkType linkType, WifiInfo wifiInfo, DeviceInfo deviceInfo, IBindDeviceCallback callback) {
        // onBindStart fires before any check, so callers see a start even when the Wi-Fi check
        // below ends the bind.
        if (callback != null) {
            callback.onBindStart();
        }
        // If the device reports a soft-AP SSID, the MAC parsed from that SSID replaces its
        // address. If parsing returns null, the existing address is kept.
        if (!TextUtils.isEmpty(deviceInfo.getApSsid())) {
            Utils.DevSsidInfo pkMacForSSID = Utils.getPKMACForSSID(deviceInfo.getApSsid());
            if (pkMacForSSID != null) {
                deviceInfo.setAddress(pkMacForSSID.mac);
            }
        }
        Ilog.i(TAG, "bindDevice: " + mImiBind + ", linkType:" + linkType + ", deviceInfo " + deviceInfo);
        // AP, WN, PA and BC bindings need the phone on Wi-Fi. Without it the callback gets
        // SAP_NEED_USER_TO_ENABLE_WIFI and no action is created, so mImiBind keeps its previous
        // value.
        if ((linkType == ILLinkType.AP || linkType == ILLinkType.WN || linkType == ILLinkType.PA || linkType == ILLinkType.BC) && !ILNetworkUtils.isWifi(BaseApp.getContext())) {
            if (callback != null) {
                callback.onBindState(ILBindState.SAP_NEED_USER_TO_ENABLE_WIFI);
            }
            return;
        }

        // Every branch attaches the callback before action() so early state reports reach it, and
        // stores the action for stopBindDevice. AP and AP_PAIR_BIND share the soft-AP action, and
        // BC reuses ApBindAction with the broadcast link type. A link type with no branch does
        // nothing after onBindStart.
        if (linkType == ILLinkType.AP || linkType == ILLinkType.AP_PAIR_BIND) {
            mImiBind = new ApBindAction(LinkType.ALI_SOFT_AP.getName(), wifiInfo);
            mImiBind.setBindDeviceCallback(callback);
            mImiBind.action(deviceInfo);
        } else if (linkType == ILLinkType.WN) {
            mImiBind = new LocalDiscoveryBindAction();
            mImiBind.setBindDeviceCallback(callback);
            mImiBind.action(deviceInfo);
        } else if (linkType == ILLinkType.BC) {
            mImiBind = new ApBindAction(LinkType.ALI_BROADCAST.getName(), wifiInfo);
            mImiBind.setBindDeviceCallback(callback);
            mImiBind.action(deviceInfo);
        } else if (linkType == ILLinkType.PA) {
            mImiBind = new SubDeviceBinder();
            mImiBind.setBindDeviceCallback(callback);
            mImiBind.action(deviceInfo);
        } else if (linkType == ILLinkType.WN_QR) {
            mImiBind = new DirectBindAction();
            mImiBind.setBindDeviceCallback(callback);
            mImiBind.action(deviceInfo);
        } else if (linkType == ILLinkType.BLE_1 || linkType == ILLinkType.BLE_2) {
            mImiBind = new BleBindAction(wifiInfo);
            mImiBind.setBindDeviceCallback(callback);
            mImiBind.action(deviceInfo);
        } else if (linkType == ILLinkType.QR) {
            // Uses the bean cached by the last getQrCodeStr(WifiInfo, ...) call.
            mImiBind = new QrCodeBindAction(mQRCodeBean);
            mImiBind.setBindDeviceCallback(callback);
            mImiBind.action(deviceInfo);
        } else if (linkType == ILLinkType.LOCAL_TCP) {
            mImiBind = new LocalApBindAction();
            mImiBind.setBindDeviceCallback(callback);
            mImiBind.action(deviceInfo);
        }
    }

    @Override
    public List<DeviceInfo> getDevLinkList() {
        // The lock covers only the return. Callers receive the live field, not a copy, so they see
        // later changes made by discovery callbacks.
        synchronized (mLinkDeviceList) {
            return mLinkDeviceList;
        }
    }

    @Override
    public void getQrCodeStr(WifiInfo wifiInfo, ILCallback<QRCodeBean> callback) {
        // The stored short region id is parsed as an integer. An empty or missing id gives region
        // 0, and a non-numeric id makes parseInt throw NumberFormatException.
        String regionId = RegionManager.getStoredShortRegionId();
        int regionNo = 0;
        if (!TextUtils.isEmpty(regionId)) {
            regionNo = Integer.parseInt(regionId);
        }
        // nextInt(900000) yields 0..899999, so the nonce always falls in 100000..999999, exactly
        // six digits.
        int randomNum = 100000 + RANDOM.nextInt(900000);//6位随机数

        String bssid;
        if (TextUtils.isEmpty(wifiInfo.bssid)) {
            bssid = "";
        } else {
            // Colons are stripped so token() receives a plain hex string, e.g. "aa:bb:cc:dd:ee:ff"
            // becomes "aabbccddeeff".
            bssid = wifiInfo.bssid.replace(":", "");
        }

        String ssid = wifiInfo.ssid;

        String pwd = wifiInfo.passWord;

        // The token is derived from the same bssid, nonce and password that go into the QR
        // content.
        String tokenStr = token(bssid, String.valueOf(randomNum), pwd);

        //token转大写
        tokenStr = tokenStr.toUpperCase();

        String contentStr = toPhoneQrGenerateV1_0(ssid, pwd, bssid, regionNo, String.valueOf(randomNum));
        // The bean is cached for a later QR-type bindDevice call. callback and wifiInfo must be
        // non-null because both are used without a check.
        mQRCodeBean = new QRCodeBean(contentStr, tokenStr);
        callback.onSuccess(mQRCodeBean);
    }

    @Override
    public void startDiscoveryDevice(ILDiscoveryType discoveryType, int timeoutS, ILCallback<List<DeviceInfo>> callback) {
        Ilog.i(TAG, "startDiscoveryDevice. ");
        // discoveryType must be non-null, since switching on a null enum throws
        // NullPointerException.
        switch (discoveryType) {
            case BLE_DEVICE:
                startDiscoveryBleDevice(timeoutS, callback);
                break;
            case WIRED_DEVICE:
                startDiscoveryWiredDevice(timeoutS, callback);
                break;
            case ALL_DEVICE:
                startDiscoveryAllDevice(timeoutS, callback);
                break;
            case LOCAL_CONNECT:
                startDiscoveryLocalConnectDevice(timeoutS, callback);
                break;
            default:
                break;
        }
    }

    @Override
    public void bindDevice(ILLinkType linkType, DeviceInfo deviceInfo, final ILCallback<String> callback) {

    }

    @Override
    public void getQrCodeStr(String bindKey, ILCallback<QRCodeBean> callback) {

    }

    @Override
    public void checkBindState(String bindToken, ILCallback<CheckBindBean> callback) {

    }

    @Override
    public void getBindKey(ILCallback<String> callback) {

    }

    @Override
    public void stopBindDevice() {
        Ilog.i(TAG, " stopBindDevice()# " + mImiBind);
        // When an action is held, only that action is stopped and cleared. The SDK-wide stops of
        // discovery and adding run only when no action is held.
        if (mImiBind != null) {
            mImiBind.stop();
            mImiBind = null;
        } else {
            // 没有绑定动作时直接停止SDK的发现和配网
            LocalDeviceMgr.getInstance().stopDiscovery();
            AddDeviceBiz.getInstance().stopAddDevice();
        }
    }

    @Override
    public void stopDiscovery() {
        Ilog.i(TAG, "stopScan()#");
        // Stops every scanner from the latest run. The found-device list is left intact, so
        // getDevLinkList still returns the last results.
        for (IDeviceDiscovery deviceDiscovery : mDiscoveryList) {
            deviceDiscovery.stop();
        }
        mDiscoveryList.clear();
    }

    /**
     * Concatenates the bssid bytes, the nonce bytes (both from hexToByteArray) and the UTF-8
     * password bytes, skipping the password when it is null. The result is hashed with SHA-256,
     * and only the first 16 of the 32 digest bytes are kept, giving 32 hex characters. If SHA-256
     * is unavailable, the empty string is returned.
     */
    public String token(String bssid, String nonce, String pwd) {
        Ilog.d(TAG, "token: bssidStr " + bssid + "randomStr  " + nonce +
                "password ***");
        byte[] bssidByte = SHA256withRSAUtils.hexToByteArray(bssid);
        byte[] nonceByte = SHA256withRSAUtils.hexToByteArray(nonce);
        byte[] token = bssidByte;
        token = ArrayUtils.concatAppendByte(token, nonceByte);
        if (pwd != null) {
            token = ArrayUtils.concatAppendByte(token, pwd.getBytes(StandardCharsets.UTF_8));
        }
        MessageDigest digest = null;
        String tokenStr = "";
        try {
            digest = MessageDigest.getInstance("SHA-256");
            digest.update(token);
            byte[] bytes = digest.digest();
            System.out.println("encode origin:" + ILStringUtils.byte2Hex(bytes).toUpperCase());
            // Truncation keeps half the digest. getQrCodeStr upper-cases the returned hex, while
            // the value logged here is upper-cased only for printing.
            bytes = Arrays.copyOfRange(bytes, 0, 16);
            tokenStr = ILStringUtils.byte2Hex(bytes);
            System.out.println("token:" + tokenStr.toUpperCase());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        Ilog.d(TAG, "token: token:" + tokenStr);
        return tokenStr;
    }

}
