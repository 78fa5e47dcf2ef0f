package com.veldevan.media.player.imicloud.cache.listener;

import java.io.File;

/**
 * Receives either the cause of a failed fetch or the directory that holds the downloaded content.
 */
public interface IDownloadInfosCallback {
    /**
     * 当获取下载内容为 空的时候.
     *
     * @param e 获取失败的原因.
     */
    void onDownloadError(Throwable e);

    /**
     * 当下载内容存在的时候.
     *
     * @param saveDir 存储目录.
     */
    void onDownloadSuccess(File saveDir);
}
