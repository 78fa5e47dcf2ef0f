/*
 * Emitting side of one download: it reports the info, then either completes at once for a file
 * that already exists or runs the body request and appends it to savePath/fileName, emitting
 * progress along the way. Any exception that escapes subscribe is routed by Observable.create to
 * the observer's onError, for example a non-successful status.
 */
package com.veldevan.link.sdk.download.rxdownload;

import android.util.Log;

import com.fentaria.loglib.Ilog;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RxDownloading implements ObservableOnSubscribe<RxDownloadInfo> {

    private final String tag = "RxDownloading";

    private String savePath;
    private OkHttpClient client;
    private HashMap<String, Call> calls;
    private RxDownloadInfo info;

    RxDownloading(String savePath, HashMap<String, Call> calls, OkHttpClient client, RxDownloadInfo info) {
        this.savePath = savePath;
        this.calls = calls;
        this.client = client;
        this.info = info;
    }

    /**
     * Closes each non-null stream and logs a failure, so the remaining streams still close.
     */
    private void closeAll(Closeable... closeables) {
        if (null == closeables) return;
        for (Closeable closeable : closeables) {
            if (null != closeable) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void subscribe(ObservableEmitter<RxDownloadInfo> emitter) throws IOException {
        String downloadUrl = info.getDownloadUrl();
        // The size found by prepareFileInfo; it is 0 whenever writing proceeds, because an
        // existing file returns early.
        long downloadLength = info.getFileProgress();
        long contentLength = info.getFileTotal();

        File file = new File(savePath, info.getFileName());
        Ilog.i(tag, "subscribe fileProgress " + downloadLength + " fileTotal " + contentLength + "    this.mFilePath " + savePath + " exists " + file.exists());
        // First emission, sent before any request, so the listener sees the initial sizes.
        emitter.onNext(info);
        // An existing file counts as finished; a failed run deletes its partial file, so the next
        // run downloads it again.
        if (file.exists()) {
            emitter.onComplete();
            return;
        }
        Request request = new Request.Builder().url(downloadUrl).build();
        Call call = client.newCall(request);
        // Registered so cancelCall can abort this request; it is removed only after a full read or
        // an error status.
        calls.put(downloadUrl, call);
        Response response = call.execute();
        if (!response.isSuccessful()) {
            response.close();
            calls.remove(downloadUrl);
            throw new IOException("Unexpected response code " + response.code());
        }
        InputStream is = null;
        FileOutputStream fileOutputStream = null;
        boolean completed = false;
        try {
            is = response.body().byteStream();
            // Append mode; the file is new here because an existing one returned early.
            fileOutputStream = new FileOutputStream(file, true);
            byte[] buffer = new byte[2048];
            int length;
            long time = 0L;
            while ((length = is.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, length);
                downloadLength += length;
                info.setFileProgress(downloadLength);
                Ilog.i(tag, "subscribe mDownloadInfo " + info.toString() + "\nlength   :" + length);
                // Throttles emissions to one per 300 ms, except once progress reaches the total.
                // time starts at 0, so the first chunk always emits. With a total of -1,
                // downloadLength < -1 is false, so every chunk emits.
                if (System.currentTimeMillis() - time < 300 && downloadLength < contentLength) {
                    continue;
                }
                time = System.currentTimeMillis();
                Log.d(tag, "subscribe: " + time + " " + downloadLength + " " + info.getFileTotal());
                emitter.onNext(info);
            }
            fileOutputStream.flush();
            calls.remove(downloadUrl);
            completed = true;
        } finally {
            closeAll(is, fileOutputStream);
            // Reached with completed false when a read or write throws, for example after the call
            // is cancelled.
            if (!completed) {
                file.delete();
            }
        }
        emitter.onComplete();
    }
}
