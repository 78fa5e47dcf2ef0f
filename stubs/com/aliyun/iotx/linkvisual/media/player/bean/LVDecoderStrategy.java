/*
 * Stand-in for the Link Visual media SDK (com.aliyun.iotx.linkvisual.media): decoder choice.
 */
package com.aliyun.iotx.linkvisual.media.player.bean;

public enum LVDecoderStrategy {
    LV_DECODER_STRATEGY_HARDWARE_FIRST,
    LV_DECODER_STRATEGY_SOFTWARE_ONLY
}
