/*
 * Holds every per-device manager for one camera and creates each one on first request. Later calls
 * return the cached instance, so all users of this AllManager share a single manager of each kind,
 * built from the same DeviceInfo.
 */
package com.melvenex.cameralib.manager;

import com.veldevan.common.model.DeviceInfo;
import com.melvenex.cameralib.alibaba.manager.ALAlarmManager;
import com.melvenex.cameralib.manager.nas.NASManager;
import com.melvenex.cameralib.mijia.manager.AlarmFileManager;
import com.melvenex.cameralib.mijia.manager.AlarmManager;

public class AllManager {

    private DeviceInfo mDeviceInfo;
    private DownloadSdCardFileManager mDownloadSdCardFileManager;
    private LocalFileManager mLocalFileManager;
    private CameraSdcardFileManager mCameraSdcardFileManager;
    private ALCameraSdcardFileManager mALCameraSdcardFileManager;
    private AlarmFileManager mAlarmFileManager;
    private AlarmManager mAlarmManager;
    private ALAlarmManager mALAlarmManager;
    private CameraLocalSettings mCameraLocalSettings;
    private NASManager mNASManager;

    public AllManager(DeviceInfo deviceInfo){
        this.mDeviceInfo = deviceInfo;
    }

    public synchronized ALAlarmManager getALAlarmManager() {
        if (mALAlarmManager == null) {
            mALAlarmManager = new ALAlarmManager(mDeviceInfo);
        }
        return mALAlarmManager;
    }
    public ALCameraSdcardFileManager getALSdcardFileManager() {
        if (mALCameraSdcardFileManager == null) {
            mALCameraSdcardFileManager = new ALCameraSdcardFileManager(mDeviceInfo);
        }
        return mALCameraSdcardFileManager;
    }
    public synchronized AlarmFileManager getAlarmFileManager() {
        if (mAlarmFileManager == null) {
            mAlarmFileManager = new AlarmFileManager(mDeviceInfo);
        }
        return mAlarmFileManager;
    }
    public synchronized AlarmManager getAlarmManager() {
        if (mAlarmManager == null) {
            mAlarmManager = new AlarmManager(mDeviceInfo);
        }
        return mAlarmManager;
    }
    public synchronized CameraLocalSettings getCameraLocalSettings() {
        if (mCameraLocalSettings == null) {
            // Reads the id and model from mDeviceInfo, so the device info must be non-null on
            // first call.
            mCameraLocalSettings = new CameraLocalSettings(mDeviceInfo.getDeviceId(), mDeviceInfo.getModel());
        }
        return mCameraLocalSettings;
    }
    public synchronized DownloadSdCardFileManager getDownloadSdCardFileManager() {
        if (mDownloadSdCardFileManager == null) {
            mDownloadSdCardFileManager = new DownloadSdCardFileManager(mDeviceInfo);
        }
        return mDownloadSdCardFileManager;
    }
    public synchronized LocalFileManager getLocalFileManager() {
        if (mLocalFileManager == null) {
            mLocalFileManager = new LocalFileManager(mDeviceInfo);
        }
        return mLocalFileManager;
    }

    /**
     * devName is used only when no LocalFileManager exists yet. If either overload has already
     * created one, that instance is returned and devName is ignored.
     */
    public synchronized LocalFileManager getLocalFileManager(String devName) {
        if (mLocalFileManager == null) {
            mLocalFileManager = new LocalFileManager(mDeviceInfo, devName);
        }
        return mLocalFileManager;
    }

    public synchronized NASManager getNASManager() {
        if (mNASManager == null) {
            mNASManager = new NASManager(mDeviceInfo);
        }
        return mNASManager;
    }
    public CameraSdcardFileManager getSdcardFileManager() {
        if (mCameraSdcardFileManager == null) {
            mCameraSdcardFileManager = new CameraSdcardFileManager(mDeviceInfo);
        }
        return mCameraSdcardFileManager;
    }

}
