/*
 * Holds the fields that fastjson maps from a bind acknowledgement's JSON: device identity,
 * firmware and protocol versions, and a nested bind result.
 */
package com.veldevan.iot.binding.response;

import com.alibaba.fastjson.annotation.JSONField;

public class DeviceBindInfo {
    // 设备版本
    @JSONField(name = "fwVersion")
    public String fwVersion;

    @JSONField(name = "mac")
    public String mac;

    @JSONField(name = "deviceName")
    public String deviceName;

    @JSONField(name = "productKey")
    public String productKey;

    @JSONField(name = "token")
    public String token;

    // 设备的协议版本号
    @JSONField(name = "protocolVersion")
    public String protocolVersion;

    @JSONField(name = "bindResultInfo")
    public BindResultInfo bindResultInfo;

    /**
     * isLocal and isBind are read as integers, so a missing key leaves them at 0.
     */
    public static class BindResultInfo {
        @JSONField(name = "isLocal")
        public int isLocal;
        @JSONField(name = "isBind")
        public int isBind;
    }
}
