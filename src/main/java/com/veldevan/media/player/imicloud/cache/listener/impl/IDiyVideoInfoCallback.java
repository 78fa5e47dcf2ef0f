/*
 * Gives empty bodies to each IVideoInfoCallback method listed here, so a subclass overrides only
 * the events it needs and every other result is ignored.
 */
package com.veldevan.media.player.imicloud.cache.listener.impl;

import com.veldevan.media.player.imicloud.cache.hls.M3U8;
import com.veldevan.media.player.imicloud.cache.imicloud.IMICloudVideo;
import com.veldevan.media.player.imicloud.cache.listener.IVideoInfoCallback;
import com.veldevan.media.player.imicloud.cache.model.VideoCacheInfo;

/**
 * Abstract although it declares no abstract method itself, so it must be subclassed before use.
 */
public abstract class IDiyVideoInfoCallback implements IVideoInfoCallback {
    @Override
    public void onBaseVideoInfoSuccess(VideoCacheInfo mediaCacheInfo) {

    }

    @Override
    public void onBaseVideoInfoFailed(Throwable e) {

    }

    @Override
    public void onFinalUrl(String url) {

    }


    @Override
    public void onM3U8InfoFailed(Throwable e) {

    }

    @Override
    public void onM3U8InfoSuccess(VideoCacheInfo videoCacheInfo, M3U8 m3U8) {

    }

    @Override
    public void onLiveM3U8Callback(VideoCacheInfo mediaCacheInfo) {

    }

    /**
     * Cloud-video results are dropped unless overridden, like the base-info and M3U8 events above.
     */
    @Override
    public void onIMICloudVideoInfoSuccess(VideoCacheInfo videoCacheInfo, IMICloudVideo imiCloudVideo) {

    }

    @Override
    public void onIMICloudVideoInfoFailed(Throwable e) {

    }
}
