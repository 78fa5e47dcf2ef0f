/*
 * Defines a small fixed set of immutable talk-audio formats: the private constructor means the
 * four constants are the only instances code builds, and readResolve maps a deserialized copy back
 * onto its matching constant so identity comparisons still hold after a round trip.
 */
package com.veldevan.audio;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Talk audio format handed to the players: sample rate, channel count and codec. The shared
 * instances are compared by identity, so reading one back from a Bundle gives the same instance.
 */
public class AudioParams implements Serializable {
    public static final int CODEC_G711A = 1027;
    public static final int CODEC_AAC_LC = 1030;

    public final static AudioParams AUDIO_PARAM_MONO_8K_G711A = new AudioParams(8000, 1, CODEC_G711A);
    public final static AudioParams AUDIO_PARAM_MONO_16K_G711A = new AudioParams(16000, 1, CODEC_G711A);
    public final static AudioParams AUDIO_PARAM_MONO_8K_AAC_LC = new AudioParams(8000, 1, CODEC_AAC_LC);
    public final static AudioParams AUDIO_PARAM_MONO_16K_AAC_LC = new AudioParams(16000, 1, CODEC_AAC_LC);

    private final int sampleRate;
    private final int channelCount;
    private final int codec;

    /**
     * Private so that outside code can only use the constants; deserialization is the one other
     * way an instance appears.
     */
    private AudioParams(int sampleRate, int channelCount, int codec) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.codec = codec;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public int getCodec() {
        return codec;
    }

    /**
     * Java serialization calls this after reading a copy. It compares all three fields against
     * each constant and returns the first match, so (16000, 1, CODEC_AAC_LC) becomes
     * AUDIO_PARAM_MONO_16K_AAC_LC. A combination that matches none keeps the freshly read copy,
     * which is then identical to no constant.
     */
    private Object readResolve() throws ObjectStreamException {
        AudioParams[] all = {AUDIO_PARAM_MONO_8K_G711A, AUDIO_PARAM_MONO_16K_G711A,
                AUDIO_PARAM_MONO_8K_AAC_LC, AUDIO_PARAM_MONO_16K_AAC_LC};
        for (AudioParams params : all) {
            if (params.sampleRate == sampleRate && params.channelCount == channelCount && params.codec == codec) {
                return params;
            }
        }
        return this;
    }

    @Override
    public String toString() {
        return "AudioParams{sampleRate=" + sampleRate + ", channelCount=" + channelCount + ", codec=" + codec + '}';
    }
}
