/*
 * Stand-in for the Link Visual media SDK (com.aliyun.iotx.linkvisual.media): player states.
 */
package com.aliyun.iotx.linkvisual.media.player.bean;

public enum LVPlayerState {
    STATE_IDLE,
    STATE_BUFFERING,
    STATE_READY,
    STATE_ENDED
}
