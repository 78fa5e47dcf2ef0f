/*
 * Runs one download per URL as an RxJava chain. A blocking length request and file preparation run
 * on an io thread, RxDownloading then streams the body into savePath, and RxDownloadObserver
 * relays events to the listener on the Android main thread. The calls map, shared with
 * RxDownloading, holds in-flight requests keyed by URL; it is used both to skip a URL already
 * running and to cancel one. Set the listener before download, because the observer copies it at
 * that moment.
 */
package com.veldevan.link.sdk.download.rxdownload;

import android.util.Log;

import com.veldevan.common.utils.ILFileUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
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
     * RxDownloading puts each body request here before executing it, so cancelCall can reach it.
     */
    private final HashMap<String, Call> calls = new HashMap<>();
    private final OkHttpClient client = new OkHttpClient.Builder().build();
    private RxDownloadListener listener;
    /**
     * Only the observer of the latest download call, so cancelDownload can flag only that one.
     */
    private RxDownloadObserver observer;
    /**
     * Overwritten by each download call; cancelDownload deletes from whatever value is stored
     * here.
     */
    private String savePath;

    public RxDownloadManager() {
    }

    /**
     * A blocking GET issued only to read the declared body length. It returns LENGTH_ERROR when
     * the request throws or the status is not successful, and -1 when the length is zero.
     */
    private long fetchContentLength(String downloadUrl) {
        Request request = new Request.Builder().url(downloadUrl).build();
        try {
            Response response = client.newCall(request).execute();
            if (null != response && response.isSuccessful()) {
                long contentLength = response.body().contentLength();
                response.close();
                return contentLength == 0L ? -1 : contentLength;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return RxDownloadInfo.LENGTH_ERROR;
    }

    /**
     * Makes sure the save directory exists, then sets progress to the size of any file already at
     * savePath/fileName, or 0. RxDownloading treats such an existing file as already complete.
     */
    private RxDownloadInfo prepareFileInfo(RxDownloadInfo info) {
        String fileName = info.getFileName();
        info.getFileTotal();
        // 检查路径是否存在，不存在创建路径
        File file = new File(savePath);
        if (!file.exists()) {
            file.mkdir();
        }
        File saveFile = new File(savePath, fileName);
        long downloadLength = saveFile.exists() ? saveFile.length() : 0L;
        info.setFileProgress(downloadLength);
        info.setFileName(saveFile.getName());
        return info;
    }

    private RxDownloadInfo createDownloadInfo(String fileName, String downloadUrl) {
        long contentLength = fetchContentLength(downloadUrl);
        RxDownloadInfo info = new RxDownloadInfo(downloadUrl);
        info.setFileName(fileName);
        info.setFileTotal(contentLength);
        return info;
    }

    /**
     * Cancelling makes the blocked read in RxDownloading throw, so the partial file is deleted
     * there. The entry is removed even when no call was found.
     */
    private void cancelCall(String downloadUrl) {
        Call call = calls.get(downloadUrl);
        if (null != call) {
            call.cancel();
        }
        calls.remove(downloadUrl);
    }

    /**
     * Aborts the request, zeroes progress, sends onDownloadCancel on the caller's thread and
     * deletes the file. It then flags the observer, which disposes the subscription on its next
     * event instead of forwarding it.
     */
    public void cancelDownload(RxDownloadInfo info) {
        if (info != null) {
            cancelCall(info.getDownloadUrl());
            info.setFileProgress(0);
            if (listener != null) {
                listener.onDownloadCancel(info);
            }
            ILFileUtils.delete(savePath, info.getFileName());
        }
        if (observer != null) {
            observer.setDisposable(true);
        }
    }

    public void download(final String savePath, final String fileName, String downloadUrl) {
        this.savePath = savePath;
        Log.d("RNUpdate", "  download : " + fileName);
        // A later setDownloadListener still reaches the start callback below, which reads the
        // field, but not this observer.
        observer = new RxDownloadObserver(listener);
        Observable.just(downloadUrl)
                // 过滤重复的 downloadUrl
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String s) {
                        // A URL already in calls is dropped here, so no length request or download
                        // runs for it.
                        return !calls.containsKey(s);
                    }
                })
                // 根据 downloadUrl 获取 文件大小 并 创建下载信息类
                .map(new Function<String, RxDownloadInfo>() {
                    @Override
                    public RxDownloadInfo apply(String s) {
                        Log.d("RNUpdate", "map RxDownloadInfo : " + Thread.currentThread().getName());
                        return createDownloadInfo(fileName, s);
                    }
                })
                // 准备文件
                .map(new Function<RxDownloadInfo, RxDownloadInfo>() {
                    @Override
                    public RxDownloadInfo apply(RxDownloadInfo info) {
                        Log.d("RNUpdate", "map RxDownloadInfo : " + Thread.currentThread().getName());
                        return prepareFileInfo(info);
                    }
                })
                // 根据 downloadUrl 下载文件
                .flatMap(new Function<RxDownloadInfo, ObservableSource<RxDownloadInfo>>() {
                    @Override
                    public ObservableSource<RxDownloadInfo> apply(final RxDownloadInfo info) {
                        // Runs on the io thread chosen by subscribeOn, not on the main thread.
                        if (listener != null) {
                            listener.onDownloadStart();
                        }
                        Log.d("RNUpdate", "flatMap RxDownloading : " + Thread.currentThread().getName());
                        return Observable.create(new RxDownloading(savePath, calls, client, info));
                    }
                })
                // 在主线程回调
                .observeOn(AndroidSchedulers.mainThread())
                // 在子线程请求
                .subscribeOn(Schedulers.io())
                // 开始订阅
                .subscribe(observer);
    }

    public void setDownloadListener(RxDownloadListener listener) {
        this.listener = listener;
    }
}
