/*
 * Exposes Bluetooth LE operations to JavaScript as a native module, forwarding each call to the
 * BLEManager singleton for the React application context. Most calls first register this module as
 * the manager's listener, so the OnBLEListener callbacks at the end turn scan, discovery, value,
 * connection and adapter-state results into events emitted to JS through
 * ReactNativeDataUtils.emit. Calls that need a direct answer take a Promise: connect, write and
 * writeDescriptor resolve from a BLEManager callback, while others resolve at once. Lists of
 * devices, services, characteristics and descriptors reach JS as JSON strings built by fastjson.
 */
package com.veldevan.rn.core.blekit.module;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.link.telvelia.blemanager.BLEManager;
import com.veldevan.link.telvelia.blemanager.OnBLEListener;
import com.veldevan.link.telvelia.blemanager.itemunit.BLEDeviceItem;
import com.veldevan.rn.core.utils.ReactNativeDataUtils;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.ArrayList;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ILBleKitModule extends ReactContextBaseJavaModule implements OnBLEListener {
    /**
     * JS looks the module up under this name, which getName returns.
     */
    public static final String MODULE_NAME = "RTCIMIBle";

    public ILBleKitModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        // No extra constants are added; JS sees only what the base class provides.
        return super.getConstants();
    }

    /**
     * 查看当前蓝牙开关是否已打开
     * 通过 promise 返回 1 已打开，0 未打开
     */
    @ReactMethod
    public void checkBluetoothIsEnabled(Promise promise) {
        // Resolves with a number, not a boolean: 1 when BLEManager reports the adapter open,
        // otherwise 0.
        promise.resolve(BLEManager.getInstance(getReactApplicationContext()).isOpen() ? 1 : 0);
    }

    /**
     * 开始扫描设备
     */
    @ReactMethod
    public void startScan(int duration, boolean allowDuplicate, ReadableArray serviceArray) {
        // Registering this module as listener before scanning is what routes each result to
        // bleDevicesDiscovered and the scanDevicesListener event.
        BLEManager.getInstance(getReactApplicationContext()).setOnBLEListener(this).scanBle(duration);
    }

    /**
     * 停止设备扫描
     */
    @ReactMethod
    public void stopScan() {
        // The listener is not set again here; it stays as registered by an earlier call.
        BLEManager.getInstance(getReactApplicationContext()).stopScan();
    }

    /**
     * 连接设备
     *
     * @param deviceId   设备 id
     */
    @ReactMethod
    public void connect(String deviceId, int timeout, boolean autoCancel, Promise promise) {
        Log.d("IMIBleKitModule", "connect");
        // The promise is resolved with the identifier passed to connectSuccess; a failed or
        // dropped connection reaches JS through bleConnectStatusChanged as a disconnectListener
        // event.
        BLEManager.getInstance(getReactApplicationContext()).setOnBLEListener(this).bleConnect(deviceId, timeout, autoCancel, new BLEManager.IConnectCallback() {
            @Override
            public void connectSuccess(String deviceIdentifier) {
                promise.resolve(deviceIdentifier);
            }
        });
    }

    /**
     * 断开连接
     *
     * @param deviceId 设备id
     */
    @ReactMethod
    public void disconnect(String deviceId) {
        // No promise is involved; the outcome reaches JS as a disconnectListener event once
        // bleConnectStatusChanged sees STATE_DISCONNECTED.
        BLEManager.getInstance(getReactApplicationContext()).setOnBLEListener(this).disConnect(deviceId);
    }

    /**
     * 搜索服务
     *
     * @param deviceId     设备id
     * @param serviceArray 服务列表
     */
    @ReactMethod
    public void startDiscoverServices(String deviceId, ReadableArray serviceArray) {
        // With a null or empty array the manager is never called and no scanServicesListener event
        // follows.
        if (serviceArray == null || serviceArray.size() == 0) {
            return;
        }
        // The JS array is copied into a Java list of strings, in order, because BLEManager takes
        // an ArrayList.
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < serviceArray.size(); i++) {
            String item = serviceArray.getString(i);
            list.add(item);
        }
        BLEManager.getInstance(getReactApplicationContext()).setOnBLEListener(this).startDiscoverServices(deviceId, list);
    }

    /**
     * 扫描特征
     *
     * @param deviceId       设备id
     * @param service        服务
     * @param characteristic 特征
     */
    @ReactMethod
    public void startDiscoverCharacteristics(String deviceId, String service, ReadableArray characteristic) {
        // Same early return as for services: a null or empty characteristic array produces no call
        // and no scanCharacteristicsListener event.
        if (characteristic == null || characteristic.size() == 0) {
            return;
        }
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < characteristic.size(); i++) {
            String item = characteristic.getString(i);
            list.add(item);
        }
        BLEManager.getInstance(getReactApplicationContext()).setOnBLEListener(this).startDiscoverCharacteristics(deviceId, service, list);
    }

    /**
     * 启动并监听 Descriptor
     */
    @ReactMethod
    public void startDiscoverDescriptors(String deviceId, String service, String characteristic) {
        // Results arrive through bleDescriptorsDiscovered as a scanDescriptorListener event.
        BLEManager.getInstance(getReactApplicationContext()).setOnBLEListener(this).startDiscoverDescriptor(deviceId, service, characteristic);
    }

    /**
     * 读取特征值
     *
     * @param service        服务
     */
    @ReactMethod
    public void read(String deviceId, String service, String characteristic) {
        // No promise is taken; the value read comes back through bleCharacteristicValueChanged as
        // a characteristicValueListener event.
        BLEManager.getInstance(getReactApplicationContext()).setOnBLEListener(this).bleRead(deviceId, service, characteristic);
    }

    /**
     * 写入特征值
     *
     * @param service        服务
     * @param characteristic 特征
     * @param value          对应的值
     */
    @ReactMethod
    public void write(String deviceId, String service, String characteristic, String value, Promise promise) {
        // Resolves with the Boolean given by BLEManager; on failure the ILException code becomes
        // the string reject code, so code 5 is rejected as "5".
        BLEManager.getInstance(getReactApplicationContext()).setOnBLEListener(this).bleWrite(deviceId, service, characteristic, value, new ILCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isSuccess) {
                promise.resolve(isSuccess);
            }

            @Override
            public void onFailed(ILException e) {
                promise.reject(String.valueOf(e.getCode()), e.getMessage());
            }
        });
    }

    /**
     * 写入特征值
     *
     * @param service        服务
     * @param characteristic 特征
     * @param value          对应的值
     */
    @ReactMethod
    public void writeWithoutResponse(String deviceId, String service, String characteristic, String value) {
        // Uses the same bleWrite path as write, but both callback bodies are empty, so JS gets no
        // result for the write.
        BLEManager.getInstance(getReactApplicationContext()).setOnBLEListener(this).
                bleWrite(deviceId, service, characteristic, value, new ILCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean isSuccess) {
                    }

                    @Override
                    public void onFailed(ILException e) {
                    }
                });
    }

    /**
     * 写入描述值
     *
     * @param service        服务
     * @param characteristic 特征
     * @param descriptor     描述
     * @param value          对应的值
     */
    @ReactMethod
    public void writeDescriptor(String deviceId,
                                String service,
                                String characteristic,
                                String descriptor,
                                String value,
                                Promise promise) {
        // Unlike write, a failure is rejected with the fixed code "writeDescriptor" and only the
        // exception message.
        BLEManager.getInstance(getReactApplicationContext()).setOnBLEListener(this).
                writeDescriptor(deviceId, service, characteristic, descriptor, value, new ILCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        promise.resolve(data);
                    }

                    @Override
                    public void onFailed(ILException e) {
                        promise.reject("writeDescriptor", e.getMessage());
                    }
                });
    }

    /**
     * 订阅通知
     *
     * @param service        服务
     * @param characteristic 特征
     */
    @ReactMethod
    public void setNotify(String deviceId, String service, String characteristic, boolean notify, Promise promise) {
        // The promise is resolved with null right after setNotify returns, without waiting for any
        // confirmation from the device.
        BLEManager.getInstance(getReactApplicationContext()).setOnBLEListener(this).
                setNotify(deviceId, service, characteristic, notify);
        promise.resolve(null);
    }

    /**
     * 获取设备状态
     */
    @ReactMethod
    public void getDeviceState(String deviceId, Promise promise) {
        // Resolves with whatever getDeviceState returns for this id, with no conversion.
        promise.resolve(BLEManager.getInstance(getReactApplicationContext()).getDeviceState(deviceId));
    }

    @Override
    public void bleDevicesDiscovered(BLEDeviceItem items, Object[] devices, boolean devicesEnd) {
        // Each discovery emits one event: the newly found device as a nested map plus the full
        // devices array as a JSON string and the scanEnd flag.
        WritableMap map = Arguments.createMap();
        WritableMap item = Arguments.createMap();
        item.putString("identifier", items.identifier);
        item.putString("mac", items.mac);
        // A null device name is sent as an empty string so JS always gets a string.
        item.putString("name", items.name == null ? "" : items.name);
        // RSSI is sent as a string, e.g. -60 becomes "-60".
        item.putString("rssi", Integer.toString(items.rssi));
        map.putMap("device", item);
        map.putString("devices", JSON.toJSONString(devices));
        map.putBoolean("scanEnd", devicesEnd);
        ReactNativeDataUtils.emit(getReactApplicationContext(), "scanDevicesListener", map);
    }

    @Override
    public void bleServicesDiscovered(String deviceId, Object[] serviceList, boolean success) {
        // The error flag is the inverse of success, so a successful discovery sends error false.
        WritableMap map = Arguments.createMap();
        map.putString("services", JSON.toJSONString(serviceList));
        map.putString("identifier", deviceId);
        map.putBoolean("error", !success);
        ReactNativeDataUtils.emit(getReactApplicationContext(), "scanServicesListener", map);
    }

    @Override
    public void bleCharacteristicDiscovered(String deviceId, String serviceUUID, Object[] characteristicList, boolean success) {
        // The characteristic list goes under the singular key "characteristic" as a JSON string.
        WritableMap map = Arguments.createMap();
        map.putString("identifier", deviceId);
        map.putString("service", serviceUUID);
        map.putString("characteristic", JSON.toJSONString(characteristicList));
        map.putBoolean("error", !success);
        ReactNativeDataUtils.emit(getReactApplicationContext(), "scanCharacteristicsListener", map);
    }

    @Override
    public void bleDescriptorsDiscovered(String identifier, String service, String characteristic, Object[] descriptorList, boolean success) {
        // The descriptor list is sent as a JSON string, with error set to the inverse of success.
        WritableMap map = Arguments.createMap();
        map.putString("identifier", identifier);
        map.putString("service", service);
        map.putString("characteristic", characteristic);
        map.putString("descriptors", JSON.toJSONString(descriptorList));
        map.putBoolean("error", !success);
        ReactNativeDataUtils.emit(getReactApplicationContext(), "scanDescriptorListener", map);
    }

    @Override
    public void bleDescriptorValueChanged(String identifier, String service, String characteristic, String descriptor, String value, String message) {
        // The message argument is sent under the "error" key next to the new descriptor value.
        WritableMap map = Arguments.createMap();
        map.putString("identifier", identifier);
        map.putString("service", service);
        map.putString("characteristic", characteristic);
        map.putString("descriptor", descriptor);
        map.putString("value", value);
        map.putString("error", message);
        ReactNativeDataUtils.emit(getReactApplicationContext(), "descriptorValueListener", map);
    }

    @Override
    public void bleConnectStatusChanged(String deviceIdentifier, int errorCode, int state) {
        WritableMap map = Arguments.createMap();
        map.putString("identifier", deviceIdentifier);
        // GATT_FAILURE is checked first, so a failure emits "connect failure" whatever the state;
        // otherwise only STATE_DISCONNECTED emits, and for example errorCode GATT_SUCCESS with
        // STATE_CONNECTED sends no event.
        if (errorCode == BluetoothGatt.GATT_FAILURE) {
            map.putString("error", "connect failure");
            //连接失败回调
            ReactNativeDataUtils.emit(getReactApplicationContext(), "disconnectListener", map);
        } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
            map.putString("error", "disconnect");
            ReactNativeDataUtils.emit(getReactApplicationContext(), "disconnectListener", map);
        }
    }

    @Override
    public void bleCharacteristicValueChanged(String deviceId, String service, String characteristic, String value, String error) {
        WritableMap map = Arguments.createMap();
        map.putString("identifier", deviceId);
        map.putString("service", service);
        // The characteristic id is sent under the key "UUID", not "characteristic" as in the
        // discovery events.
        map.putString("UUID", characteristic);
        map.putString("value", value);
        map.putString("error", error);
        ReactNativeDataUtils.emit(getReactApplicationContext(), "characteristicValueListener", map);
    }

    @Override
    public void onError(int errorCode, String errMsg) {

    }

    @Override
    public void bleStatusChanged(int enable) {
        // The adapter state is passed through as the int received, under the key isEnabled.
        WritableMap map = Arguments.createMap();
        map.putInt("isEnabled", enable);
        ReactNativeDataUtils.emit(getReactApplicationContext(),
                "bleStateListener",
                map);
    }
}
