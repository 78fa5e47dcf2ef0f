package com.veldevan.link.sdk.upgrade;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载一个文件到 fileSavePath/fileSaveName：已存在则直接报告，否则在后台线程下载并报告进度
 */
public class DownloadHelper {

    public enum FileType {
        NORMAL, APK
    }

    public enum DOWNLOAD_STATUS {
        DOWNLOADING, FILE_EXISTS, FAILED
    }

    public interface OnDownloadProgressListener {
        void fileAlreadyExits(File file);

        void onFail();

        void onProgress(int progress, int total);

        void onSuccess(File file);
    }

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Builder builder;

    private DownloadHelper(Builder builder) {
        this.builder = builder;
    }

    /**
     * Starts the transfer on its own thread and returns DOWNLOADING; a file already there is
     * reported at once and gives FILE_EXISTS.
     */
    public DOWNLOAD_STATUS start() {
        final File file = new File(builder.fileSavePath, builder.fileSaveName);
        final OnDownloadProgressListener listener = builder.listener;
        if (file.exists() && file.length() > 0) {
            if (listener != null) listener.fileAlreadyExits(file);
            return DOWNLOAD_STATUS.FILE_EXISTS;
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            if (listener != null) listener.onFail();
            return DOWNLOAD_STATUS.FAILED;
        }
        Thread thread = new Thread(() -> transfer(file, listener), "DownloadHelper");
        thread.start();
        return DOWNLOAD_STATUS.DOWNLOADING;
    }

    private void transfer(File file, OnDownloadProgressListener listener) {
        File part = new File(file.getPath() + ".part");
        Request request = new Request.Builder().url(builder.downloadUrl).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code());
            }
            int total = (int) response.body().contentLength();
            int done = 0;
            try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (listener != null) listener.onProgress(done, total > 0 ? total : done);
                }
            }
            if (!part.renameTo(file)) {
                throw new IOException("cannot rename " + part);
            }
            if (listener != null) listener.onSuccess(file);
        } catch (IOException | IllegalArgumentException e) {
            part.delete();
            if (listener != null) listener.onFail();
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

        public Builder onProgressListener(OnDownloadProgressListener listener) {
            this.listener = listener;
            return this;
        }

        public DownloadHelper build() {
            return new DownloadHelper(this);
        }
    }
}
