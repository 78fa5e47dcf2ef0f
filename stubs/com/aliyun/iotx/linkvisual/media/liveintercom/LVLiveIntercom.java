/*
 * Stand-in for the Link Visual media SDK (com.aliyun.iotx.linkvisual.media): the talk (intercom).
 * start() takes the microphone chunks from LVTalkChannel on a thread of its own, at the pace a
 * microphone records them (a chunk's length of audio apart), passes each one
 * through the app's voice change listener when one is set, scales it by the gain level and sends
 * it to the device unless the listener held it back; muting stops the device's audio, not the
 * talk.
 */
package com.aliyun.iotx.linkvisual.media.liveintercom;

import android.content.Context;

import com.aliyun.iotx.linkvisual.media.audio.AudioParams;
import com.aliyun.iotx.linkvisual.media.liveintercom.bean.LVLiveIntercomError;
import com.aliyun.iotx.linkvisual.media.liveintercom.bean.LVLiveIntercomMode;
import com.aliyun.iotx.linkvisual.media.liveintercom.listener.ILVLiveIntercomListener;
import com.aliyun.iotx.linkvisual.media.liveintercom.listener.ILVLiveIntercomVoiceChangeListener;

import java.util.List;

public class LVLiveIntercom {
    private final Context context;
    private final AudioParams params;
    private volatile ILVLiveIntercomListener listener;
    private volatile ILVLiveIntercomVoiceChangeListener voiceChangeListener;
    private volatile boolean mute;
    private volatile int gainLevel = 1;
    private LVLiveIntercomMode mode = LVLiveIntercomMode.DoubleTalkWithLive;
    private Thread talkThread;

    public LVLiveIntercom(Context context, AudioParams params) {
        this.context = context;
        this.params = params;
    }

    public void mute(boolean mute) {
        this.mute = mute;
    }

    public boolean isMute() {
        return mute;
    }

    /**
     * This stub only stores the mode, and the talk runs the same way in every mode, unlike the
     * real intercom.
     */
    public void setLiveIntercomMode(LVLiveIntercomMode mode) {
        this.mode = mode;
    }

    public LVLiveIntercomMode getLiveIntercomMode() {
        return mode;
    }

    public boolean setUseExternalVoiceChange(boolean use, ILVLiveIntercomVoiceChangeListener listener) {
        this.voiceChangeListener = use ? listener : null;
        return true;
    }

    public void setLiveIntercomListener(ILVLiveIntercomListener listener) {
        this.listener = listener;
    }

    /**
     * 1 leaves the samples as recorded; each step above adds the recorded level once more.
     */
    public void setGainLevel(int level) {
        this.gainLevel = Math.max(1, level);
    }

    public synchronized void start(String iotId) {
        stop();
        LVTalkChannel.Handler channel = LVTalkChannel.get();
        List<byte[]> chunks = channel == null ? null : channel.capture(iotId, params);
        if (chunks == null) {
            ILVLiveIntercomListener l = listener;
            if (l != null) {
                l.onError(new LVLiveIntercomError(LVLiveIntercomError.CHANNEL_NOT_FOUND, "talk channel not found: " + iotId));
            }
            return;
        }
        talkThread = new Thread(() -> talk(iotId, channel, chunks), "LVLiveIntercom-" + iotId);
        talkThread.setDaemon(true);
        talkThread.start();
    }

    private void talk(String iotId, LVTalkChannel.Handler channel, List<byte[]> chunks) {
        ILVLiveIntercomListener l = listener;
        if (l != null) {
            l.onTalkReady();
            l.onRecorderStart();
        }
        for (byte[] chunk : chunks) {
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            byte[] data = chunk.clone();
            ILVLiveIntercomVoiceChangeListener change = voiceChangeListener;
            if (change != null && !change.onAudioData(data, data.length)) {
                continue;
            }
            int peak = applyGain(data);
            if (l != null) {
                l.onRecorderVolume(peak * 100 / Short.MAX_VALUE);
            }
            channel.send(iotId, data, params);
            long chunkMs = chunk.length * 1000L / (2L * params.mChannelCount * params.mSampleRate);
            try {
                Thread.sleep(chunkMs);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private int applyGain(byte[] data) {
        int peak = 0;
        for (int i = 0; i + 1 < data.length; i += 2) {
            int sample = (short) ((data[i] & 0xff) | (data[i + 1] << 8)) * gainLevel;
            sample = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample));
            data[i] = (byte) sample;
            data[i + 1] = (byte) (sample >> 8);
            peak = Math.max(peak, Math.abs(sample));
        }
        return Math.min(peak, Short.MAX_VALUE);
    }

    public synchronized void stop() {
        if (talkThread != null) {
            talkThread.interrupt();
            try {
                talkThread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            talkThread = null;
            ILVLiveIntercomListener l = listener;
            if (l != null) {
                l.onRecorderEnd();
            }
        }
    }

    public void release() {
        stop();
        listener = null;
        voiceChangeListener = null;
    }
}
