/*
 * Callback with a success and a failure method for each kind of source: a plain video, an HLS
 * playlist and an IMICloudVideo. onFinalUrl passes a single address string, and onLiveM3U8Callback
 * carries only the cache info, with no playlist object. Failures pass only the Throwable.
 */
package com.veldevan.media.player.imicloud.cache.listener;

import com.veldevan.media.player.imicloud.cache.hls.M3U8;
import com.veldevan.media.player.imicloud.cache.imicloud.IMICloudVideo;
import com.veldevan.media.player.imicloud.cache.model.VideoCacheInfo;

/**
 * Results of finding out what a video to be cached is made of.
 */
public interface IVideoInfoCallback {
    void onFinalUrl(String url);

    void onBaseVideoInfoSuccess(VideoCacheInfo videoCacheInfo);

    void onBaseVideoInfoFailed(Throwable e);

    void onM3U8InfoSuccess(VideoCacheInfo videoCacheInfo, M3U8 m3u8);

    void onLiveM3U8Callback(VideoCacheInfo videoCacheInfo);

    void onM3U8InfoFailed(Throwable e);

    void onIMICloudVideoInfoSuccess(VideoCacheInfo videoCacheInfo, IMICloudVideo imiCloudVideo);

    void onIMICloudVideoInfoFailed(Throwable e);
}
