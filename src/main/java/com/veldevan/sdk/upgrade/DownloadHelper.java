/*
 * start() checks on the caller's thread that url, directory and file name are set, and reports an
 * existing target at once; otherwise it starts a named thread running download. download fetches
 * the url with OkHttp and streams the body into a ".tmp" file beside the target in 8 KB chunks. It
 * renames that file onto the target only after the whole body was read. Listener calls made by
 * download, onFail included, run on that thread, and cancel() sets a volatile flag that the loop
 * checks between reads.
 */
package com.veldevan.sdk.upgrade;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 文件下载：目标文件已存在时直接回报；否则在后台线程下载到 "保存目录/文件名"，先写临时文件，
 * 完成后改名，过程中回报进度。
 */
public class DownloadHelper {

    private static final String TAG = "DownloadHelper";

    public enum FileType {
        APK,
        NORMAL
    }

    /**
     * Describes only what start did at once: DOWNLOADING means a thread was started, not that the
     * file will arrive.
     */
    public enum DOWNLOAD_STATUS {
        /** 已开始下载 */
        DOWNLOADING,
        /** 文件已存在，无需下载 */
        EXISTS,
        /** 参数不全，未下载 */
        FAILED
    }

    public interface OnDownloadProgressListener {
        void fileAlreadyExits(File downloadedFile);

        void onFail();

        void onProgress(int loadSize, int totalSize);

        void onSuccess(File downloadedFile);
    }

    private final Builder builder;
    /**
     * Never reset, so after a cancel a new start still connects but, unless the request fails,
     * writes nothing to the target and reports nothing.
     */
    private volatile boolean cancelled;

    private DownloadHelper(Builder builder) {
        this.builder = builder;
    }

    /** 取消下载：停止读取并删除临时文件，之后不再回报进度或成功 */
    public void cancel() {
        cancelled = true;
    }

    public DOWNLOAD_STATUS start() {
        final OnDownloadProgressListener listener = builder.listener;
        // Missing parameters fail synchronously: onFail runs on the caller's thread before start
        // returns.
        if (builder.downloadUrl == null || builder.fileSavePath == null || builder.fileSaveName == null) {
            if (listener != null) {
                listener.onFail();
            }
            return DOWNLOAD_STATUS.FAILED;
        }
        final File target = new File(builder.fileSavePath, builder.fileSaveName);
        // Only existence is checked; an unfinished download never sits at the target because it is
        // written to the ".tmp" file first.
        if (target.exists()) {
            if (listener != null) {
                listener.fileAlreadyExits(target);
            }
            return DOWNLOAD_STATUS.EXISTS;
        }
        Thread thread = new Thread(() -> download(target, listener), "download " + builder.fileSaveName);
        thread.start();
        return DOWNLOAD_STATUS.DOWNLOADING;
    }

    private void download(File target, OnDownloadProgressListener listener) {
        // For a target "update.apk" the bytes go to "update.apk.tmp", so the final rename stays
        // within one directory.
        File tmp = new File(target.getPath() + ".tmp");
        Request request = new Request.Builder().url(builder.downloadUrl).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            // A non-2xx status or a missing body becomes an IOException and ends in the catch
            // below, so the listener hears onFail.
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code());
            }
            File dir = target.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            // contentLength is -1 when the server sends no length; the progress call then reports
            // the loaded count as the total, e.g. (8192, 8192) after the first full chunk.
            int total = (int) body.contentLength();
            int loaded = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                int n;
                // The flag is checked before each read, so a cancel takes effect after at most one
                // more chunk.
                while (!cancelled && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    loaded += n;
                    if (listener != null && !cancelled) {
                        listener.onProgress(loaded, total > 0 ? total : loaded);
                    }
                }
            }
            // Both streams are closed at this point, so the partial file can be deleted; a
            // cancelled download calls neither onSuccess nor onFail.
            if (cancelled) {
                tmp.delete();
                return;
            }
            if (!tmp.renameTo(target)) {
                throw new IOException("cannot rename " + tmp);
            }
            if (listener != null) {
                listener.onSuccess(target);
            }
        } catch (IOException e) {
            Log.e(TAG, "download " + builder.downloadUrl + " failed: " + e);
            tmp.delete();
            if (listener != null) {
                listener.onFail();
            }
        }
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String description;
        private String downloadUrl;
        private String fileSaveName;
        private String fileSavePath;
        private boolean notifyVisible;
        private FileType fileType = FileType.NORMAL;
        private boolean apkInstallHint;
        private OnDownloadProgressListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder downloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
            return this;
        }

        public Builder fileSaveName(String fileSaveName) {
            this.fileSaveName = fileSaveName;
            return this;
        }

        public Builder fileSavePath(String fileSavePath) {
            this.fileSavePath = fileSavePath;
            return this;
        }

        public Builder notifyVisible(boolean notifyVisible) {
            this.notifyVisible = notifyVisible;
            return this;
        }

        public Builder fileType(FileType fileType) {
            this.fileType = fileType;
            return this;
        }

        public Builder apkInstallHint(boolean apkInstallHint) {
            this.apkInstallHint = apkInstallHint;
            return this;
        }

        public Builder onProgressListener(OnDownloadProgressListener listener) {
            this.listener = listener;
            return this;
        }

        public DownloadHelper build() {
            // The helper keeps this builder itself, so setters called after build still change
            // what start and download read.
            return new DownloadHelper(this);
        }
    }
}
