/*
 * Callback with one method per task state, each passing only a VideoTaskItem, so an implementer
 * reads state, percent, size, proxy address or error from the item. There are no default methods,
 * so every implementer must provide all eleven.
 */
package com.veldevan.media.player.imicloud.cache.listener;

import com.veldevan.media.player.imicloud.cache.model.VideoTaskItem;

/**
 * State changes of a download task, each with the task item that carries the new state.
 */
public interface IDownloadListener {
    void onDownloadDefault(VideoTaskItem taskItem);

    void onDownloadPending(VideoTaskItem taskItem);

    void onDownloadPrepare(VideoTaskItem taskItem);

    void onDownloadStart(VideoTaskItem taskItem);

    void onDownloadProxyReady(VideoTaskItem taskItem);

    void onDownloadProgress(VideoTaskItem taskItem);

    void onDownloadSpeed(VideoTaskItem taskItem);

    void onDownloadPause(VideoTaskItem taskItem);

    void onDownloadError(VideoTaskItem taskItem);

    void onDownloadProxyForbidden(VideoTaskItem taskItem);

    void onDownloadSuccess(VideoTaskItem taskItem);
}
