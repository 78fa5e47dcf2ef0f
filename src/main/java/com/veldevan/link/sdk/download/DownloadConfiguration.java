/*
 * Mutable settings holder whose setters return this so they chain; whoever runs the download reads
 * the values back through the getters.
 */
package com.veldevan.link.sdk.download;

import com.veldevan.sdk.upgrade.IDownloadManager;
import com.veldevan.sdk.upgrade.OnDownloadListener;

/**
 * 下载配置：下载实现、监听器、是否显示通知、是否打印日志
 */
public class DownloadConfiguration {
    private IDownloadManager httpManager;
    private OnDownloadListener onDownloadListener;
    /**
     * The notification is on unless turned off, while logging is off unless turned on.
     */
    private boolean showNotification = true;
    private boolean enableLog;

    public IDownloadManager getHttpManager() {
        return httpManager;
    }

    public DownloadConfiguration setHttpManager(IDownloadManager httpManager) {
        this.httpManager = httpManager;
        return this;
    }

    public OnDownloadListener getOnDownloadListener() {
        return onDownloadListener;
    }

    public DownloadConfiguration setOnDownloadListener(OnDownloadListener onDownloadListener) {
        this.onDownloadListener = onDownloadListener;
        return this;
    }

    public boolean isShowNotification() {
        return showNotification;
    }

    public DownloadConfiguration setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
        return this;
    }

    public boolean isEnableLog() {
        return enableLog;
    }

    public DownloadConfiguration setEnableLog(boolean enableLog) {
        this.enableLog = enableLog;
        return this;
    }
}
