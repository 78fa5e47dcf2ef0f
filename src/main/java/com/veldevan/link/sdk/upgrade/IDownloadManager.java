package com.veldevan.link.sdk.upgrade;

/**
 * 下载实现：结果经 OnDownloadListener 回调
 */
public interface IDownloadManager {
    void download(String url, String fileName, OnDownloadListener listener);

    void cancel();
}
