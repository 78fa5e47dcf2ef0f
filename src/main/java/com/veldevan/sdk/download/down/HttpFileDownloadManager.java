/*
 * Runs one file download through DownloadHelper on a background thread and reports its events to
 * an RNDownloadListener, tagged with the event name and file name. download stores the URL, name
 * and listener in fields and submits the shared runnable to a new single-thread executor. The
 * runnable reads those fields, then builds and starts the helper, and cancel stops whichever
 * helper has been built.
 */
package com.veldevan.sdk.download.down;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.veldevan.sdk.download.RNDownloadListener;
import com.veldevan.sdk.upgrade.DownloadHelper;
import com.veldevan.sdk.upgrade.IDownloadManager;
import com.veldevan.sdk.upgrade.OnDownloadListener;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpFileDownloadManager implements IDownloadManager {
    private static final String TAG = "FileDownloadManager";

    /**
     * Assigned on the worker thread, so a cancel that arrives before the build step finds it null
     * and only sets the flag.
     */
    private DownloadHelper downloadHelper;
    public String fileName;
    public String downloadUrl;
    private RNDownloadListener listener;
    private Context context;
    public String eventName;
    public String downloadSavePath;

    private boolean shutdown = false;

    public HttpFileDownloadManager(Context context, String eventName, String downloadSavePath) {
        this.context = context;
        this.eventName = eventName;
        this.downloadSavePath = downloadSavePath;
    }

    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            DownloadHelper.Builder builder = new DownloadHelper.Builder(context).title("下载").description("正在下载...").downloadUrl(downloadUrl).fileSaveName(fileName).fileSavePath(downloadSavePath).notifyVisible(true).fileType(DownloadHelper.FileType.NORMAL);
            builder.onProgressListener(new DownloadHelper.OnDownloadProgressListener() {
                @Override
                public void onProgress(int downloadedSize, int totalSize) {
                    // 512 of 2048 bytes gives 0.25, which truncates to 25. A totalSize of 0 yields
                    // NaN or Infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
                    float p = (float) downloadedSize * 1.0f / (float) totalSize;
                    int progress = (int) (p * 100.0f);
                    Log.d(TAG, "fileName onProgress: " + progress);
                    // The total is always 100, so the listener receives a percentage rather than
                    // byte counts.
                    listener.downloading(eventName, fileName, 100, progress);
                }

                @Override
                public void onSuccess(File file) {
                    Log.d(TAG, "fileName onSuccess: ");
                    listener.success(eventName, fileName);
                }

                @Override
                public void onFail() {
                    Log.d(TAG, "fileName onFail: ");
                    listener.error(eventName, fileName, null);
                }

                @Override
                public void fileAlreadyExits(File file) {
                    // An existing file is reported through success, the same as a completed
                    // download.
                    listener.success(eventName, fileName);
                    Log.d(TAG, "fileAlreadyExits: " + file);
                }
            });
            downloadHelper = builder.build();
            // The start event is sent only when the helper reports DOWNLOADING.
            if (downloadHelper.start() == DownloadHelper.DOWNLOAD_STATUS.DOWNLOADING) {
                listener.start(eventName, fileName);
            }
        }
    };

    @Override
    public void cancel() {
        shutdown = true;
        if (downloadHelper != null) {
            downloadHelper.cancel();
        }
    }

    @Override
    public void download(String downloadUrl, String fileName, OnDownloadListener listener) {
        this.downloadUrl = downloadUrl;
        this.fileName = fileName;
        // Throws ClassCastException unless the listener is an RNDownloadListener.
        this.listener = (RNDownloadListener) listener;

        // A new executor is created on each call, and its thread is named THREAD_NAME.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable r) {
                Thread thread = new Thread(r);
                thread.setName(THREAD_NAME);
                return thread;
            }
        });
        executor.execute(runnable);
    }

    private static final String THREAD_NAME = "FileDownloadManagerThread";
}
