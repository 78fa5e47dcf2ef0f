/*
 * Serializable holder for the details of a Wi-Fi network: SSID, BSSID, password, connection mode
 * and a 5 GHz flag. IDeviceLinkManager takes it in its binding and QR-code calls.
 */
package com.veldevan.common.iot.model;

import java.io.Serializable;

public class WifiInfo implements Serializable {
    /**
     * 热点名称
     */
    public String ssid;
    /**
     * 热点编号
     */
    public String bssid;
    /**
     * 密码
     */
    public String passWord;

    /**
     * 连接模式
     */
    public String mode;

    /**
     * 是否是5g
     */
    public boolean is5Ghz;


    /**
     * Returns the same value as the public is5Ghz field, which callers can also read directly.
     */
    public boolean is5Ghz() {
        return is5Ghz;
    }

    public void set5Ghz(boolean is5Ghz) {
        this.is5Ghz = is5Ghz;
    }

    @Override
    public String toString() {
        return "WifiInfo{" +
                "ssid='" + ssid + '\'' +
                ", bssid='" + bssid + '\'' +
                ", passWord='" + passWord + '\'' +
                ", mode='" + mode + '\'' +
                ", is5Ghz=" + is5Ghz +
                '}';
    }
}
