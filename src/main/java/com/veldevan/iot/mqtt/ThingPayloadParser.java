/*
 * Parses MQTT payload strings into model objects with fastjson, with one method per exact topic;
 * each returns null when the topic does not match, so a caller can offer every message to both.
 */
package com.veldevan.iot.mqtt;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.veldevan.iot.model.ThingProperties;
import com.veldevan.iot.model.ThingStatus;

/**
 * Mqtt数据解析
 */

public class ThingPayloadParser {

    public static ThingProperties parseProperties(String topic, String payloadValue) {
        // TextUtils.equals accepts null, so a null topic also yields null.
        if (!TextUtils.equals(topic, "/thing/properties")) return null;
        return JSON.parseObject(payloadValue, ThingProperties.class);
    }

    public static ThingStatus parseStatus(String topic, String payloadValue) {
        if (!TextUtils.equals(topic, "/thing/status")) return null;
        return JSON.parseObject(payloadValue, ThingStatus.class);
    }

}
