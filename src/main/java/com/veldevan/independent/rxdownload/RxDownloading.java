/*
 * Performs one download when subscribed: it emits the starting info, then either completes at once
 * when the target file already exists or streams the response body into the file, emitting the
 * same info object after every chunk. The running Call is put into the shared map so the manager
 * can cancel it, and a failure during the transfer deletes the partial file.
 */
package com.veldevan.independent.rxdownload;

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


    private final String TAG = "RxDownloading";
    private String mFilePath;
    private HashMap<String, Call> mDownCalls;
    private OkHttpClient mHttpClient;
    private RxDownloadInfo mDownloadInfo;

    RxDownloading(String fileDir, HashMap<String, Call> downCalls, OkHttpClient client,
            RxDownloadInfo downloadInfo) {
        mFilePath = fileDir;
        mDownCalls = downCalls;
        mHttpClient = client;
        mDownloadInfo = downloadInfo;
    }


    /**
     * close closeable
     */
    private void closeAll(Closeable... closeable) {
        if (closeable == null) {
            return;
        }
        for (Closeable temp : closeable) {
            if (temp != null) {
                try {
                    temp.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void subscribe(ObservableEmitter<RxDownloadInfo> emitter) throws IOException {

        String url = mDownloadInfo.getDownloadUrl();
        long savedFileLength = mDownloadInfo.getFileProgress();
        long totalFileLength = mDownloadInfo.getFileTotal();
        File realMediaFile = new File(mFilePath, mDownloadInfo.getFileName());
        Ilog.i(TAG, "subscribe fileProgress " + savedFileLength
                + " fileTotal " + totalFileLength + " "
                + "   this.mFilePath " + mFilePath + " exists " + realMediaFile.exists());
        // The first event carries the progress the manager measured from disk before any transfer.
        emitter.onNext(mDownloadInfo);
        // A partial file is deleted when its download fails, so a file already present is
        // complete and is reported as such without downloading.
        if (realMediaFile.exists()) {
            emitter.onComplete();
            return;
        }

        Request request = new Request.Builder()
                .url(url)
                .build();

        Call call = mHttpClient.newCall(request);
        // Registered before execute so that pauseDownload can cancel the request while it blocks.
        mDownCalls.put(url, call);

        // A non-success status is reported as an error and its body is not written.
        Response response = call.execute();
        if (!response.isSuccessful()) {
            response.close();
            mDownCalls.remove(url);
            // Thrown from subscribe, so Observable.create delivers it to the observer as onError.
            throw new IOException("Unexpected response code " + response.code());
        }
        boolean completed = false;

        InputStream is = null;
        FileOutputStream fileOutputStream = null;

        try {
            is = response.body().byteStream();
            // Opens in append mode, but the file was absent at this point, so writing starts from
            // an empty file.
            fileOutputStream = new FileOutputStream(realMediaFile, true);
            byte[] buffer = new byte[2048];//缓冲数组2kB
            int len;
            while ((len = is.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, len);
                // Progress grows by each read; reads of 2048, 2048 and 100 bytes raise it from 0
                // to 4196.
                savedFileLength += len;
                mDownloadInfo.setFileProgress(savedFileLength);
                Ilog.i(TAG, "subscribe mDownloadInfo " + mDownloadInfo.toString() + "\n" + "lenght   :" + len);
                // The same mutable instance is emitted each time, so observers see its latest
                // values, not a snapshot.
                emitter.onNext(mDownloadInfo);
            }
            fileOutputStream.flush();
            completed = true;
            mDownCalls.remove(url);
        } finally {
            //关闭IO流
            closeAll(is,fileOutputStream);
            // A cancelled call makes read throw, leaving completed false, so the partial file is
            // deleted before the exception propagates.
            if (!completed) {
                realMediaFile.delete();
            }
        }
        emitter.onComplete(); //完成

    }
}
