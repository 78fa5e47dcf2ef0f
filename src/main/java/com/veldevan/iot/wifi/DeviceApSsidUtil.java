/*
 * Recognizes device access point networks by SSID, either for a given name or for the Wi-Fi
 * currently connected, as read through WifiUtil.
 */
package com.veldevan.iot.wifi;

import android.text.TextUtils;

import com.veldevan.common.application.BaseApp;
import com.veldevan.link.telvelia.wifimanager.connect.WifiUtil;

import java.util.regex.Pattern;

public class DeviceApSsidUtil {

    /**
     * 匹配SSID
     *
     * @return true 通过; false 不通过
     */
    public static boolean isDeviceApSsid(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return false;
        }
        // The whole SSID must match: "imi_", exactly 11 letters or digits, an underscore, and at
        // least one more character, as in "imi_AB12CD34EF5_x".
        return Pattern.matches("imi_[a-zA-Z0-9]{11}_.+", ssid);
    }

    /**
     * 当前连接的wifi是否为设备热点
     *
     * @return true 通过; false 不通过
     */
    public static boolean isConnectedToDeviceAp() {
        return DeviceApSsidUtil.isDeviceApSsid(new WifiUtil(BaseApp.getContext()).getNowLinkedWifiSSID());
    }
}
