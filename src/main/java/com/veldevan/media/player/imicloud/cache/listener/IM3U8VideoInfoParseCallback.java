package com.veldevan.media.player.imicloud.cache.listener;

import com.veldevan.media.player.imicloud.cache.hls.M3U8;
import com.veldevan.media.player.imicloud.cache.model.VideoCacheInfo;

/**
 * Result of parsing an M3U8 file. Both outcomes carry the VideoCacheInfo, so the receiver knows
 * which video is meant.
 */
public interface IM3U8VideoInfoParseCallback {

    /**
     * 当M3U8文件下载成功.
     *
     * @param m3U8VideoInfo 视频信息.
     * @param m3u8          M3U8对象.
     */
    void onM3U8FileParseSuccess(VideoCacheInfo m3U8VideoInfo, M3U8 m3u8);

    /**
     * 当M3U8文件下载失败.
     *
     * @param m3U8VideoInfo 视频信息.
     * @param e             异常.
     */
    void onM3U8FileParseFailed(VideoCacheInfo m3U8VideoInfo, Throwable e);
}
