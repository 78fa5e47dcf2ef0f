package com.veldevan.media.player.component.handle;

import android.os.Bundle;

/**
 * 组件之间发送事件
 */
public interface IShareDataSender {

    /**
     * 组件之间的事件通信
     */
    void sendEvent(String key, int eventCode, Bundle bundle);
}
