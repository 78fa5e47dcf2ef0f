/*
 * Maps each device SDK kind to a fixed string tag and back: value() returns an instance's tag, and
 * the static value(String) compares the input with each tag in declaration order, returning the
 * first match and falling back to TYPE_MY when none matches.
 */
package com.veldevan.common.model.enums;

/**
 * 设备SDK 类型
 */
public enum SDKType {
    TYPE_MY("imi"),
    TYPE_MJ("xiaomi_mj"),
    TYPE_MI("xiaomi"),
    TYPE_AL_LIVING("ali_living"),
    TYPE_AL_LIVING_MJ("ali_living_mj"),
    TYPE_AL("alipay"),
    TYPE_TB("taobao"),
    TYPE_PLUG("mj_plugin"),
    TYPE_WECHAT("wechat");

    private final String value;

    SDKType(String value) {
        this.value = value;
    }

    public static SDKType value(String value) {
        // Default for a null or unknown tag, so the lookup never returns null; for example "foo"
        // yields TYPE_MY.
        SDKType result = TYPE_MY;

        if (TYPE_MY.value().equals(value)) {
            result = TYPE_MY;
        } else if (TYPE_MJ.value().equals(value)) {
            result = TYPE_MJ;
        } else if (TYPE_MI.value().equals(value)) {
            result = TYPE_MI;
        } else if (TYPE_AL_LIVING.value().equals(value)) {
            result = TYPE_AL_LIVING;
        } else if (TYPE_AL_LIVING_MJ.value().equals(value)) {
            result = TYPE_AL_LIVING_MJ;
        } else if (TYPE_AL.value().equals(value)) {
            result = TYPE_AL;
        } else if (TYPE_TB.value().equals(value)) {
            result = TYPE_TB;
        } else if (TYPE_PLUG.value().equals(value)) {
            result = TYPE_PLUG;
        } else if (TYPE_WECHAT.value().equals(value)) {
            result = TYPE_WECHAT;
        }
        return result;
    }

    public String value() {
        return this.value;
    }
}
