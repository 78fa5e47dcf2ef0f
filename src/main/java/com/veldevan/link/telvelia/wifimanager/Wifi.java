/*
 * Immutable snapshot of one scan result plus connected and saved flags, with one mutable state
 * string. It works out the security type from the capabilities text and builds the display
 * descriptions from that.
 */
package com.veldevan.link.telvelia.wifimanager;

import android.net.wifi.ScanResult;
import android.text.TextUtils;

/**
 * One network from a Wi-Fi scan.
 */
public class Wifi implements IWifi {
    private final String name;
    private final String bssid;
    private final String capabilities;
    private final int level;
    private final int frequency;
    private final boolean connected;
    private final boolean saved;
    private final String ip;
    private String state;

    Wifi(ScanResult result, boolean connected, boolean saved, String ip) {
        // A null name or null capabilities become empty strings, so encryption and description
        // never see null.
        this.name = result.SSID == null ? "" : result.SSID;
        this.bssid = result.BSSID;
        this.capabilities = result.capabilities == null ? "" : result.capabilities;
        this.level = result.level;
        this.frequency = result.frequency;
        this.connected = connected;
        this.saved = saved;
        this.ip = ip;
    }

    @Override
    @Deprecated
    public String SSID() {
        return name;
    }

    @Override
    public int level() {
        return level;
    }

    @Override
    public String state() {
        return state;
    }

    @Override
    public void state(String state) {
        this.state = state;
    }

    @Override
    @Deprecated
    public String capabilities() {
        return capabilities;
    }

    @Override
    public boolean isEncrypt() {
        // Any network whose capabilities name no known protocol counts as open.
        return !TextUtils.equals(encryption(), "OPEN");
    }

    @Override
    public boolean is5Ghz() {
        // A channel at 5180 MHz falls inside the range, while 2412 MHz does not.
        return frequency > 4900 && frequency < 5900;
    }

    @Override
    public String bssid() {
        return bssid;
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public String ip() {
        return ip;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public String description() {
        // Connected takes priority over saved, and saved over security. A WPA2 network that is
        // neither connected nor saved gives 通过 WPA2 进行保护.
        return connected ? "已连接" : saved ? "已保存" : isEncrypt() ? "通过 " + encryption() + " 进行保护" : "开放网络";
    }

    @Override
    public String description2() {
        return description() + (is5Ghz() ? " 5G" : "");
    }

    @Override
    public String encryption() {
        // Order matters because every WPA2 or WPA3 string also contains WPA. Text that holds both
        // WPA2 and SAE is reported as WPA3.
        if (capabilities.contains("WPA3") || capabilities.contains("SAE")) return "WPA3";
        if (capabilities.contains("WPA2")) return "WPA2";
        if (capabilities.contains("WPA")) return "WPA";
        if (capabilities.contains("WEP")) return "WEP";
        return "OPEN";
    }

    @Override
    @Deprecated
    public IWifi merge(IWifi wifi) {
        // When the signal levels are equal, the current entry is kept.
        return wifi.level() > level ? wifi : this;
    }

    @Override
    public boolean isSaved() {
        return saved;
    }

    @Override
    public String toString() {
        return "Wifi{name='" + name + "', bssid='" + bssid + "', level=" + level + ", encryption=" + encryption() + "}";
    }
}
