/*
 * Callbacks through which a download reports start, progress, completion, failure and cancellation
 * to its caller.
 */
package com.veldevan.independent.rxdownload;

public interface RxDownloadListener {
    //下载开始
    void onDownloadStart();

    //下载中
    void onDownloading(RxDownloadInfo rxDownLoadInfo);

    //下载完成
    void onDownloadOver(RxDownloadInfo rxDownLoadInfo);

    //下载失败
    void onDownloadError(String error);

    //下载取消
    void onDownloadCancel(RxDownloadInfo rxDownLoadInfo);
}
