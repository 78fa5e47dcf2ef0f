/*
 * Downloads one file through DownloadHelper on a worker thread and reports to an
 * RNDownloadListener through the event-name variants of its callbacks. download stores the URL,
 * file name and listener in fields, clears the cancel flag and starts a fresh single-thread
 * executor that runs downloadTask, which reads those fields when it runs. The volatile cancelled
 * flag and helper reference let cancel, called from another thread, stop a download whether or not
 * the helper exists yet.
 */
package com.veldevan.link.sdk.download.down;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.veldevan.link.sdk.download.RNDownloadListener;
import com.veldevan.sdk.upgrade.DownloadHelper;
import com.veldevan.sdk.upgrade.IDownloadManager;
import com.veldevan.sdk.upgrade.OnDownloadListener;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpFileDownloadManager implements IDownloadManager {

    private static final String logTag = "FileDownloadManager";

    private static final String threadName = "FileDownloadManagerThread";
    public String downloadUrl;
    public String downloadSavePath;
    public String fileName;
    public String eventName;
    private Context context;
    private volatile DownloadHelper downloadHelper;
    /**
     * Set by cancel and cleared at each new download; the task checks it once, after the helper is
     * built.
     */
    private volatile boolean cancelled = false;
    private RNDownloadListener listener;

    public HttpFileDownloadManager(Context context, String eventName, String savePath) {
        this.context = context;
        this.eventName = eventName;
        this.downloadSavePath = savePath;
    }

    /**
     * The listener's cancel callback fires even when nothing has started yet.
     */
    @Override
    public void cancel() {
        cancelled = true;
        if (downloadHelper != null) {
            downloadHelper.cancel();
        }
        if (listener != null) {
            listener.cancel(eventName, fileName);
        }
    }


    @Override
    public void download(String url, String fileSaveName, OnDownloadListener listener) {
        this.downloadUrl = url;
        this.fileName = fileSaveName;
        // The listener must be an RNDownloadListener; any other implementation throws
        // ClassCastException here.
        this.listener = (RNDownloadListener) listener;
        // Clearing the flag keeps an earlier cancel from stopping this new download.
        this.cancelled = false;
        ThreadFactory threadFactory = new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable r) {
                Thread thread = new Thread(r);
                thread.setName(threadName);
                return thread;
            }
        };
        // A new one-thread pool per call; shutdown right after execute still runs the queued task
        // and then lets the thread end, so no pool outlives its download.
        ThreadPoolExecutor poolExecutor = new ThreadPoolExecutor(1,
                1, 0L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                threadFactory);

        poolExecutor.execute(downloadTask);
        poolExecutor.shutdown();

    }

    /**
     * One task object is shared by all calls, so a second download call made before this one runs
     * would make it use the newer URL and name.
     */
    private final Runnable downloadTask = new Runnable() {
        @Override
        public void run() {
            final DownloadHelper.Builder builder = new DownloadHelper.Builder(context)
                    .title("下载").description("正在下载...")
                    .downloadUrl(downloadUrl)
                    .fileSaveName(fileName)
                    .fileSavePath(downloadSavePath).notifyVisible(true)
                    .fileType(DownloadHelper.FileType.NORMAL)
                    .onProgressListener(new DownloadHelper.OnDownloadProgressListener() {
                        @Override
                        public void fileAlreadyExits(File file) {
                            // An existing file counts as a finished download and is reported as
                            // success.
                            listener.success(eventName, fileName);
                            Log.d(logTag, "fileAlreadyExits: " + file);
                        }

                        @Override
                        public void onFail() {
                            Log.d(logTag, "fileName onFail: ");
                            // No exception object is available here, so the listener receives
                            // null.
                            listener.error(eventName, fileName, null);
                        }

                        @Override
                        public void onProgress(int progress, int total) {
                            // Example: progress 512 of total 2048 gives 0.25 * 100 = 25. The float
                            // division does not throw on a zero total: 0 of 0 is NaN, which casts
                            // to 0, and any positive progress over 0 casts to Integer.MAX_VALUE.
                            int uiProgress = (int) (1.0f * progress / total * 100);
                            Log.d(logTag, "fileName onProgress: " + uiProgress);
                            // max and progress are both percentages, so they are in the same units.
                            listener.downloading(eventName, fileName, 100, uiProgress);
                        }

                        @Override
                        public void onSuccess(File file) {
                            Log.d(logTag, "fileName onSuccess: ");
                            listener.success(eventName, fileName);

                        }
                    });
            downloadHelper = builder.build();
            // A cancel that came before the helper was built stops the download before it starts.
            if (cancelled) {
                return;
            }
            // The start callback fires only when the helper reports DOWNLOADING; any other status
            // produces no callback here.
            DownloadHelper.DOWNLOAD_STATUS status = downloadHelper.start();
            if (status == DownloadHelper.DOWNLOAD_STATUS.DOWNLOADING) {
                listener.start(eventName, fileName);
            }
        }
    };
}
