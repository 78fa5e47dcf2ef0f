/*
 * Adapts RxDownloadManager to the IDownloadManager interface, turning its callbacks into the
 * plain, event-less methods of OnDownloadListener. download makes sure the save folder exists,
 * registers a fresh RxDownloadListener and starts the transfer. Progress callbacks keep the latest
 * RxDownloadInfo in a field, which cancel later needs to name the download.
 */
package com.veldevan.link.sdk.download.down;

import android.util.Log;

import com.veldevan.common.utils.ILFileUtils;
import com.veldevan.link.sdk.download.rxdownload.RxDownloadInfo;
import com.veldevan.link.sdk.download.rxdownload.RxDownloadListener;
import com.veldevan.link.sdk.download.rxdownload.RxDownloadManager;
import com.veldevan.sdk.upgrade.IDownloadManager;
import com.veldevan.sdk.upgrade.OnDownloadListener;
import com.fentaria.loglib.Ilog;

import java.io.File;

public class RxFileDownloadManager implements IDownloadManager {

    private static final String logTag = "RxFileDownloadManager";
    public String downloadUrl;
    public String downloadSavePath;
    public String fileName;
    private RxDownloadManager downloadManager;
    /**
     * Stays null until the first progress callback, so cancel does nothing before then.
     */
    private RxDownloadInfo downloadInfo;
    private OnDownloadListener listener;

    public RxFileDownloadManager(String savePath) {
        this.downloadSavePath = savePath;
        downloadManager = new RxDownloadManager();
    }

    @Override
    public void cancel() {
        if (downloadManager != null && downloadInfo != null) {
            downloadManager.cancelDownload(downloadInfo);
        }
    }

    @Override
    public void download(final String url, final String fileSaveName, OnDownloadListener listener) {
        this.downloadUrl = url;
        this.fileName = fileSaveName;
        this.listener = listener;
        // A false result means the folder is not available, so the error is reported and no
        // download starts.
        boolean exists = ILFileUtils.createDirDirectory(downloadSavePath);
        if (!exists) {
            this.listener.error(new Exception("create dir fail !"));
            return;
        }
        // Each call replaces the listener registered by the previous one.
        downloadManager.setDownloadListener(new RxDownloadListener() {
            @Override
            public void onDownloadCancel(RxDownloadInfo downloadInfo) {
                Ilog.i(logTag, " onDownloadCancel " + downloadInfo.toString());
                if (RxFileDownloadManager.this.listener != null)
                    RxFileDownloadManager.this.listener.cancel();
            }

            @Override
            public void onDownloadError(String error) {
                Ilog.i(logTag, " onDownloadError " + error.toString());
                if (RxFileDownloadManager.this.listener != null)
                    RxFileDownloadManager.this.listener.error(new Exception(error));
            }

            @Override
            public void onDownloadOver(RxDownloadInfo downloadInfo) {
                if (downloadInfo != null)
                    Ilog.i(logTag, " onDownloadOver " + downloadInfo.toString());
                else
                    Ilog.i(logTag, " onDownloadOver ");
                // The finished file is built from the save path and the name in the download info,
                // not from fileSaveName; with no info, done is not called.
                if (RxFileDownloadManager.this.listener != null && downloadInfo != null)
                    RxFileDownloadManager.this.listener.done(new File(downloadSavePath, downloadInfo.getFileName()));
            }

            @Override
            public void onDownloadStart() {
                Ilog.i(logTag, " onDownloadStart ");
                if (RxFileDownloadManager.this.listener != null)
                    RxFileDownloadManager.this.listener.start();
            }

            @Override
            public void onDownloading(RxDownloadInfo downloadInfo) {
                Log.i(logTag, " onDownloading " + downloadInfo.toString());
                // Kept for cancel, which always targets the latest info passed to this callback.
                RxFileDownloadManager.this.downloadInfo = downloadInfo;
                if (RxFileDownloadManager.this.listener != null && downloadInfo != null) {
                    // Total and progress are passed as raw values, not scaled to 100 as in
                    // HttpFileDownloadManager, and the int casts do not keep values beyond the int
                    // range.
                    RxFileDownloadManager.this.listener.downloading((int) downloadInfo.getFileTotal(), (int) downloadInfo.getFileProgress());
                }
            }
        });
        downloadManager.download(downloadSavePath, fileSaveName, url);
    }


}
