/*
 * Stand-in for the Link Visual media SDK (com.aliyun.iotx.linkvisual.media): external render callbacks.
 */
package com.aliyun.iotx.linkvisual.media.player.listener;

public interface ILVPlayerExternalRenderListener {
    boolean onAudioData(byte[] pcmBuffer, int bufferSize);

    void onAudioHeader(int bitDepth, int sampleRate, int channelCount);

    void onVideoFrameUpdate(int frameWidth, int frameHeight, long streamTimestamp);
}
