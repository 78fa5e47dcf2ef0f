package com.veldevan.media.player.imicloud.cache.listener;

import com.veldevan.media.player.imicloud.cache.hls.M3U8;
import com.veldevan.media.player.imicloud.cache.imicloud.IMICloudVideo;

/**
 * Events of one download task. onTaskProgress is overloaded for M3U8 and IMICloudVideo sources,
 * and the abstract adapters in the impl package each give the overload their source does not use
 * an empty body.
 */
public interface IDownloadTaskListener {
    /**
     * 当M3U8文件下载完成等待下载分片.
     *
     * @param fileSize 文件大小.
     */
    void onTaskFinished(long fileSize);

    /**
     * 当分片下载失败的时候.
     *
     * @param e 错误信息.
     */
    void onTaskFailed(Throwable e);


    /**
     * 当任务下载过程中的进度.
     *
     * @param progress          进度
     * @param downloadSizeBytes 下载大小
     */
    void onTaskProgress(float progress, long downloadSizeBytes, M3U8 m3u8);


    /**
     * 当任务下载过程中的进度.
     *
     * @param progress          进度
     * @param downloadSizeBytes 下载大小
     */
    void onTaskProgress(float progress, long downloadSizeBytes, IMICloudVideo m3u8);

    /**
     * 任务成功暂停.
     */
    void onTaskPaused();

    /**
     * 当代理地址完成.
     *
     * @param localProxyUrl 本地代理url.
     */
    void onLocalProxyReady(String localProxyUrl);

    /**
     * 当任务开始执行.
     *
     * @param taskUUID 任务uuid.
     */
    void onTaskStart(String taskUUID);

    /**
     * 当任务的下载速度发生变化.
     *
     * @param speed 字节.
     */
    void onTaskSpeedChanged(float speed);
}
