/*
 * Callbacks a device-transfer screen gets from DeviceTransPresenter, plus onUnauthorized inherited
 * from UnauthorizedListener.
 */
package com.aliyun.iot.aep.sdk.page.account.bind;

import java.util.List;

public interface DeviceTransView extends UnauthorizedListener {
    /**
     * 设备需转移
     */
    void onTransferRequired();

    /**
     * 设备转移结果
     * @param successIotIds 成功转移的IOT_ID
     * @param failIotIds 转移失败的IOT_ID
     */
    void onTransResult(List<String> successIotIds, List<String> failIotIds);

    /**
     * 可转移设备列表
     */
    void showDevices(List<DeviceInfo2> deviceInfo2s);

    /**
     * Reports transfer failures other than code 401, which goes to onUnauthorized instead.
     */
    void onTransFailure(int code, String message, Exception baseException);
}
