/*
 * Pairs received bytes with the Device they came from, as handed to DataListener callbacks.
 */
package com.veldevan.link.lancomm.data;

/**
 * 通讯数据
 *
 */
public class CommData {
    private byte[] data;//内容
    private Device device;//消息来源设备

    public byte[] getData() {
        return data;
    }

    public Device getDevice() {
        return device;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setDevice(Device device) {
        this.device = device;
    }
}
