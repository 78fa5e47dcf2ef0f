/*
 * Address of a peer device, with the ip and an optional port both kept as strings.
 */
package com.veldevan.link.lancomm.data;

/**
 * 设备
 *
 */
public class Device {
    private String ip;//ip地址
    private String port;//端口号
    public Device(String ip){
        this.ip=ip;
    }
    public Device(String ip,String port){
        this.ip=ip;
        this.port=port;
    }
    public String getIp() {
        return ip;
    }

    /**
     * A port that was never set, or was set to null, reads as an empty string instead of null.
     */
    public String getPort() {
        return port==null?"":port;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(String port) {
        this.port = port;
    }

    @Override
    public String toString() {
        return "Device{" +
                "ip='" + ip + '\'' +
                '}';
    }
}
