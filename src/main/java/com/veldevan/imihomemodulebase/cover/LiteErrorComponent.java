/*
 * An error component that makes showUpdateTextDeviceOffline do nothing, so the offline text is
 * never shown or hidden; everything else is inherited unchanged.
 */
package com.veldevan.imihomemodulebase.cover;

import com.veldevan.common.model.DeviceInfo;
import com.melvenex.cameralib.player.component.function.ErrorComponent;

/**
 * 精简版，不显示设备已离线文字提示
 *
 */

public class LiteErrorComponent extends ErrorComponent {
    public LiteErrorComponent(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    @Override
    public void showUpdateTextDeviceOffline(boolean show) {
        // 不显示
    }

}
