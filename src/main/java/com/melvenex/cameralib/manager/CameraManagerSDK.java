/*
 * Static entry point that wires up per-device camera services. The config methods register a
 * factory under a tag in one of four singleton registries. The getters ask those registries for
 * the object bound to a DeviceInfo. Most getters go through the AllManager that Manager returns,
 * so the alarm, NAS, local file, download and SD card managers all come from that one per-device
 * bundle. Every method except the two SD card getters is synchronized on the class, so
 * registration and lookup calls made through this class never run at the same time.
 */
package com.melvenex.cameralib.manager;

import com.veldevan.comm.ImiFactory;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.iot.manager.properties.base.BaseDeviceProperties;
import com.melvenex.cameralib.alibaba.manager.ALAlarmManager;
import com.melvenex.cameralib.device.ICameraClientMessage;
import com.melvenex.cameralib.device.ICameraServerMessage;
import com.melvenex.cameralib.manager.nas.NASManager;
import com.melvenex.cameralib.mijia.manager.AlarmFileManager;
import com.melvenex.cameralib.mijia.manager.AlarmManager;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;

public class CameraManagerSDK {

    public synchronized static void configServerMsg(final String tag, ImiFactory<ICameraServerMessage, DeviceInfo> factory) {
        CameraServerManager.get().addImiFactory(tag, factory);
    }

    public synchronized static void configClientMsg(final String tag, ImiFactory<ICameraClientMessage, DeviceInfo> factory) {
        CameraClientMsgManager.get().addImiFactory(tag, factory);
    }

    public synchronized static void configDeviceAllManager(final String tag, ImiFactory<AllManager, DeviceInfo> factory) {
        Manager.get().addImiFactory(tag, factory);
    }


    public synchronized static void configDeviceProperties(final String tag, ImiFactory<BaseDeviceProperties<CameraPropertiesMethod>, DeviceInfo> factory) {
        CameraPropertiesManager.get().addImiFactory(tag, factory);
    }

    /**
     * Tears down only the Manager and properties registries. The server and client message
     * registries are left as they are, so their per-device objects outlive this call.
     */
    public synchronized static void destroy() {
        Manager.get().onDestroy();
        CameraPropertiesManager.get().onDestroy();
    }

    public synchronized static ICameraServerMessage getServerMessage(DeviceInfo mDeviceInfo) {
        return CameraServerManager.get().getFactory(mDeviceInfo);
    }

    /**
     * Like getCameraLocalSettings, this reaches the per-device AllManager directly through Manager
     * rather than through getAllManager; both paths query the same registry.
     */
    public synchronized static ALAlarmManager getALAlarmManager(DeviceInfo mDeviceInfo) {
        return Manager.get().getFactory(mDeviceInfo).getALAlarmManager();
    }

    public synchronized static ICameraClientMessage getClientMessage(DeviceInfo mDeviceInfo) {
        return CameraClientMsgManager.get().getFactory(mDeviceInfo);
    }

    public synchronized static AlarmManager getAlarmManager(final DeviceInfo mDeviceInfo) {
        return getAllManager(mDeviceInfo).getAlarmManager();
    }

    public synchronized static AllManager getAllManager(final DeviceInfo mDeviceInfo) {
        return Manager.get().getFactory(mDeviceInfo);
    }

    public synchronized static CameraLocalSettings getCameraLocalSettings(DeviceInfo deviceInfo) {
        return Manager.get().getFactory(deviceInfo).getCameraLocalSettings();
    }

    public synchronized static NASManager getNASManager(DeviceInfo deviceInfo) {
        return getAllManager(deviceInfo).getNASManager();
    }

    public synchronized static LocalFileManager getLocalFileManager(DeviceInfo deviceInfo) {
        return getAllManager(deviceInfo).getLocalFileManager();
    }

    public synchronized static LocalFileManager getLocalFileManager(DeviceInfo deviceInfo, String primaryKey) {
        return getAllManager(deviceInfo).getLocalFileManager(primaryKey);
    }

    public synchronized static DownloadSdCardFileManager getDownloadSdCardFileManager(DeviceInfo deviceInfo) {
        return getAllManager(deviceInfo).getDownloadSdCardFileManager();
    }

    public synchronized static AlarmFileManager getAlarmFileManager(DeviceInfo deviceInfo) {
        return getAllManager(deviceInfo).getAlarmFileManager();
    }

    /**
     * Unlike the synchronized getters, this returns null for a null device instead of passing it
     * to the registry, and it takes no class lock.
     */
    public static CameraSdcardFileManager getSdcardFileManager(DeviceInfo deviceInfo) {
        if (deviceInfo == null) return null;
        return getAllManager(deviceInfo).getSdcardFileManager();
    }

    /**
     * Uses the same null guard as getSdcardFileManager, but returns the AL variant of the SD card
     * manager held by the same AllManager.
     */
    public static ALCameraSdcardFileManager getALSdcardFileManager(DeviceInfo deviceInfo) {
        if (deviceInfo == null) return null;
        Manager manager = Manager.get();
        return manager.getFactory(deviceInfo).getALSdcardFileManager();
    }

    /**
     * 获取设备属性
     */
    public synchronized static BaseDeviceProperties<CameraPropertiesMethod> getCameraDeviceProperties(
            final DeviceInfo mDeviceInfo) {
        // The registry returns the raw BaseDeviceProperties type, so the result is cast back to
        // the CameraPropertiesMethod form without a check.
        BaseDeviceProperties baseDeviceProperties = CameraPropertiesManager.get().getFactory(mDeviceInfo);
        return (BaseDeviceProperties<CameraPropertiesMethod>) baseDeviceProperties;
    }
}
