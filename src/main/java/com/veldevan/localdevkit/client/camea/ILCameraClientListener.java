/*
 * Callback set for a camera client: on top of the base client events, it receives message data,
 * audio data, video frames, and notices that the audio and video channels started or stopped.
 */
package com.veldevan.localdevkit.client.camea;

import com.veldevan.localdevkit.client.ILClientListener;
import com.veldevan.localdevkit.client.camea.bean.ILAVFrame;

public interface ILCameraClientListener extends ILClientListener {

    void onReceivedMessageData(int reqId, byte[] data);

    void onReceivedAudioData(byte[] data, long timeStamp, int codecType);

    void onReceivedVideoData(ILAVFrame frame);

    void onAudioStartedChannel();

    void onVideoStartedChannel();

    void onVideoStopChannel();

    void onAudioStopChannel();
}
