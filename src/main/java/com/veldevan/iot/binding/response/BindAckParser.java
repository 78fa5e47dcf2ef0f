/*
 * Unpacks a bind acknowledgement for the given device id with ILLocalAVAPIs and maps its JSON data
 * onto DeviceBindInfo.
 */
package com.veldevan.iot.binding.response;

import com.alibaba.fastjson.JSON;
import com.veldevan.localdevkit.client.ILLocalAVAPIs;

public class BindAckParser {

    public static DeviceBindInfo parseBindAck(byte[] data,int deviceId) {
        String jsonStr = ILLocalAVAPIs.parseAckPackDataJson(data,deviceId).getDataJson().toString();
        // 解析设备绑定的返回
        return JSON.parseObject(jsonStr, DeviceBindInfo.class);
    }
}
