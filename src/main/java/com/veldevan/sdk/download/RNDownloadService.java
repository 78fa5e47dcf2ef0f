/*
 * Android service that runs one download set up through RNDownloadManager. Each start command
 * copies the singleton's fields, creates the target directory, and optionally deletes an existing
 * file of the same name. It then starts the configuration's http manager, creating and storing an
 * HttpFileDownloadManager when none is set. The service is itself the download listener: each
 * callback is forwarded to the configuration's listener, and end events clear mDownloading.
 * success and done also stop the service and release the RNDownloadManager singleton.
 */
package com.veldevan.sdk.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;

import com.veldevan.comm.provider.ContextProvider;
import com.veldevan.comm.util.ToolFile;
import com.veldevan.sdk.download.down.HttpFileDownloadManager;
import com.veldevan.sdk.upgrade.IDownloadManager;

import java.io.File;

/**
 * 文件下载的服务类
 */
public final class RNDownloadService extends Service implements RNDownloadListener {

    private static final String TAG = "RNDownloadService";

    /**
     * 当前文件下载数据
     */
    private boolean isCover = false;
    private String eventName = "";
    private String downloadUrl = "";
    private String fileName = "";
    private String downloadPath;
    private int smallIcon;
    private String authorities;
    /***下载监听*/
    private RNDownloadListener mListener;
    /**
     * 标记是不是正在下载
     */
    private boolean mDownloading;
    /**
     * Returns null because the service is only started, never bound.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as Android passes when restarting a sticky service, skips init, so no
        // download starts from a restart.
        if (intent == null) {
            return START_STICKY;
        }
        init();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 初始化数据
     */
    private void init() {
        // getInstance() throws RuntimeException if the manager was never created or has already
        // been released.
        isCover = RNDownloadManager.getInstance().getIsCover();
        eventName = RNDownloadManager.getInstance().getEventName();
        downloadUrl = RNDownloadManager.getInstance().getDownloadUrl();
        fileName = RNDownloadManager.getInstance().getFileName();
        downloadPath = RNDownloadManager.getInstance().getDownloadPath();
        smallIcon = RNDownloadManager.getInstance().getSmallIcon();
        authorities = RNDownloadManager.getInstance().getAuthorities();

        // An empty authorities value falls back to this app's package name.
        if (TextUtils.isEmpty(authorities)) {
            authorities = getPackageName();
        }

        ToolFile.createDirDirectory(downloadPath);

        // With isCover set, an existing file with the same name in downloadPath is deleted first;
        // the delete result is ignored.
        if (isCover) {
            deleteOldFile(downloadPath, fileName);
        }

        // The configuration's listener must implement RNDownloadListener, or this cast throws
        // ClassCastException.
        mListener = (RNDownloadListener) RNDownloadManager.getInstance().getConfiguration().getOnDownloadListener();

        Log.d(TAG, notificationEnable(this) ? "应用的通知栏开关状态：已打开" : "应用的通知栏开关状态：已关闭");

        download();

    }

    /**
     * synchronized together with mDownloading makes a second start command log and return while a
     * transfer is running.
     */
    private synchronized void download() {
        if (mDownloading) {
            Log.e(TAG, "download: 当前正在下载，请务重复下载！");
            return;
        }

        IDownloadManager manager = RNDownloadManager.getInstance().getConfiguration().getHttpManager();
        if (manager == null) {
            manager = new HttpFileDownloadManager(ContextProvider.getContext(), eventName, downloadPath);
            // Stored back so RNDownloadManager.cancel can reach it and later downloads reuse it.
            RNDownloadManager.getInstance().getConfiguration().setHttpManager(manager);
        }

        manager.download(downloadUrl, fileName, this);
        mDownloading = true;
    }

    /**
     * 判断通知是不是打开
     */
    public static boolean notificationEnable(Context context) {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        return notificationManagerCompat.areNotificationsEnabled();
    }

    /**
     * 删除已存在的旧文件
     */
    public static boolean deleteOldFile(String filePath, String fileName) {
        // Returns true only when the file existed and was deleted; returns false when it was
        // absent, the delete failed, or an exception was caught.
        try {
            File file = new File(filePath, fileName);
            if (file.exists()) {
                return file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * After release, RNDownloadManager.getInstance() throws until getInstance(Context) is called
     * again.
     */
    private void releaseResources() {
        //关闭服务，并释放下载管理器
        stopSelf();
        RNDownloadManager.getInstance().release();
    }

    @Override
    public void start() {
        if (mListener != null) {
            mListener.start();
        }
    }

    @Override
    public void downloading(int max, int progress) {
        Log.i(TAG, "max: " + max + " --- progress: " + progress);
        if (mListener != null) {
            mListener.downloading(max, progress);
        }
    }

    /**
     * Notifies the listener before releasing resources.
     */
    @Override
    public void done(File apk) {
        // Clearing the flag first lets a new start command download again.
        mDownloading = false;
        if (mListener != null) {
            mListener.done(apk);
        }
        releaseResources();
    }

    @Override
    public void error(Exception e) {
        // Unlike success and done, error and cancel leave the service running and the singleton in
        // place, so a later start command can retry with the same settings.
        Log.e(TAG, "error: " + e);
        mDownloading = false;
        if (mListener != null) {
            mListener.error(e);
        }
    }

    @Override
    public void cancel() {
        mDownloading = false;
        if (mListener != null) {
            mListener.cancel();
        }
    }

    @Override
    public void success(String eventName, String fileName) {
        // Ends the same way as done: it clears the flag, notifies the listener, then stops the
        // service and releases the manager.
        Log.e(TAG, "success: " + fileName);
        mDownloading = false;
        if (mListener != null) {
            mListener.success(eventName, fileName);
        }
        releaseResources();
    }

    @Override
    public void start(String eventName, String fileName) {
        if (mListener != null) {
            mListener.start(eventName, fileName);
        }
    }

    @Override
    public void cancel(String eventName, String fileName) {
        mDownloading = false;
        if (mListener != null) {
            mListener.cancel(eventName, fileName);
        }
    }

    @Override
    public void downloading(String eventName, String fileName, int max, int progress) {
        Log.i(TAG, "max: " + max + " --- progress: " + progress);
        if (mListener != null) {
            mListener.downloading(eventName, fileName, max, progress);
        }
    }

    @Override
    public void error(String eventName, String fileName, Exception e) {
        Log.e(TAG, "error: " + e);
        mDownloading = false;
        if (mListener != null) {
            mListener.error(eventName, fileName, e);
        }
    }
}
