/*
 * Specialises the component group for video components, handing each one this group as its source
 * of the player set through setPlayer, which is null until then.
 */
package com.veldevan.media.player.viewgroup;

import com.veldevan.media.player.IPlayer;
import com.veldevan.media.player.component.VideoViewComponent;
import com.veldevan.media.player.component.handle.IShareVideoData;

public class VideoViewGroup extends BaseViewGroup<VideoViewComponent> implements IShareVideoData {

    private IPlayer player;

    public void setPlayer(IPlayer player) {
        this.player = player;
    }

    @Override
    public IPlayer getShareData() {
        return player;
    }

    @Override
    public void addViewCover(String name, VideoViewComponent viewCover) {
        // Wired before registration, so every stored component can already reach the player.
        viewCover.setShareData(this);
        super.addViewCover(name, viewCover);
    }
}
