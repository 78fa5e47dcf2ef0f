// Stand-in for the Alibaba link SDK's mobile channel (the device cloud's MQTT link): its states.
package com.aliyun.alink.linksdk.channel.mobile.api;

public enum MobileConnectState {
    CONNECTING, CONNECTED, DISCONNECTED, CONNECTFAIL
}
