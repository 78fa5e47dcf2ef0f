/*
 * Stand-in for the Link Visual media SDK (com.aliyun.iotx.linkvisual.media): player result codes.
 */
package com.aliyun.iotx.linkvisual.media.player.bean;

public enum LVPlayerCode {
    LV_PLAYER_SUCCESS,
    LV_PLAYER_ERROR_INVALID_STATE,
    LV_PLAYER_ERROR_INVALID_PARAM
}
