/*
 * Integer constants for how a video task combines pre-downloading, local proxy playback and
 * caching.
 */
package com.veldevan.media.player.imicloud.cache.model;

public interface VideoTaskMode {
    /**
     * Zero starting value; the documented modes run from 1 to 4.
     */
    int DEFAULT_MODE = 0x00;
    /**
     * 预下载模式,不启动本地代理 .
     */
    int DOWNLOAD_MODE = 0x1;
    /**
     * 先预下载,然后进入播放模式.
     */
    int DOWNLOAD_PLAY_MODE = 0x2;
    /**
     * 先播放,然后进入缓存模式.
     */
    int PLAY_DOWNLOAD_MODE = 0x3;
    /**
     * 仅播放,播放在线视频,并不缓存.
     */
    int PLAY_MODE = 0x4;

}
