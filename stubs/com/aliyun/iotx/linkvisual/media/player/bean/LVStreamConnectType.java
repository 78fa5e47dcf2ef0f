/*
 * Stand-in for the Link Visual media SDK (com.aliyun.iotx.linkvisual.media): how the stream reached the app.
 */
package com.aliyun.iotx.linkvisual.media.player.bean;

public enum LVStreamConnectType {
    LV_STREAM_CONNECT_TYPE_UNKNOWN,
    LV_STREAM_CONNECT_TYPE_RELAY
}
