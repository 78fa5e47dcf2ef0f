/*
 * Runs one file download as an Android service, with all settings read from the RNDownloadManager
 * singleton when a start command arrives. onStartCommand loads the settings, prepares the target
 * folder and hands the work to the configured IDownloadManager, passing this service as its
 * listener. Each progress, start, success, error and cancel callback is forwarded unchanged to the
 * outer listener from the manager's configuration, and the downloading flag is cleared on every
 * end state. Only the done and success callbacks stop the service and release the manager; after
 * an error or a cancel it keeps running.
 */
package com.veldevan.link.sdk.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;

import com.veldevan.common.application.BaseApp;
import com.veldevan.common.utils.ILFileUtils;
import com.veldevan.link.sdk.download.down.HttpFileDownloadManager;
import com.veldevan.sdk.upgrade.IDownloadManager;

import java.io.File;

/** 下载服务 */
public final class RNDownloadService extends Service implements RNDownloadListener {

    private static final String TAG = "RNDownloadService";

    /**
     * Guards against a second start while one is running; it is set once the download call returns
     * and cleared by done, success, error and cancel.
     */
    private boolean downloading;
    private RNDownloadListener onDownloadListener;

    private boolean isCover = false;
    private String eventName = "";
    private String downloadUrl = "";
    private String fileName = "";
    private String downloadPath;
    private String authorities;
    private int smallIcon;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky service restarted by the system gets a null intent, and it then keeps running
        // without reloading the settings or starting a new download.
        if (intent == null)
            return START_STICKY;
        loadConfiguration();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 加载数据配置
     */
    private void loadConfiguration() {
        //加载数据，开始执行任务
        this.isCover = RNDownloadManager.getInstance().getIsCover();
        this.eventName = RNDownloadManager.getInstance().getEventName();
        this.downloadUrl = RNDownloadManager.getInstance().getDownloadUrl();
        this.fileName = RNDownloadManager.getInstance().getFileName();
        this.downloadPath = RNDownloadManager.getInstance().getDownloadPath();
        this.smallIcon = RNDownloadManager.getInstance().getSmallIcon();
        this.authorities = RNDownloadManager.getInstance().getAuthorities();
        // With no authorities configured, the app's package name is used instead.
        if (TextUtils.isEmpty(this.authorities)) {
            authorities = getPackageName();
        }
        ILFileUtils.createDirDirectory(downloadPath);
        //是否删除同名文件
        if (isCover) {
            deleteOldFile(downloadPath, fileName);
        }
        // The configured listener must be an RNDownloadListener; any other type throws
        // ClassCastException at this cast.
        this.onDownloadListener = (RNDownloadListener) RNDownloadManager.getInstance()
                .getConfiguration().getOnDownloadListener();
        Log.d(TAG, notificationEnable(this) ? "应用的通知栏开关状态：已打开" : "应用的通知栏开关状态：已关闭");
        startDownload();
    }

    /** 开始下载任务 */
    private synchronized void startDownload() {
        // The check and the later flag update sit in one synchronized method, so two start
        // commands cannot both get past it.
        if (downloading) {
            Log.e(TAG, "download: 当前正在下载，请务重复下载！");
            return;
        }
        IDownloadManager downloadManager = RNDownloadManager.getInstance().getConfiguration().getHttpManager();
        // With no manager configured, an HttpFileDownloadManager is built and stored, so later
        // starts reuse it with the event name and save path from this first call.
        if(downloadManager == null){
            downloadManager = new HttpFileDownloadManager(BaseApp.getContext(),eventName,downloadPath);
            RNDownloadManager.getInstance().getConfiguration().setHttpManager(downloadManager);
        }
        downloadManager.download(downloadUrl, fileName, this);
        downloading = true;
    }

    /***
     * 释放、停止任务
     */
    private void releaseAndStop() {
        // stopSelf ends the service, and the singleton's settings are then released before the
        // next start.
        stopSelf();
        RNDownloadManager.getInstance().release();
    }

    @Override
    public void downloading(int max, int progress) {
        Log.i(TAG, "max: " + max + " --- progress: " + progress);
        if (onDownloadListener != null)
            onDownloadListener.downloading(max, progress);
    }

    @Override
    public void downloading(String eventName, String name, int max, int progress) {
        Log.i(TAG, "max: " + max + " --- progress: " + progress);
        if (onDownloadListener != null)
            onDownloadListener.downloading(eventName, name, max, progress);
    }

    /**
     * Tells the outer listener, then stops the service.
     */
    @Override
    public void done(File apkFile) {
        //下载成功，停止任务
        this.downloading = false;
        if (onDownloadListener != null)
            onDownloadListener.done(apkFile);
        releaseAndStop();
    }

    /**
     * Named-event variant of done, the one HttpFileDownloadManager calls; it also ends the
     * service.
     */
    @Override
    public void success(String eventName, String name) {
        Log.e(TAG, "success: " + name);
        this.downloading = false;
        if (onDownloadListener != null)
            onDownloadListener.success(eventName, name);
        releaseAndStop();
    }

    @Override
    public void error(Exception e) {
        Log.e(TAG, "error: " + e);
        // Unlike done and success, an error leaves the service running and the manager unreleased.
        downloading = false;
        if (onDownloadListener != null)
            onDownloadListener.error(e);
    }

    @Override
    public void error(String eventName, String name, Exception e) {
        Log.e(TAG, "error: " + e);
        downloading = false;
        if (onDownloadListener != null)
            onDownloadListener.error(eventName, name, e);
    }

    @Override
    public void cancel() {
        this.downloading = false;
        if (onDownloadListener != null) {
            onDownloadListener.cancel();
        }
    }

    @Override
    public void cancel(String eventName, String name) {
        this.downloading = false;
        if (onDownloadListener != null) {
            onDownloadListener.cancel(eventName, name);
        }
    }

    @Override
    public void start() {
        if (onDownloadListener != null) {
            onDownloadListener.start();
        }
    }

    @Override
    public void start(String eventName, String name) {
        if (onDownloadListener != null) {
            onDownloadListener.start(eventName, name);
        }
    }

    /**
     * 删除已经存在同名文件
     */
    public static boolean deleteOldFile(String downloadPath, String fileName) {
        // Returns true only when a file existed and was deleted; a missing file, a failed delete
        // or an exception such as one from a null name all give false.
        try {
            File file = new File(downloadPath, fileName);
            if (file.exists()) {
                return file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Used only for the log line in loadConfiguration; the download starts whether or not
     * notifications are on.
     */
    public static boolean notificationEnable(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

}
