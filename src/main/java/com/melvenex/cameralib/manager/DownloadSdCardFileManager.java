/*
 * Holds one device's downloaded SD card videos, each pairing the video's time item with its local
 * file path, and drops entries whose videos were deleted from the card.
 */
package com.melvenex.cameralib.manager;

import com.veldevan.common.model.DeviceInfo;
import com.melvenex.cameralib.model.TimeItem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SD card videos of one device that are being or were downloaded to the phone; a video
 * deleted from the card is dropped here too.
 */
public class DownloadSdCardFileManager {

    private final DeviceInfo mDeviceInfo;
    /**
     * Copy-on-write, so deleteDownload can remove entries while it loops over them.
     */
    private final List<DownloadItem> mDownloadItems = new CopyOnWriteArrayList<>();

    public DownloadSdCardFileManager(DeviceInfo deviceInfo) {
        mDeviceInfo = deviceInfo;
    }

    /**
     * Drops the downloads of the given videos (matched by their time span).
     */
    public void deleteDownload(List<TimeItem> timeItems) {
        // The loop runs over a snapshot of the list, so removing entries inside it throws no
        // ConcurrentModificationException. contains relies on TimeItem's equals.
        for (DownloadItem item : mDownloadItems) {
            if (timeItems.contains(item.timeItem)) {
                mDownloadItems.remove(item);
            }
        }
    }

    public static class DownloadItem {
        public TimeItem timeItem;
        public String filePath;
    }
}
