/*
 * Adapter for cloud-video download listeners that empties the M3U8 progress overload.
 */
package com.veldevan.media.player.imicloud.cache.listener.impl;

import com.veldevan.media.player.imicloud.cache.hls.M3U8;
import com.veldevan.media.player.imicloud.cache.listener.IDownloadTaskListener;

public abstract class ImiCloudVideoDownloadTaskListener implements IDownloadTaskListener {

    /**
     * Empty, so a subclass need implement only the IMICloudVideo progress overload.
     */
    @Override
    public void onTaskProgress(float progress, long downloadSizeBytes, M3U8 m3u8) {

    }
}
