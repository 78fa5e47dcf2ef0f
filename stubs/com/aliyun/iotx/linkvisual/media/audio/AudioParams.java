/*
 * Stand-in for the Link Visual media SDK (com.aliyun.iotx.linkvisual.media): the talk audio
 * formats.
 */
package com.aliyun.iotx.linkvisual.media.audio;

public class AudioParams {
    public static final int AUDIO_FORMAT_G711A = 1;
    public static final int AUDIO_FORMAT_AAC_LC = 2;

    public static final AudioParams AUDIOPARAM_MONO_8K_G711A = new AudioParams(8000, 1, 16, AUDIO_FORMAT_G711A);
    public static final AudioParams AUDIOPARAM_MONO_16K_G711A = new AudioParams(16000, 1, 16, AUDIO_FORMAT_G711A);
    public static final AudioParams AUDIOPARAM_MONO_8K_AAC_LC = new AudioParams(8000, 1, 16, AUDIO_FORMAT_AAC_LC);
    public static final AudioParams AUDIOPARAM_MONO_16K_AAC_LC = new AudioParams(16000, 1, 16, AUDIO_FORMAT_AAC_LC);

    public final int mSampleRate;
    public final int mChannelCount;
    public final int mBitsPerSample;
    public final int mFormat;

    public AudioParams(int sampleRate, int channelCount, int bitsPerSample, int format) {
        mSampleRate = sampleRate;
        mChannelCount = channelCount;
        mBitsPerSample = bitsPerSample;
        mFormat = format;
    }

    @Override
    public String toString() {
        return "AudioParams{sampleRate=" + mSampleRate + ", channels=" + mChannelCount
                + ", bits=" + mBitsPerSample + ", format=" + (mFormat == AUDIO_FORMAT_G711A ? "G711A" : "AAC_LC") + '}';
    }
}
