/*
 * IDownloadManager that wraps DownloadHelper. download stores the URL, name and listener in fields
 * and runs a shared Runnable on a newly built single-thread executor whose thread is named for the
 * app update. The Runnable builds a DownloadHelper for an APK with title, description, save path
 * and notification options, starts it, and reports start to the listener only when the helper says
 * it is downloading. Helper callbacks become OnDownloadListener calls: an existing file or success
 * becomes done, failure becomes error(null), and byte counts become a 0–100 percentage.
 */
package com.veldevan.sdk.upgrade;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpDownloadManager implements IDownloadManager {
    private static final String TAG = "HttpDownloadManager";

    private String apkUrl;
    private String apkName;
    private DownloadHelper downloadHelper;
    /**
     * Set by cancel() but never read by the download runnable; cancel() stops the helper itself.
     */
    private boolean shutdown = false;
    private OnDownloadListener listener;
    private Context context;
    private String downloadPath;

    public HttpDownloadManager(Context context, String downloadPath) {
        this.context = context;
        this.downloadPath = downloadPath;
    }

    @Override
    public void cancel() {
        // Stopping is delegated to the helper; if the runnable has not built one yet, nothing is
        // cancelled.
        shutdown = true;
        if (downloadHelper != null) {
            downloadHelper.cancel();
        }
    }

    /**
     * Reads apkUrl, apkName, downloadPath and listener at run time, so download() must assign them
     * before executing it.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            IMIDownloadManager.getInstance().getSmallIcon();
            DownloadHelper.Builder builder = new DownloadHelper.Builder(context)
                    .title("升级")
                    .description("正在更新...")
                    .downloadUrl(apkUrl)
                    .fileSaveName(apkName)
                    .fileSavePath(downloadPath)
                    .notifyVisible(true)
                    .fileType(DownloadHelper.FileType.APK)
                    .apkInstallHint(true)
                    .onProgressListener(new DownloadHelper.OnDownloadProgressListener() {
                        @Override
                        public void fileAlreadyExits(File downloadedFile) {
                            // A file already on disk is reported as done, just like a finished
                            // download, so the caller gets the same completion path.
                            listener.done(downloadedFile);
                            Log.d(TAG, "fileAlreadyExits: " + downloadedFile);
                        }

                        @Override
                        public void onFail() {
                            Log.d(TAG, "onFail: ");
                            listener.error(null);
                        }

                        @Override
                        public void onProgress(int loadSize, int totalSize) {
                            // Float math keeps the fraction: loadSize 512 and totalSize 2048 give
                            // 0.25 × 100 = 25, where integer division would give 0.
                            int progress = (int) (1F * loadSize / totalSize * 100);
                            Log.d(TAG, "onProgress: " + progress);
                            // Both arguments are percentages, so max and progress are in the
                            // same units.
                            listener.downloading(100, progress);
                        }

                        @Override
                        public void onSuccess(File downloadedFile) {
                            Log.d(TAG, "onSuccess: ");
                            listener.done(downloadedFile);
                        }
                    });

            downloadHelper = builder.build();
            DownloadHelper.DOWNLOAD_STATUS status = downloadHelper.start();
            // Any other status sends no start callback to the listener.
            if (status == DownloadHelper.DOWNLOAD_STATUS.DOWNLOADING) {
                listener.start();
            }
        }
    };

    @Override
    public void download(String url, String fileName, OnDownloadListener listener) {
        this.apkUrl = url;
        this.apkName = fileName;
        this.listener = listener;
        // One core and one maximum thread with an unbounded queue, so the runnable runs on a
        // single named background thread.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable r) {
                Thread thread = new Thread(r);
                thread.setName("app update thread");
                return thread;
            }
        });
        executor.execute(runnable);
    }

}
