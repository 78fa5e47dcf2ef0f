/*
 * Settings of an upgrade download: the download implementation, a progress listener, and two flags
 * that start as true. setHttpManager returns the configuration itself, so calls can be chained.
 */
package com.veldevan.sdk.upgrade;

/**
 * 下载/升级的配置：下载实现、进度监听、通知与安装页。
 */
public class UpdateConfiguration {

    private IDownloadManager httpManager;
    private OnDownloadListener onDownloadListener;
    private boolean jumpInstallPage = true;
    private boolean showNotification = true;

    public IDownloadManager getHttpManager() {
        return httpManager;
    }

    public UpdateConfiguration setHttpManager(IDownloadManager httpManager) {
        this.httpManager = httpManager;
        return this;
    }

    public OnDownloadListener getOnDownloadListener() {
        return onDownloadListener;
    }

    public boolean isJumpInstallPage() {
        return jumpInstallPage;
    }

    public boolean isShowNotification() {
        return showNotification;
    }
}
