/*
 * Stand-in for the Link Visual media SDK (com.aliyun.iotx.linkvisual.media): the two ends of a
 * talk that the real SDK reaches through the microphone and the device cloud. The run or test
 * sets a handler that hands over the microphone's PCM chunks for a device and receives what the
 * intercom sends to it. With no handler, or no microphone chunks, the talk fails.
 */
package com.aliyun.iotx.linkvisual.media.liveintercom;

import com.aliyun.iotx.linkvisual.media.audio.AudioParams;

import java.util.List;

public final class LVTalkChannel {
    public interface Handler {
        /** The microphone's 16-bit PCM chunks for this talk. */
        List<byte[]> capture(String iotId, AudioParams params);

        /** One chunk of PCM the intercom sends to the device. */
        void send(String iotId, byte[] pcm, AudioParams params);
    }

    private static volatile Handler handler;

    private LVTalkChannel() {
    }

    public static void setHandler(Handler h) {
        handler = h;
    }

    static Handler get() {
        return handler;
    }
}
