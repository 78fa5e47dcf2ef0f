/*
 * Process-wide holder of settings for a download that RNDownloadService carries out. Callers
 * obtain it with getInstance(Context), chain the setters, and then call download(). download
 * validates the settings and starts the service. The service reads the fields back through
 * getInstance(), together with the configuration's listener and http manager. release clears the
 * static instance, so getInstance() throws until getInstance(Context) runs again.
 */
package com.veldevan.sdk.download;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.veldevan.sdk.upgrade.IDownloadManager;
import com.veldevan.sdk.upgrade.UpdateConfiguration;

public class RNDownloadManager {
    private static final String TAG = "RNDownloadManager";

    private static RNDownloadManager manager;
    private static Context context;
    private UpdateConfiguration configuration;
    private boolean isCover;
    private String eventName = "";
    private String downloadPath;
    private String downloadUrl = "";
    private String fileName = "";
    private int smallIcon = -1;
    private String apkDescription = "";
    private String fileSize = "";
    private String authorities = "";

    /**
     * The static context is replaced on every call, even when the instance already exists;
     * creation uses double-checked locking on the class.
     */
    public static RNDownloadManager getInstance(Context mContext) {
        context = mContext;
        if (manager == null) {
            synchronized (RNDownloadManager.class) {
                if (manager == null) {
                    manager = new RNDownloadManager();
                }
            }
        }
        return manager;
    }

    /**
     * Requires a non-empty url and file name. It defaults downloadPath to the static context's
     * external cache directory and creates an UpdateConfiguration when none is set. smallIcon is
     * not checked here.
     */
    private boolean checkParams() {
        if (TextUtils.isEmpty(downloadUrl)) {
            Log.e(TAG, "downloadUrl can not be empty!");
            return false;
        }

        if (TextUtils.isEmpty(fileName)) {
            Log.e(TAG, "fileName can not be empty!");
            return false;
        }

        if (TextUtils.isEmpty(downloadPath)) {
            downloadPath = context.getExternalCacheDir().getPath();
        }

        if (configuration == null) {
            configuration = new UpdateConfiguration();
        }

        return true;
    }

    /**
     * Only the configuration's http manager is consulted; the service stores the manager it
     * creates there, so this cancel reaches it.
     */
    public void cancel() {
        if (configuration == null) {
            Log.e(TAG, "还未开始下载");
            return;
        }

        IDownloadManager manager = configuration.getHttpManager();
        if (manager == null) {
            Log.e(TAG, "还未开始下载");
            return;
        }

        manager.cancel();
    }

    public void download() {
        if (!checkParams()) {
            return;
        }

        // The service reads every setting from this singleton in onStartCommand, so all setters
        // must be called before download().
        context.startService(new Intent(context, RNDownloadService.class));
    }

    /**
     * Nulls both statics; a later getInstance(Context) builds a fresh instance with default
     * fields, so earlier settings and the configuration are gone.
     */
    public void release() {
        context = null;
        manager = null;
    }

    public String getApkDescription() {
        return apkDescription;
    }

    public RNDownloadManager setApkDescription(String apkDescription) {
        this.apkDescription = apkDescription;
        return this;
    }

    public String getAuthorities() {
        return authorities;
    }

    public RNDownloadManager setAuthorities(String authorities) {
        this.authorities = authorities;
        return this;
    }

    public UpdateConfiguration getConfiguration() {
        return configuration;
    }

    public RNDownloadManager setConfiguration(UpdateConfiguration configuration) {
        this.configuration = configuration;
        return this;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public RNDownloadManager setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
        return this;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public RNDownloadManager setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }

    public String getEventName() {
        return eventName;
    }

    public RNDownloadManager setEventName(String eventName) {
        this.eventName = eventName;
        return this;
    }

    public String getFileName() {
        return fileName;
    }

    public RNDownloadManager setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public String getFileSize() {
        return fileSize;
    }

    public RNDownloadManager setFileSize(String fileSize) {
        this.fileSize = fileSize;
        return this;
    }

    public boolean getIsCover() {
        return isCover;
    }

    /**
     * The Boolean is unboxed, so passing null throws NullPointerException.
     */
    public RNDownloadManager setIsCover(Boolean cover) {
        isCover = cover;
        return this;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public RNDownloadManager setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }

    /**
     * Works only after getInstance(Context) has run and release has not been called since.
     */
    public static RNDownloadManager getInstance() {
        if (manager == null) {
            throw new RuntimeException("请先调用 getInstance(Context context) !");
        }
        return manager;
    }
}
