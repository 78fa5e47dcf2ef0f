package com.veldevan.media.player.component.handle;

import android.os.Bundle;

/**
 * 获取播放器状态信息和错误信息
 */
public interface IReceiver {

    /**
     * IPlayer event/IMediaPlayer(Kernel)
     */
    void onPlayerEvent(int eventCode, Bundle bundle);

    /**
     * IPlayer error
     */
    void onErrorEvent(int eventCode, Bundle bundle);
}
