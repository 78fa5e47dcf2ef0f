package com.veldevan.media.player.component.handle;

import android.os.Bundle;

/**
 * 控制组件及接口 公共
 */
public interface IReceiverEventListener {

    /**
     * TimePickView的状态发生变化 设置时间
     */
    int TimePick_UpdateTime_key = 801;

    /**
     * TimePickView的状态发生变化 播放live
     */
    int TimePick_onPlayLive_key = 802;

    /**
     * TimePickView的状态发生变化 选择时间
     */
    int TimePick_onSelectTime_key = 803;

    /**
     * BottomBar的状态发生变化
     */
    int QUALITY = 901;//清晰度变化

    /**
     * BottomBar的状态发生变化
     */
    int VOLUME_STATE = 902;//声音开关变化

    /**
     * BottomBar的状态发生变化
     */
    int RECORD_STATE = 903;//录像状态变化

    /**
     * SnapCover的状态发生变化
     */
    int SNAP_CLICK = 904;//截图事件

    /**
     * BottomBar,TopBar的状态发生变化
     */
    int STATUS_STOP_UI = 905;//停止UI状态

    /**
     * BottomBar,TopBar的状态发生变化
     */
    int SLEEP = 908;//待机模式设置

    /**
     * BottomBar,TopBar的状态发生变化
     */
    int SCREEN_STATE = 906;//横竖屏切换

    /**
     * BottomBar,TopBar的状态发生变化
     */
    int PLAY_STATE = 907;//播放状态变化

    /**
     * SLEEP and SCREEN_STATE have distinct values, so a listener can tell them apart by code
     * alone.
     */
    void onReceiverEvent(int eventCode, Bundle bundle);
}
