/*
 * Stand-in for the Link Visual media SDK (com.aliyun.iotx.linkvisual.media): talk modes.
 */
package com.aliyun.iotx.linkvisual.media.liveintercom.bean;

public enum LVLiveIntercomMode {
    SingleTalk,
    DoubleTalk,
    DoubleTalkWithLive
}
