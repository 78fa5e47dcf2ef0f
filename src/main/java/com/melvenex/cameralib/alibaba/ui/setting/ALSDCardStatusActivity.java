/*
 * Fills the SD card status page for AL cameras by reading status and capacity through
 * CameraManagerSDK's AL SD card file manager.
 */
package com.melvenex.cameralib.alibaba.ui.setting;

import com.veldevan.comm.request.ImiCallback;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.model.SDCardInfo;
import com.melvenex.cameralib.ui.setting.SDCardStatusActivity;
import com.melvenex.cameralib.utils.FileSizeUtil;

/**
 * SD card page of the AL cameras, whose status and space are device properties.
 */
public class ALSDCardStatusActivity extends SDCardStatusActivity {

    @Override
    protected void loadStatus(ImiCallback<SDCardInfo> callback) {
        // The callback goes straight to the file manager, which reports the result to the parent
        // page.
        CameraManagerSDK.getALSdcardFileManager(mDeviceInfo).getSdCardStatus(callback, true);
    }

    /**
     * StorageTotalCapacity and StorageRemainCapacity are in MB.
     */
    @Override
    protected String formatSize(long size) {
        return FileSizeUtil.formatFileSizeGB(size);
    }
}
