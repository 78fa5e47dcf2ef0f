/*
 * Adapts RxDownloadManager to the IDownloadManager interface. download makes sure the save
 * directory exists, installs a listener that forwards each download event to the caller's
 * OnDownloadListener, and then starts the transfer. The info of the running transfer is remembered
 * from progress callbacks and cleared when the transfer ends, fails or is cancelled, and cancel
 * uses it to stop that transfer.
 */
package com.veldevan.sdk.download.down;

import android.util.Log;

import com.veldevan.comm.util.ToolFile;
import com.veldevan.independent.rxdownload.RxDownloadInfo;
import com.veldevan.independent.rxdownload.RxDownloadListener;
import com.veldevan.independent.rxdownload.RxDownloadManager;
import com.veldevan.sdk.upgrade.IDownloadManager;
import com.veldevan.sdk.upgrade.OnDownloadListener;
import com.fentaria.loglib.Ilog;

import java.io.File;

public class RxFileDownloadManager implements IDownloadManager {
    private static final String TAG = "RxFileDownloadManager";
    private RxDownloadManager mDownloadManager;
    /**
     * Set only by onDownloading and reset to null on over, error and cancel, so it is non-null
     * only while progress is being reported.
     */
    private RxDownloadInfo mCurrentRxDownloadInfo;
    public String downloadSavePath;
    public String fileName;

    public RxFileDownloadManager(String downloadSavePath) {
        this.downloadSavePath = downloadSavePath;
        mDownloadManager = new RxDownloadManager();
    }

    @Override
    public void cancel() {
        // A cancel issued before the first progress callback finds no info and does nothing.
        if (mDownloadManager != null && mCurrentRxDownloadInfo != null) {
            mDownloadManager.cancelDownload(mCurrentRxDownloadInfo);
        }
    }

    @Override
    public void download(String downloadUrl, String fileName, final OnDownloadListener downloadListener) {
        boolean result = ToolFile.createDirDirectory(downloadSavePath);
        if (!result) {
            // When the directory cannot be created the listener gets an error and no download
            // starts.
            downloadListener.error(new Exception("create dir fail !"));
            return;
        }

        mDownloadManager.setDownloadListener(new RxDownloadListener() {
            @Override
            public void onDownloadStart() {
                Ilog.i(TAG, " onDownloadStart ");
                if (downloadListener != null) {
                    downloadListener.start();
                }
            }

            @Override
            public void onDownloading(RxDownloadInfo info) {
                Log.i(TAG, " onDownloading " + info.toString());
                mCurrentRxDownloadInfo = info;
                if (downloadListener != null) {
                    // Long sizes are narrowed to int, so sizes above Integer.MAX_VALUE bytes wrap
                    // around.
                    downloadListener.downloading((int) info.getFileTotal(), (int) info.getFileProgress());
                }
            }

            @Override
            public void onDownloadOver(RxDownloadInfo info) {
                if (info != null) {
                    Ilog.i(TAG, " onDownloadOver " + info.toString());
                } else {
                    Ilog.i(TAG, " onDownloadOver ");
                }
                if (downloadListener != null && info != null) {
                    // The finished file is located from the save path and the name the info
                    // reports, not from the fileName argument. A null info skips the done
                    // callback.
                    downloadListener.done(new File(downloadSavePath, info.getFileName()));
                }
                mCurrentRxDownloadInfo = null;
            }

            @Override
            public void onDownloadError(String msg) {
                Ilog.i(TAG, " onDownloadError " + msg.toString());
                if (downloadListener != null) {
                    downloadListener.error(new Exception(msg));
                }
                mCurrentRxDownloadInfo = null;
            }

            @Override
            public void onDownloadCancel(RxDownloadInfo info) {
                Ilog.i(TAG, " onDownloadCancel " + info.toString());
                if (downloadListener != null) {
                    downloadListener.cancel();
                }
                mCurrentRxDownloadInfo = null;
            }
        });
        mDownloadManager.download(downloadSavePath, fileName, downloadUrl);
    }
}
