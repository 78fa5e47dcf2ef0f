/*
 * Immutable record of a connected network that WifiUtil passes to onConnect.
 */
package com.veldevan.link.telvelia.wifimanager.connect;

/**
 * 当前连接的wifi
 */
public class WifiInfo {
    private final String name;
    private final String bssid;
    private final int ip;

    public WifiInfo(String name, String bssid, int ip) {
        this.name = name;
        this.bssid = bssid;
        this.ip = ip;
    }

    public String getName() {
        return name;
    }

    public String getBssid() {
        return bssid;
    }

    /**
     * The int holds the address low byte first, so 0x0101A8C0 reads as 192.168.1.1. Masking each
     * shifted value with 0xFF keeps the sign bits of the arithmetic shift out of the result.
     */
    public String getIp() {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    @Override
    public String toString() {
        return "WifiInfo{name='" + name + "', bssid='" + bssid + "', ip=" + getIp() + "}";
    }
}
