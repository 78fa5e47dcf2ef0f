/*
 * Builder-style holder for one file download: the setters return this for chaining, and download()
 * validates the fields through checkParams before starting anything. download takes the
 * IDownloadManager from the configuration, or creates an RxFileDownloadManager and keeps it in
 * mFallbackManager. It then starts the transfer with the configuration's listener. cancel looks up
 * the manager in the same order. checkParams also fills in defaults for downloadPath and
 * configuration, so those fields can still be null until download has been called.
 */
package com.veldevan.sdk.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.veldevan.comm.provider.ContextProvider;
import com.veldevan.sdk.download.down.RxFileDownloadManager;
import com.veldevan.sdk.upgrade.IDownloadManager;
import com.veldevan.sdk.upgrade.OnDownloadListener;
import com.fentaria.loglib.Ilog;

public class IMICommDownloadManager {

    private static final String TAG = "IMIDownloadManager";

    private Context mContext;
    private String downloadUrl = "";
    private String mFileName = "";
    private String fileSuffix = "";
    private String downloadPath;
    private boolean isUseService = true;
    /**
     * -1 marks the icon as unset; checkParams rejects a download until setSmallIcon supplies
     * another value.
     */
    private int smallIcon = -1;
    private DownloadConfiguration configuration;
    private String authorities = "";
    private IDownloadManager mFallbackManager;

    /**
     * Checks run in order and stop at the first failure: url, file name, suffix, then icon.
     * Passing checks also have side effects: an empty downloadPath becomes the external cache
     * directory and a null configuration becomes a new DownloadConfiguration.
     */
    private boolean checkParams() {
        if (TextUtils.isEmpty(downloadUrl)) {
            Log.e(TAG, "downloadUrl can not be empty!");
            return false;
        }

        if (TextUtils.isEmpty(mFileName)) {
            Log.e(TAG, "mFileName can not be empty!");
            return false;
        }

        // An empty suffix skips this check; otherwise, for example, name "fw.bin" with suffix
        // ".bin" passes and suffix ".zip" fails.
        if (!TextUtils.isEmpty(fileSuffix)) {
            if (!mFileName.endsWith(fileSuffix)) {
                Log.e(TAG, "fileSuffix must endsWith  !" + fileSuffix);
                return false;
            }
        }

        if (TextUtils.isEmpty(downloadPath)) {
            // The path comes from ContextProvider's context, not mContext.
            downloadPath = ContextProvider.getContext().getExternalCacheDir().getPath();
        }

        if (smallIcon == -1) {
            Log.e(TAG, "smallIcon can not be empty!");
            return false;
        }

        if (configuration == null) {
            configuration = new DownloadConfiguration();
        }

        return true;
    }

    /**
     * Uses the configuration's manager first and the fallback second; when neither exists, no
     * download has been started, so it only logs and returns.
     */
    public void cancel() {
        if (configuration == null) {
            Log.e(TAG, "还未开始下载");
            return;
        }

        IDownloadManager manager = configuration.getHttpManager();
        if (manager == null) {
            manager = mFallbackManager;
        }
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

        if (configuration == null) {
            throw new IllegalArgumentException("can not be set configuration");
        }

        IDownloadManager manager = configuration.getHttpManager();
        if (manager == null) {
            // The fallback manager is not stored in the configuration; it is kept in a field so a
            // later cancel can reach it.
            manager = new RxFileDownloadManager(getDownloadPath());
            mFallbackManager = manager;
        }

        // Without a listener the method returns before any transfer begins, but a fallback created
        // above stays stored and cancel can still reach it.
        OnDownloadListener onDownloadListener = configuration.getOnDownloadListener();
        if (onDownloadListener == null) {
            Ilog.e(TAG, "  OnDownloadListener  onDownloadListener ==nul ");
            return;
        }
        // Uses the checked and defaulted field values, including the downloadPath default already
        // passed to the fallback constructor.
        manager.download(getDownloadUrl(), getFileName(), onDownloadListener);
    }

    /**
     * Only the context reference is cleared; configuration, fallback manager and parameters stay
     * set.
     */
    public void release() {
        mContext = null;
    }

    public String getAuthorities() {
        return authorities;
    }

    public IMICommDownloadManager setAuthorities(String authorities) {
        this.authorities = authorities;
        return this;
    }

    public DownloadConfiguration getConfiguration() {
        return configuration;
    }

    public IMICommDownloadManager setConfiguration(DownloadConfiguration configuration) {
        this.configuration = configuration;
        return this;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public IMICommDownloadManager setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
        return this;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public IMICommDownloadManager setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }

    public String getFileName() {
        return mFileName;
    }

    public IMICommDownloadManager setFileName(String mFileName) {
        this.mFileName = mFileName;
        return this;
    }

    public String getFileSuffix() {
        return fileSuffix;
    }

    public IMICommDownloadManager setFileSuffix(String fileSuffix) {
        this.fileSuffix = fileSuffix;
        return this;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public IMICommDownloadManager setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }

    public IMICommDownloadManager setUseService(boolean useService) {
        isUseService = useService;
        return this;
    }
}
