package com.veldevan.media.player.component.handle;

import com.veldevan.media.player.IPlayer;

/**
 * 共享部分的数据
 */
public interface IShareVideoData {

    /**
     * 获取共享的播放器
     */
    IPlayer getShareData();
}
