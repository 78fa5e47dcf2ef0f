/*
 * Starts syncing the device's SD card files as soon as it is constructed and stops the sync when
 * it is destroyed. It has no view and ignores every player, error and receiver event, so the file
 * manager is its only state.
 */
package com.melvenex.cameralib.player.component.function;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.veldevan.common.model.DeviceInfo;
import com.veldevan.media.player.component.CameraViewComponent;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.manager.CameraSdcardFileManager;

public class TimeBackComponent extends CameraViewComponent {
    private DeviceInfo mDeviceInfo;
    private CameraSdcardFileManager mSdcardFileManager;

    public TimeBackComponent(DeviceInfo device) {
        mDeviceInfo = device;
        mSdcardFileManager = CameraManagerSDK.getSdcardFileManager(mDeviceInfo);
        // Syncing begins in the constructor, not in onStart, so it runs from creation until
        // onDestroy.
        setTimeItems();
    }

    /**
     * Stops the sync before releasing the manager, the reverse of the order used in setTimeItems.
     */
    private void destroySdcardFileManager() {
        mSdcardFileManager.stopSync();
        mSdcardFileManager.release();
    }

    /**
     * 释放后重新开始同步sd卡文件
     */
    private void setTimeItems() {
        // Releasing first resets the manager before a new sync starts, with 40 * 1000 = 40000
        // passed to startSync.
        mSdcardFileManager.release();
        mSdcardFileManager.startSync(40 * 1000);
    }

    @Override
    public void onErrorEvent(int eventCode, Bundle bundle) {
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
    }

    @Override
    public void onReceiverData(int eventCode, Bundle bundle) {
    }

    @Override
    public int getCoverType() {
        return FUNCTION_VIEW;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroySdcardFileManager();
    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public String getName() {
        return "time_pick_cover";
    }
}
