/*
 * Starts file downloads as RxJava chains and lets the caller cancel them. download measures the
 * remote size, checks how much of the file already sits in the target folder, then hands the
 * transfer to an RxDownloading source on the io thread, while an RxDownloadObserver relays events
 * to the listener on the main thread. The URL-to-Call map is shared with RxDownloading, which
 * registers the running request, so the manager can cancel it and skip a URL already in progress.
 * setDownloadListener must be called before download, because the observer copies the listener
 * when it is created.
 */
package com.veldevan.independent.rxdownload;

import android.util.Log;

import com.veldevan.comm.util.ToolFile;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RxDownloadManager {
    /**
     * Keyed by download URL; RxDownloading adds the entry when its request starts, and while it is
     * present download ignores the same URL.
     */
    private final HashMap<String, Call> mDownCalls = new HashMap<>(); //存储下载信息
    private final OkHttpClient mHttpClient;
    private RxDownloadListener mDownloadListener;
    /**
     * Replaced on each download call, so cancelDownload only flags the most recent chain.
     */
    private RxDownloadObserver rxDownloadObserver; //保存一下观察者，然后方便后面取消订阅
    private String mFilePath;

    public RxDownloadManager() {
        mHttpClient = new OkHttpClient.Builder().build();
    }

    /**
     * @param fileName   文件名字
     * @param url        文件连接
     */
    private RxDownloadInfo createDownloadInfo(String fileName, String url) {
        // A blocking network call; it runs inside the chain's map step, which subscribeOn places
        // on the io thread.
        long contentLength = getContentLength(url);
        RxDownloadInfo downloadInfo = new RxDownloadInfo(url);
        downloadInfo.setFileName(fileName);
        downloadInfo.setFileTotal(contentLength);
        return downloadInfo;
    }

    private long getContentLength(String downloadUrl) {
        Request request = new Request.Builder()
                .url(downloadUrl)
                .build();
        try {
            Response response = mHttpClient.newCall(request).execute();
            if (response != null && response.isSuccessful()) {
                // OkHttp reports -1 when the length is unknown, which equals LENGTH_ERROR, and a
                // zero length is mapped to the same value.
                long contentLength = response.body().contentLength();
                response.close();
                return contentLength == 0 ? RxDownloadInfo.LENGTH_ERROR : contentLength;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return RxDownloadInfo.LENGTH_ERROR;
    }


    /**
     * save file by folder
     *
     * @param downloadInfo 下载信息
     * @return save file
     */
    private RxDownloadInfo getRealFileName(RxDownloadInfo downloadInfo) {
        long progress;
        String mediaName = downloadInfo.getFileName();
        long saveMediaTotal = downloadInfo.getFileTotal();

        File file = new File(mFilePath);
        if (!file.exists()) {
            // mkdir creates only the last folder level, so the parent of mFilePath must already
            // exist.
            file.mkdir();
        }
        File mediaFile = new File(mFilePath, mediaName);
        if (mediaFile.exists()) {
            // An existing file's length becomes the starting progress, for example 4096 for a 4 KB
            // file already on disk.
            progress = mediaFile.length();
        } else {
            progress = 0;
        }
        downloadInfo.setFileProgress(progress);
        downloadInfo.setFileName(mediaFile.getName());
        return downloadInfo;
    }


    /**
     * pause download
     *
     * @param url downloadUrl
     */
    private void pauseDownload(final String url) {
        Call call = mDownCalls.get(url);
        if (call != null) {
            call.cancel();
        }
        // Removing the entry lets a later download of the same URL pass the filter again.
        mDownCalls.remove(url);

    }

    /**
     * cancel download
     *
     * @param downloadInfo download info
     */
    public void cancelDownload(final RxDownloadInfo downloadInfo) {
        if (downloadInfo != null) {
            // Progress is read before it is reset below, because the deletion decision needs the
            // value from before cancelling.
            long progress = downloadInfo.getFileProgress();
            long fileTotal = downloadInfo.getFileTotal();

            pauseDownload(downloadInfo.getDownloadUrl());
            downloadInfo.setFileProgress(0);
            if (mDownloadListener != null) {
                mDownloadListener.onDownloadCancel(downloadInfo);
            }

            Log.d("TAG", "cancelDownload  progress : "+progress+" fileTotal "+fileTotal);
            // Only a partial file is removed: with a total of 1000 bytes, progress 400 deletes the
            // file, progress 1000 keeps it, and progress 0 skips deletion.
            if( progress>0 && fileTotal != progress){
                ToolFile.delete(mFilePath, downloadInfo.getFileName());
            }
        }

        if (rxDownloadObserver != null) {
            // Flags the observer rather than disposing it directly, so the chain is torn down on
            // the next event it delivers.
            rxDownloadObserver.setDisposable(true);
        }
    }

    //通过url地址下载
    public void download( String filePath,  final String fileName, String url) {

        mFilePath = filePath;
        Log.d("RNUpdate", "  download : " + fileName);
        //这里传进去一个url，当然传其他东西也可以，然后在map中转换
        rxDownloadObserver = new RxDownloadObserver(mDownloadListener);
        // A URL already in mDownCalls is filtered out, so the chain completes empty and the
        // observer sees onComplete without any onNext.
        Observable.just(url)
                .filter(new Predicate<String>() {     //根据返回的boolean值判断是否通过该参数
                    @Override
                    public boolean test(@NonNull String s) throws Exception {
                        return !mDownCalls.containsKey(s);//call集合是否包含有该url，有则返回false，过滤掉请求
                    }
                })
                .map(new Function<String, RxDownloadInfo>() {      //把url地址转化为RxDownloadInfo
                    @Override
                    public RxDownloadInfo apply(@NonNull String s) throws Exception {
                        Log.d("RNUpdate", "map RxDownloadInfo : " + Thread.currentThread().getName());
                        return createDownloadInfo(fileName, s);
                    }
                })
                .map(new Function<RxDownloadInfo, RxDownloadInfo>() {
                    @Override
                    public RxDownloadInfo apply(@NonNull RxDownloadInfo downloadInfo) throws Exception {
                        Log.d("RNUpdate", "map RxDownloadInfo : " + Thread.currentThread().getName());
                        return getRealFileName(downloadInfo);
                    }
                })
                .flatMap(new Function<RxDownloadInfo, ObservableSource<RxDownloadInfo>>() { //转换数据源
                    @Override
                    public ObservableSource<RxDownloadInfo> apply(@NonNull RxDownloadInfo downloadInfo) throws Exception {
                        if (mDownloadListener != null) {
                            // Runs on the io thread, before observeOn, so the start is posted to
                            // the main thread ahead of the progress events.
                            AndroidSchedulers.mainThread().scheduleDirect(mDownloadListener::onDownloadStart);
                        }
                        Log.d("RNUpdate", "flatMap RxDownloading : " + Thread.currentThread().getName());
                        // Uses the filePath argument directly; RxDownloading registers its call in
                        // the shared map and performs the transfer.
                        return Observable.create(new RxDownloading(filePath,mDownCalls, mHttpClient, downloadInfo));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread()) //指定回调的Scheduler
                .subscribeOn(Schedulers.io()) //指定事件传递线程
                .subscribe(rxDownloadObserver); //订阅  观察者是RxDownloadObserver

    }


    public void setDownloadListener(RxDownloadListener mDownloadListener) {
        this.mDownloadListener = mDownloadListener;
    }
}
