/*
 * Android service that runs one app-update download at a time. On each start command it copies the
 * URL, file name, save path, icon and authority from the IMIDownloadManager singleton, creates the
 * save directory and optionally posts a notification. It then starts the download through the
 * configured IDownloadManager, falling back to an HttpDownloadManager. The service registers
 * itself as that manager's listener: progress updates the notification and is forwarded to the
 * configured listener, while done, error and cancel clear the downloading flag, forward, then stop
 * the service and release the manager singleton.
 */
package com.veldevan.sdk.upgrade;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;

import com.veldevan.comm.util.CPResourceUtil;
import com.veldevan.comm.util.ToolFile;
import com.veldevan.independent.utils.notify.NoticeConfig;
import com.veldevan.independent.utils.notify.NoticeManager;
import com.fentaria.loglib.Ilog;

import java.io.File;

public final class DownloadService extends Service implements OnDownloadListener {
    private static final String TAG = "DownloadService";

    private String downloadUrl;
    private String fileName;
    private String downloadPath;
    private int smallIcon;
    private String authorities;
    private boolean mJumpInstallPage;

    /**
     * True from the moment a download is handed to the manager until done, error or cancel; guards
     * download() against a second start while one is running.
     */
    private boolean mDownloading;
    private OnDownloadListener mListener;
    private NoticeManager mNoticeManager;

    // 同步下载
    private synchronized void download() {
        if (mDownloading) {
            Ilog.e(TAG, "download: 当前正在下载，请务重复下载！");
            return;
        }
        // A manager already stored in the configuration is reused; otherwise one is built with
        // this service as context and stored, so later downloads reuse it.
        IDownloadManager httpManager = IMIDownloadManager.getInstance().getConfiguration().getHttpManager();
        if (httpManager == null) {
            httpManager = new HttpDownloadManager(this, downloadPath);
            IMIDownloadManager.getInstance().getConfiguration().setHttpManager(httpManager);
        }
        httpManager.download(downloadUrl, fileName, this);
        // Set after download() returns; HttpDownloadManager only queues its work on a thread, so
        // the call returns without waiting for the transfer.
        mDownloading = true;
    }

    private void init() {
        this.downloadUrl = IMIDownloadManager.getInstance().getDownloadUrl();
        this.fileName = IMIDownloadManager.getInstance().getFileName();
        this.downloadPath = IMIDownloadManager.getInstance().getDownloadPath();
        this.smallIcon = IMIDownloadManager.getInstance().getSmallIcon();
        this.authorities = IMIDownloadManager.getInstance().getAuthorities();

        // An empty or missing authority falls back to the app's package name.
        if (TextUtils.isEmpty(authorities)) {
            this.authorities = getPackageName();
        }

        boolean dirCreated = ToolFile.createDirDirectory(downloadPath);
        Ilog.i(TAG, "init dirDirectory " + dirCreated);

        this.mListener = IMIDownloadManager.getInstance().getConfiguration().getOnDownloadListener();
        this.mJumpInstallPage = IMIDownloadManager.getInstance().getConfiguration().isJumpInstallPage();

        // The notification is posted before download() so that progress callbacks find
        // mNoticeManager already set.
        setShowNotification();
        download();
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static boolean notificationEnable(Context context) {
        NotificationManagerCompat notification = NotificationManagerCompat.from(context);
        return notification.areNotificationsEnabled();
    }

    /**
     * Called by every terminal callback: stops this service and calls release on the
     * IMIDownloadManager singleton.
     */
    private void releaseResources() {
        stopSelf();
        IMIDownloadManager.getInstance().release();
    }


    private void setShowNotification() {
        // The system notification switch is only logged; whether a notification is posted depends
        // solely on the configuration's showNotification flag.
        boolean enabled = notificationEnable(this);
        boolean showNotification = IMIDownloadManager.getInstance().getConfiguration().isShowNotification();
        Ilog.d(TAG, enabled ? "应用的通知栏开关状态：已打开" : "应用的通知栏开关状态：已关闭");
        Ilog.d(TAG, "showNotification： " + showNotification);

        if (showNotification) {
            NoticeConfig config = new NoticeConfig();
            config.mNoticeIcon = CPResourceUtil.getMipmapId(this, "icon_launcher");
            mNoticeManager = new NoticeManager(this, config);
            mNoticeManager.startNotification("downloading", "......");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system restarts the sticky service; init is skipped so no
        // download starts from that restart.
        if (intent == null) {
            return Service.START_STICKY;
        }
        init();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void start() {
        if (mListener != null) {
            mListener.start();
        }
    }

    @Override
    public void cancel() {
        mDownloading = false;
        if (mListener != null) {
            mListener.cancel();
        }
        releaseResources();
    }

    @Override
    public void error(Exception e) {
        Ilog.e(TAG, "error: " + e);
        mDownloading = false;
        if (mListener != null) {
            mListener.error(e);
        }

        releaseResources();
    }

    @Override
    public void downloading(final int max, final int progress) {
        Ilog.i(TAG, "max: " + max + " --- progress: " + progress);

        // Progress reaches the notification only when showNotification was set at init; the max
        // and progress pair is passed through unchanged.
        if (mNoticeManager != null) {
            mNoticeManager.downloadNotification("Downloading...", "", max, progress);

        }

        if (mListener != null) {
            mListener.downloading(max, progress);
        }
    }

    @Override
    public void done(final File apk) {
        Ilog.d(TAG, "done: 文件已下载至" + apk.toString());
        mDownloading = false;
        if (mListener != null) {
            mListener.done(apk);
        }
        if (mNoticeManager != null) {
            mNoticeManager.overNotification("下载完成", "");
        }
        releaseResources();
    }
}
