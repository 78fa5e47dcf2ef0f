package com.veldevan.imihomemodulebase;

/**
 * 常量
 *
 */

public final class Constant {
    /**
     * 正在播放的item的position的key
     */
    public static final String Camera_playing_item_key = "Camera_playing_position_key";
    /**
     * CameraPlayView的key
     */
    public static final String Camera_player_view_key = "Camera_player_view_key";


}
