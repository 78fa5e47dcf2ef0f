/*
 * Sends the cloud requests used while setting up and operating BLE devices, each in the same way:
 * put the arguments into an ArrayMap under DeviceConstant keys, serialise it to JSON, send it to a
 * path from URL through the default ILNetKit, and relay the outcome to the caller's ILCallback.
 * Failures are passed through unchanged; successes are either parsed with ILJsonUtils into a
 * result type or handed on as the raw response string. The class holds no state, and its single
 * instance comes from a lazily loaded holder.
 */
package com.veldevan.link.api;

import android.util.ArrayMap;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.utils.ILJsonUtils;
import com.veldevan.link.constant.DeviceConstant;
import com.veldevan.link.constant.URL;
import com.veldevan.link.telvelia.model.LMTKResult;
import com.veldevan.link.telvelia.model.TKResult;
import com.veldevan.link.protocol.IBleApiProtocol;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;

import java.util.Map;

/**
 * fun: ble 请求类
 */
public class ILBleApi implements IBleApiProtocol {

    @SuppressWarnings("unused")
    private static final String LOG_TAG = "ILBleApi";



    /**
     * 设备初始化，获取 TK
     */
    @Override
    public void deviceInitTK(String deviceCode, String pid, String did,String model, String aPK, String aPKS, final ILCallback<TKResult> callback) {
        // Argument names differ from the keys: did is sent as devicePublicKey and model as
        // deviceSignature, while aPK and aPKS go out as appPublicKey and appSecretText.
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put(DeviceConstant.DEVICE_NAME, deviceCode);
        params.put(DeviceConstant.PRODUCT_KEY, pid);
        params.put(DeviceConstant.DEVICE_PUBLIC_KEY, did);
        params.put(DeviceConstant.DEVICE_SIGNATURE, model);
        params.put(DeviceConstant.APP_PUBLIC_KEY,aPK);
        params.put(DeviceConstant.APP_SECRET_TEXT,aPKS);
        String url = URL.API_BLE_DEVICE_INIT;
        ILNetItem netItem = new ILNetItem.Builder().apiUrl(url).params(ILJsonUtils.parseMap2JSON(params)).create();
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e);
            }

            @Override
            public void onSuccess(String result) {
                // Parsing runs inside onSuccess, so an exception from fromJson is not routed to
                // callback.onFailed by this code.
                TKResult tkResult = ILJsonUtils.fromJson(result, TKResult.class);
                callback.onSuccess(tkResult);
            }
        });

    }
    /**
     * Returns the shared instance, created the first time the holder class is loaded.
     */
    public static ILBleApi getInstance() {
        return SingletonHolder.singleInstance;
    }

    private ILBleApi() {

    }

    /**
     * 获取设备配网信息
     */
    @Override
    public void getDeviceExtraInfo(String feed,final ILCallback<Map<String,String>> callback) {
        // feed is sent as the single iotId field.
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put(DeviceConstant.IOT_ID, feed);
        String url = URL.API_EXTRA_INFO;
        ILNetItem netItem = new ILNetItem.Builder().apiUrl(url).params(ILJsonUtils.parseMap2JSON(params)).create();
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e);
            }

            @Override
            public void onSuccess(String result) {
                // The response is read into a raw Map and handed to the callback without
                // converting its entries.
                Map map = ILJsonUtils.fromJson(result, Map.class);
                callback.onSuccess(map);
            }
        });
    }


    @Override
    public void getLMTK(String deviceCode, String pid, String dpk, String apc, String ps, String aPK, String aPKS, final ILCallback<LMTKResult> callback) {
        // Sends seven fields: dpk and apc go out as devicePublicKeyApp and devicePublicKeyCloud,
        // and ps as deviceSignature; the response is parsed into LMTKResult.
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put(DeviceConstant.DEVICE_NAME, deviceCode);
        params.put(DeviceConstant.PRODUCT_KEY, pid);
        params.put(DeviceConstant.DEVICE_PK_APP, dpk);
        params.put(DeviceConstant.DEVICE_PK_CLOUD, apc);
        params.put(DeviceConstant.DEVICE_SIGNATURE, ps);
        params.put(DeviceConstant.APP_PUBLIC_KEY,aPK);
        params.put(DeviceConstant.APP_SECRET_TEXT,aPKS);
        String url = URL.API_BLE_LMTK;
        ILNetItem netItem = new ILNetItem.Builder().apiUrl(url).params(ILJsonUtils.parseMap2JSON(params)).create();
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e);
            }

            @Override
            public void onSuccess(String result) {
                LMTKResult lmtkResult = ILJsonUtils.fromJson(result, LMTKResult.class);
                callback.onSuccess(lmtkResult);
            }
        });
    }



    @Override
    public void getLockCiphers(String feed, String count, String digitsPower, final ILCallback<String> callback) {
        // count and digitsPower are forwarded as strings, and the reply reaches the callback as
        // the unparsed body.
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put(DeviceConstant.IOT_ID, feed);
        params.put(DeviceConstant.COUNT, count);
        params.put(DeviceConstant.DIGITS_POWER, digitsPower);
        String url = URL.API_LOCK_CIPHERS;
        ILNetItem netItem = new ILNetItem.Builder().apiUrl(url).params(ILJsonUtils.parseMap2JSON(params)).create();
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e);
            }

            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }
        });
    }

    @Override
    public void lmtkConfirm(String deviceCode, String dpk, final ILCallback<String> callback) {
        // Only two fields go out: deviceCode as deviceName and dpk under the productKey key.
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put(DeviceConstant.DEVICE_NAME, deviceCode);
        params.put(DeviceConstant.PRODUCT_KEY, dpk);

        String url = URL.API_BLE_LMTK_CONFIRM;
        ILNetItem netItem = new ILNetItem.Builder().apiUrl(url).params(ILJsonUtils.parseMap2JSON(params)).create();
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e);
            }

            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }
        });
    }

    /**
     * Holder idiom: the JVM creates singleInstance on first access to this class, so getInstance
     * needs no locking.
     */
    private static class SingletonHolder {

        private static final ILBleApi singleInstance = new ILBleApi();

    }
}
