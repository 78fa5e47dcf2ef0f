/*
 * Base for camera devices that also holds the shared lookup over the inherited DEVICE_CACHE list.
 * getDevice(DeviceInfo) returns the cached device with the same id after giving it the new info,
 * or builds one through CameraDeviceFactory and appends it. getDevice(String) only searches, and
 * returns only MZCameraDevice entries. Both lookups are static synchronized, so they lock the same
 * class object. Property listeners are not kept on the device; they go to the properties object
 * that CameraManagerSDK returns for its DeviceInfo.
 */
package com.melvenex.cameralib.device;

import android.text.TextUtils;

import com.veldevan.base.ImiBaseDevice;
import com.veldevan.common.iot.protocol.properties.PropertiesChangedListener;
import com.veldevan.common.model.DeviceInfo;
import com.melvenex.cameralib.factory.CameraDeviceFactory;
import com.melvenex.cameralib.manager.CameraManagerSDK;

import java.util.Collections;

public abstract class CameraDeviceI extends ImiBaseDevice {
    public CameraDeviceI(DeviceInfo mDeviceInfo) {
        super(mDeviceInfo);
    }

    public static synchronized ImiBaseDevice getDevice(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return null;
        }
        // On a hit the old instance is kept and receives the new DeviceInfo, so every holder of
        // that instance sees the fresh info.
        for (ImiBaseDevice device : DEVICE_CACHE) {
            if (deviceInfo.getDeviceId().equals(device.getDeviceId())) {
                device.setDeviceInfo(deviceInfo);
                int i = DEVICE_CACHE.indexOf(device);
                int size = DEVICE_CACHE.size() - 1;
                // Swaps the hit with the last entry: for [A, B, C], a hit on A gives [C, B, A].
                Collections.swap(DEVICE_CACHE, i, size);
                return device;
            }
        }
        ImiBaseDevice device = CameraDeviceFactory.create(deviceInfo);
        if (device == null) {
            throw new RuntimeException("not found device : " + deviceInfo.getModel());
        }
        DEVICE_CACHE.add(device);
        return device;
    }

    @Override
    public void addPropertyChangeListener(PropertiesChangedListener listener) {
        CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).addStateChangedListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertiesChangedListener listener) {
        CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).removeStateChangedListener(listener);
    }

    /**
     * Matches with TextUtils.equals, so a null did matches only an entry whose id is null. Entries
     * of other types are skipped, and this lookup leaves the cache order unchanged.
     */
    public static synchronized MZCameraDevice getDevice(String did) {
        for (ImiBaseDevice device : DEVICE_CACHE) {
            if (TextUtils.equals(did, device.getDeviceId())) {
                if (device instanceof MZCameraDevice) {
                    return (MZCameraDevice) device;
                }
            }
        }
        return null;
    }
}
