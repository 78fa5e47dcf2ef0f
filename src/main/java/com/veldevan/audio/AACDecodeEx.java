/*
 * Decodes one ADTS frame per decode call. The caller must call initial first. The codec itself is
 * created on the first valid frame by start, which reads the profile, sampling index and channels
 * from that header and builds the csd-0 config; later frames with other settings still go to the
 * same codec. Each call strips the ADTS header, queues the raw payload, then drains into out every
 * output buffer that becomes ready within the timeout. release stops the codec and clears
 * initialised, so initial must be called again before reuse.
 */
package com.veldevan.audio;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * AAC decoder over the platform's MediaCodec: ADTS framed AAC in, 16-bit PCM out. The decoder is
 * set up from the first ADTS header it sees (sample rate and channels).
 */
public class AACDecodeEx {
    private static final String TAG = "AACDecodeEx";
    /**
     * How long each dequeue waits: 10 ms, in microseconds.
     */
    private static final long TIMEOUT_US = 10000;
    /**
     * Sample rates by ADTS sampling frequency index, 0 through 12.
     */
    private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000,
            22050, 16000, 12000, 11025, 8000, 7350};

    private MediaCodec codec;
    private Context context;
    private boolean initialised;
    /**
     * Timestamp of the next queued frame, in microseconds.
     */
    private long presentationUs;

    public void initial() {
        initialised = true;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * @return how many PCM bytes were written to out, or -1 when the data could not be decoded
     */
    public int decode(byte[] data, int offset, int length, byte[] out, int outCapacity) {
        // Seven bytes is the shortest ADTS header.
        if (!initialised || length < 7) {
            return -1;
        }
        // Checks the 12-bit syncword: all of the first byte and the top four bits of the second
        // must be set.
        boolean adts = (data[offset] & 0xff) == 0xFF && (data[offset + 1] & 0xF0) == 0xF0;
        if (!adts) {
            return -1;
        }
        try {
            if (codec == null && !start(data, offset)) {
                return -1;
            }
            // Protection-absent bit: 1 means a 7-byte header, 0 means 2 more CRC bytes, 9 in all.
            int headerLength = (data[offset + 1] & 0x01) == 1 ? 7 : 9;
            int inIndex = codec.dequeueInputBuffer(TIMEOUT_US);
            // If no input buffer frees up within the timeout, the frame is not queued, but pending
            // output is still drained.
            if (inIndex >= 0) {
                ByteBuffer in = codec.getInputBuffer(inIndex);
                in.clear();
                in.put(data, offset + headerLength, length - headerLength);
                codec.queueInputBuffer(inIndex, 0, length - headerLength, presentationUs, 0);
                // Each queued frame advances the timestamp by 1024 × 1,000,000 / 16000 = 64,000
                // µs.
                presentationUs += 1024 * 1000000L / 16000;
            }
            int written = 0;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int outIndex;
            while ((outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US)) >= 0) {
                ByteBuffer buffer = codec.getOutputBuffer(outIndex);
                // Copies at most what is left of min(outCapacity, out.length); once out is full,
                // later buffers are released without being copied.
                int count = Math.min(info.size, Math.min(outCapacity, out.length) - written);
                if (count > 0) {
                    // The decoded bytes start at info.offset within the codec buffer.
                    buffer.position(info.offset);
                    buffer.get(out, written, count);
                    written += count;
                }
                codec.releaseOutputBuffer(outIndex, false);
            }
            // 0 means no output was ready within the timeout.
            return written;
        } catch (Exception e) {
            Log.e(TAG, "decode failed " + e);
            return -1;
        }
    }

    private boolean start(byte[] data, int offset) throws Exception {
        // ADTS stores the object type minus 1, so adding 1 gives the AudioSpecificConfig object
        // type, for example 2 for LC.
        int profile = ((data[offset + 2] & 0xC0) >> 6) + 1;
        int freqIndex = (data[offset + 2] & 0x3C) >> 2;
        // The channel configuration spans 1 bit of byte 2 and 2 bits of byte 3.
        int channels = ((data[offset + 2] & 0x01) << 2) | ((data[offset + 3] & 0xC0) >> 6);
        // Indexes 13 to 15 and channel configuration 0 can't be mapped to a format here, so no
        // codec is created and decode returns −1.
        if (freqIndex >= SAMPLE_RATES.length || channels == 0) {
            return false;
        }
        int sampleRate = SAMPLE_RATES[freqIndex];
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channels);
        // AudioSpecificConfig: object type, frequency index, channel configuration
        byte[] asc = new byte[2];
        // Example for LC at 16000 Hz (index 8), mono: asc[0] = (2<<3)|(8>>1) = 0x14 and asc[1] =
        // (0<<7)|(1<<3) = 0x08.
        asc[0] = (byte) ((profile << 3) | (freqIndex >> 1));
        asc[1] = (byte) (((freqIndex & 1) << 7) | (channels << 3));
        format.setByteBuffer("csd-0", ByteBuffer.wrap(asc));
        // Headers are stripped before queueing, so the codec is told its input is raw AAC.
        format.setInteger(MediaFormat.KEY_IS_ADTS, 0);
        codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        codec.configure(format, null, null, 0);
        codec.start();
        return true;
    }

    public void release() {
        if (codec != null) {
            try {
                codec.stop();
            } catch (Exception ignored) {
                // stopping a codec that failed to start
            }
            codec.release();
            codec = null;
        }
        initialised = false;
    }
}
