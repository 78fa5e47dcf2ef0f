/*
 * Downloads one file over OkHttp into a directory, streaming the response body to disk while
 * updating a shared RxDownloadInfo and reporting to a DownloadListener. createDownloadInfo first
 * probes the server for the content length to build that info object. download then runs the
 * blocking request on the caller's thread and posts progress callbacks to the main thread. cancel
 * may be called from another thread to abort the Call that download stores in a field.
 */
package app.rn.download;

import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.link.sdk.download.rxdownload.RxDownloadInfo;
import com.fentaria.loglib.Ilog;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public  class BundleDownloader {
    public final String TAG;
    public final OkHttpClient client;
    public final String filePath;
    public final RxDownloadInfo info;
    public boolean downloading;

    public Call call;

    public BundleDownloader(String filePath,
                             OkHttpClient httpClient,
                             RxDownloadInfo info) {
        TAG = "RNBundleDownloading";
        downloading = false;
        this.filePath = filePath;
        this.client = httpClient;
        this.info = info;
    }


    /**
     * Runs a blocking GET only to read the declared body length. It returns -1 when execute
     * throws, when the status is not 2xx, or when the length is 0, and passes OkHttp's own -1
     * through for an unknown length.
     */
    public static long fetchContentLength(OkHttpClient httpClient, String url) {
        Request request = new Request.Builder().url(url).build();
        try {
            Response response = httpClient.newCall(request).execute();
            if (response != null && response.isSuccessful()) {
                long contentLength = response.body().contentLength();
                response.close();
                return contentLength == 0 ? -1 : contentLength;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    private void notifyDownloading(DownloadListener downloadListener) {
        downloadListener.onDownloading(info);
    }

    /**
     * The total stored here can be -1 when the length probe fails, so later readers of
     * getFileTotal must allow for it.
     */
    public static RxDownloadInfo createDownloadInfo(String fileName, String url, OkHttpClient client) {
        long fileTotal = BundleDownloader.fetchContentLength(client, url);
        RxDownloadInfo information = new RxDownloadInfo(url);
        information.setFileName(fileName);
        information.setFileTotal(fileTotal);
        return information;
    }

    /**
     * Blocks until the whole body is written, so it must not run on the Android main thread.
     * IOExceptions from execute and from reading propagate to the caller, while a non-2xx status
     * goes to onDownloadError instead. onDownloadStart is never called here.
     */
    public void download(final DownloadListener downloadListener) throws IOException {
        downloading = true;
        String url = info.getDownloadUrl();
        // Progress continues from the value already held in info, while the request below always
        // asks for the whole file.
        long downloadedLength = info.getFileProgress();
        long totalSize = info.getFileTotal();
        File file = new File(filePath, info.getFileName());
        Ilog.i(TAG, "subscribe fileProgress " + downloadedLength + " fileTotal " + totalSize + "    this.mFilePath " + filePath + " exists " + file.exists());
        downloadListener.onDownloading(info);
        // Any existing file with this name is treated as already downloaded and no request is
        // made. The finally block below deletes incomplete files so none is later taken for a
        // complete one.
        if (file.exists()) {
            downloadListener.onDownloadDone(info);
            return;
        }
        InputStream is = null;
        FileOutputStream fos = null;

        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(url)
                .build();
        call = client.newCall(request);
        final Response response = call.execute();
        // For a non-2xx status the body is released and the listener gets a message such as
        // "Unexpected response code 404"; no exception is thrown.
        if (!response.isSuccessful()) {
            response.close();
            downloadListener.onDownloadError("Unexpected response code " + response.code());
            return;
        }
        boolean completed = false;
        try {
            is = response.body().byteStream();

            // write file
            fos = new FileOutputStream(file, true);
            // The file is known not to exist at this point, so although the stream opens in append
            // mode, each download writes a fresh file in 2 KB chunks.
            byte[] buffer = new byte[2048];
            int ch = 0;
            while ((ch = is.read(buffer)) != -1) {
                fos.write(buffer, 0, ch);
                downloadedLength += ch;
                info.setFileProgress(downloadedLength);
                // Each chunk posts one callback, so a 2 MB body yields about 1024 posts. Each post
                // reads the shared info when it runs, not the value current at posting time.
                ILThreadPool.MainThreadHandler.getInstance()
                        .post(() -> notifyDownloading(downloadListener));
            }
            fos.flush();
            completed = true;
        } finally {
            closeQuietly(is, fos);
            // If reading or writing threw, including after cancel aborts the call, the partial
            // file is deleted before the exception propagates. This means onDownloadDone is
            // reached only after the full body was read.
            if (!completed) {
                file.delete();
            }
        }
        downloadListener.onDownloadDone(info);
    }

    private void closeQuietly(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Callable from any thread; cancelling the Call makes a blocking execute or body read in
     * download fail with an IOException. The lock is on the class, so all instances share it. If
     * download has not yet created its Call, only the flag changes.
     */
    public void cancel() {
        synchronized (BundleDownloader.class) {
            downloading = false;
            if (this.call != null && !this.call.isCanceled()) {
                call.cancel();
            }
        }
    }

}
