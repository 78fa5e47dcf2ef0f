/*
 * Configures and starts one file download through fluent setters, then hands the URL and file name
 * to a download manager together with the configured listener. download validates the parameters
 * first and fills in a default path and configuration where they are absent. It then uses the
 * configuration's manager, or creates a file download manager for the path and remembers it.
 * cancel follows the same order: the configured manager, otherwise the remembered one.
 */
package com.veldevan.link.sdk.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.veldevan.common.application.BaseApp;
import com.veldevan.link.sdk.download.down.RxFileDownloadManager;
import com.veldevan.sdk.upgrade.IDownloadManager;
import com.veldevan.sdk.upgrade.OnDownloadListener;
import com.fentaria.loglib.Ilog;

public class ILCommDownloadManager {

    private DownloadConfiguration configuration;
    private String downloadUrl = "";
    private String downloadPath;//下载路径
    private String fileName = "";//文件名字如 test.apk

    private String fileSuffix = "";//文件后缀如".apk"

    private int smallIcon = -1;//通知的图标
    private String authorities = "";//FileProvider 的 authorities

    private boolean useService = true;

    private static final String TAG = "IMIDownloadManager";

    private Context context;

    private IDownloadManager fallbackManager;


    /**
     * Checks in order and stops at the first failure: URL, then name, then suffix, then icon. For
     * example, the name test.zip with suffix .apk fails, while an empty suffix skips that check.
     * On failure it logs and returns false.
     */
    private boolean checkParams() {
        String message = "";
        if (TextUtils.isEmpty(downloadUrl)) {
            message = "downloadUrl can not be empty!";
        } else if (TextUtils.isEmpty(fileName)) {
            message = "mFileName can not be empty!";
        } else if (!TextUtils.isEmpty(fileSuffix) && !fileName.endsWith(fileSuffix)) {
            message = "fileSuffix must endsWith  !" + fileSuffix;
        } else {
            if (TextUtils.isEmpty(downloadPath)) {
                // The default comes from the app's external cache directory and is filled in even
                // when the icon check that follows fails.
                downloadPath = BaseApp.getContext().getExternalCacheDir().getPath();
            }
            // -1 is the field's initial value and marks the icon as unset, so an icon must be set
            // before downloading.
            if (smallIcon == -1) {
                message = "smallIcon can not be empty!";
            }
        }
        if (!TextUtils.isEmpty(message)) {
            Log.e(TAG, message);
            return false;
        }
        // A passing check always leaves a configuration in place, so later steps may read it.
        if (configuration == null) {
            configuration = new DownloadConfiguration();

        }
        return true;
    }

    public void cancel() {
        if (configuration == null) {
            Log.e(TAG, "还未开始下载");
            return;
        }
        // A manager placed in the configuration is cancelled, else the last fallback manager.
        IDownloadManager httpManager = configuration.getHttpManager();
        // Falls back to the manager created by the last download when the configuration has none.
        if (httpManager == null) {
            httpManager = fallbackManager;
        }
        if (httpManager == null) {
            Log.e(TAG, "还未开始下载");
            return;
        }
        httpManager.cancel();
    }

    public void download() {
        if (!checkParams()) {
            return;
        }
        if (configuration == null) {
            throw new IllegalArgumentException("can not be set configuration");
        }
        IDownloadManager httpManager = configuration.getHttpManager();
        if (httpManager == null) {
            // Built from the path that checkParams has already filled in, and kept so cancel can
            // reach it even if the listener check below ends this call.
            httpManager = new RxFileDownloadManager(getDownloadPath());
            fallbackManager = httpManager;
        }
        OnDownloadListener onDownloadListener = configuration.getOnDownloadListener();
        // Without a listener nothing is downloaded, although the fallback manager has already been
        // recorded.
        if (onDownloadListener == null) {
            Ilog.e(TAG,"  OnDownloadListener  onDownloadListener ==nul ");
            return;
        }
        httpManager.download(getDownloadUrl(), getFileName(), onDownloadListener);
    }

    public String getAuthorities() {
        return authorities;
    }

    public DownloadConfiguration getConfiguration() {
        return configuration;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileSuffix() {
        return fileSuffix;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public void release() {
        // Only drops the context reference; the configuration and any managers stay as they are.
        context = null;
    }

    public ILCommDownloadManager setAuthorities(String authorities) {
        this.authorities = authorities;
        return this;
    }

    public ILCommDownloadManager setConfiguration(DownloadConfiguration configuration) {
        this.configuration = configuration;
        return this;
    }

    public ILCommDownloadManager setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
        return this;
    }

    public ILCommDownloadManager setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }

    public ILCommDownloadManager setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public ILCommDownloadManager setFileSuffix(String fileSuffix) {
        this.fileSuffix = fileSuffix;
        return this;
    }

    public ILCommDownloadManager setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }

    public ILCommDownloadManager setUseService(boolean useService) {
        this.useService = useService;
        return this;
    }
}
