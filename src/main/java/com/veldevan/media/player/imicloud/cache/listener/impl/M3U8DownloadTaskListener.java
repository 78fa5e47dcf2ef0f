/*
 * Adapter for M3U8 download listeners that empties the cloud-video progress overload and leaves
 * the other listener methods to subclasses.
 */
package com.veldevan.media.player.imicloud.cache.listener.impl;

import com.veldevan.media.player.imicloud.cache.imicloud.IMICloudVideo;
import com.veldevan.media.player.imicloud.cache.listener.IDownloadTaskListener;

/**
 * 对m3u8文件下载进行监听的,子类根据需要选择性实现.
 */
public abstract class M3U8DownloadTaskListener implements IDownloadTaskListener {

    /**
     * No-op, so M3U8 listeners need not handle cloud-video progress.
     */
    @Override
    public void onTaskProgress(float progress, long downloadSizeBytes, IMICloudVideo m3u8) {

    }
}
