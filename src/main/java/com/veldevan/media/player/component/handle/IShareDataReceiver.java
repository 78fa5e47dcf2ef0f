/*
 * Receives data that other components send through the shared-data channel.
 */
package com.veldevan.media.player.component.handle;

import android.os.Bundle;

public interface IShareDataReceiver {
    /**
     * 接收其他组件发送的数据
     */
    void onReceiverData(int eventCode, Bundle bundle);

}
