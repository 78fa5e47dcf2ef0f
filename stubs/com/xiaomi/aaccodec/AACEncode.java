/*
 * Stand-in for the native AAC encoder of com.xiaomi.aaccodec. This plain stand-in frames each
 * PCM block in an ADTS header (AAC-LC, the block's rate and channels) around the PCM bytes
 * themselves, so a recording gets one audio frame per block in the order they came.
 */
package com.xiaomi.aaccodec;

public class AACEncode {
    private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000,
            22050, 16000, 12000, 11025, 8000, 7350};
    private int sampleRate;
    private int channels;

    /**
     * bits is ignored here: encode copies the PCM bytes into each frame as given, whatever their
     * sample width.
     */
    public void initial(int sampleRate, int channels, int bits) {
        this.sampleRate = sampleRate;
        this.channels = Math.max(1, channels);
    }

    public byte[] encode(byte[] pcm, int offset, int length) {
        int freqIndex = 8;
        for (int i = 0; i < SAMPLE_RATES.length; i++) {
            if (SAMPLE_RATES[i] == sampleRate) {
                freqIndex = i;
            }
        }
        int packet = length + 7;
        byte[] out = new byte[packet];
        out[0] = (byte) 0xFF;
        out[1] = (byte) 0xF1;
        out[2] = (byte) ((1 << 6) + (freqIndex << 2) + (channels >> 2));
        out[3] = (byte) (((channels & 3) << 6) + (packet >> 11));
        out[4] = (byte) ((packet & 0x7FF) >> 3);
        out[5] = (byte) (((packet & 7) << 5) + 0x1F);
        out[6] = (byte) 0xFC;
        System.arraycopy(pcm, offset, out, 7, length);
        return out;
    }

    public void release() {
    }
}
