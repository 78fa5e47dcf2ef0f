/*
 * Stand-in for the Link Visual media SDK (com.aliyun.iotx.linkvisual.media): play statistics.
 */
package com.aliyun.iotx.linkvisual.media.player.bean;

public class LVPlayInfo {
    /**
     * bits per second over the last second of frames
     */
    public int bitRate;
}
