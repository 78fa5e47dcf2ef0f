/*
 * Stand-in for the Link Visual media SDK (com.aliyun.iotx.linkvisual.media): the app's chance to
 * change recorded PCM in place before it is sent; false holds the chunk back.
 */
package com.aliyun.iotx.linkvisual.media.liveintercom.listener;

public interface ILVLiveIntercomVoiceChangeListener {
    boolean onAudioData(byte[] data, int length);
}
