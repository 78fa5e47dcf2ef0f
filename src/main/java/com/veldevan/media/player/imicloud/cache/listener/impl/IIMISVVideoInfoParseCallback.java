package com.veldevan.media.player.imicloud.cache.listener.impl;

import com.veldevan.media.player.imicloud.cache.imicloud.IMICloudVideo;
import com.veldevan.media.player.imicloud.cache.model.VideoCacheInfo;

/**
 * Counterpart of IM3U8VideoInfoParseCallback for IMISV files. Success yields an IMICloudVideo
 * instead of an M3U8, and both outcomes carry the VideoCacheInfo.
 */
public interface IIMISVVideoInfoParseCallback {
    /**
     * 当IMISV服务文件下载文件转换成功.
     *
     * @param m3U8VideoInfo 视频信息.
     * @param imiCloudVideo 云视频对象.
     */
    void onFileParseSuccess(VideoCacheInfo m3U8VideoInfo, IMICloudVideo imiCloudVideo);

    /**
     * 当IMISV服务文件下载失败.
     *
     * @param m3U8VideoInfo 视频信息.
     * @param e             异常.
     */
    void onFileParseFailed(VideoCacheInfo m3U8VideoInfo, Throwable e);
}
