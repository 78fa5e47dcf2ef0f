/*
 * Stand-in for the Link Visual media SDK (com.aliyun.iotx.linkvisual.media): the live player.
 * Its stream ("live:<stream type>") comes from LVStreamSource; see LVBasePlayer.
 */
package com.aliyun.iotx.linkvisual.media.player;

import android.content.Context;

import com.aliyun.iotx.linkvisual.media.player.bean.LVStreamType;

public class LVLivePlayer extends LVBasePlayer {
    private int reconnectCount;

    public LVLivePlayer(Context context) {
        super(context);
    }

    public void setReconnectCount(int count) {
        this.reconnectCount = count;
    }

    /**
     * Unlike the real player, this stub ignores timeoutMs and never times out while opening the
     * stream.
     */
    public void setLiveDataSource(String iotId, LVStreamType streamType, int timeoutMs) {
        this.iotId = iotId;
        this.source = "live:" + (streamType == LVStreamType.LV_STREAM_TYPE_MINOR ? "MINOR" : "MAJOR");
    }

    @Override
    protected boolean endsAtLastFrame() {
        return false;
    }
}
