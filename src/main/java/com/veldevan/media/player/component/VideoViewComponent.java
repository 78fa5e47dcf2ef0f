/*
 * Full-size view component that fetches its IPlayer from shared video data in onStart, so
 * setShareData must be called first.
 */
package com.veldevan.media.player.component;

import com.veldevan.media.player.IPlayer;
import com.veldevan.media.player.component.handle.IShareVideoData;

public abstract class VideoViewComponent extends ViewComponent {
    // onStart 时从共享数据获取播放器
    protected IPlayer player;
    protected IShareVideoData shareVideoData;

    @Override
    public void onStart() {
        player = shareVideoData.getShareData();
    }

    public void setShareData(IShareVideoData shareData) {
        this.shareVideoData = shareData;
    }

}
