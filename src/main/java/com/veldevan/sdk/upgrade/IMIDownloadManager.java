/*
 * Process-wide holder of the upgrade download's parameters, created lazily by getInstance. Its
 * configuration starts as a new UpdateConfiguration, so the notification and install-page flags
 * read true until they are changed.
 */
package com.veldevan.sdk.upgrade;

/**
 * 应用升级下载的参数，DownloadService 启动时读取，结束时 release。
 */
public class IMIDownloadManager {

    private static IMIDownloadManager instance;

    private String downloadUrl;
    private String fileName;
    private String downloadPath;
    private int smallIcon;
    private String authorities;
    private UpdateConfiguration configuration = new UpdateConfiguration();

    public static synchronized IMIDownloadManager getInstance() {
        if (instance == null) {
            instance = new IMIDownloadManager();
        }
        return instance;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public String getAuthorities() {
        return authorities;
    }

    public UpdateConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * 下载结束后清空参数
     */
    public synchronized void release() {
        instance = null;
    }
}
