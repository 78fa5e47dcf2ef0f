/*
 * Carries the download implementation and the progress listener for a general download, read
 * through the two getters.
 */
package com.veldevan.sdk.download;

import com.veldevan.sdk.upgrade.IDownloadManager;
import com.veldevan.sdk.upgrade.OnDownloadListener;

/**
 * 通用下载的配置：下载实现与进度监听。
 */
public class DownloadConfiguration {

    private IDownloadManager httpManager;
    private OnDownloadListener onDownloadListener;

    public IDownloadManager getHttpManager() {
        return httpManager;
    }

    public OnDownloadListener getOnDownloadListener() {
        return onDownloadListener;
    }
}
