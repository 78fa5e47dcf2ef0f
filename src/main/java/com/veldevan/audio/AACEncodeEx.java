/*
 * Encodes PCM blocks to AAC-LC. initial replaces any previous codec and records the sample rate
 * and channel count that later timestamps and ADTS headers use. Each encode call queues one block,
 * then drains every output buffer ready at that moment. It skips the codec-config buffer and
 * prefixes each AAC frame with a 7-byte ADTS header from adtsHeader. Output lags input, so early
 * calls may return null and one call may return several frames.
 */
package com.veldevan.audio;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * AAC-LC encoder over the platform's MediaCodec: 16-bit PCM in, ADTS framed AAC out.
 */
public class AACEncodeEx {
    private static final String TAG = "AACEncodeEx";
    private static final long TIMEOUT_US = 10000;
    private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000,
            22050, 16000, 12000, 11025, 8000, 7350};

    private MediaCodec codec;
    private int sampleRate;
    private int channelCount;
    private long presentationUs;

    /**
     * @return true when the encoder is ready
     */
    public boolean initial(int sampleRate, int channelCount, int bitRate) {
        // Releasing first lets initial be called again to change the settings.
        release();
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        presentationUs = 0;
        try {
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channelCount);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            // Requests input buffers sized for PCM blocks of up to 16 KiB.
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16 * 1024);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "initial failed " + e);
            // Releasing after a failed configure or start leaves codec null, so encode returns
            // null until initial succeeds.
            release();
            return false;
        }
    }

    /**
     * Encodes one block of PCM.
     *
     * @return the ADTS frames the encoder gave back for it, or null when it gave none yet
     */
    public byte[] encode(byte[] pcm, int offset, int length) {
        if (codec == null) {
            return null;
        }
        try {
            int inIndex = codec.dequeueInputBuffer(TIMEOUT_US);
            // If no input buffer is free within the timeout, the block is not queued, though ready
            // output is still collected.
            if (inIndex >= 0) {
                ByteBuffer in = codec.getInputBuffer(inIndex);
                in.clear();
                in.put(pcm, offset, length);
                codec.queueInputBuffer(inIndex, 0, length, presentationUs, 0);
                // Advances by the block's duration, bytes / (2 bytes × channels × rate); 2048
                // bytes of 16000 Hz mono adds 64,000 µs.
                presentationUs += length * 1000000L / (2L * channelCount * sampleRate);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int outIndex;
            // A timeout of 0 collects only output that is already available, without waiting.
            while ((outIndex = codec.dequeueOutputBuffer(info, 0)) >= 0) {
                // The codec-config buffer carries setup data, not audio, and gets no ADTS header.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                    ByteBuffer buffer = codec.getOutputBuffer(outIndex);
                    byte[] frame = new byte[info.size];
                    buffer.position(info.offset);
                    buffer.get(frame, 0, info.size);
                    // The ADTS frame length counts the 7 header bytes too.
                    out.write(adtsHeader(frame.length + 7));
                    out.write(frame);
                }
                codec.releaseOutputBuffer(outIndex, false);
            }
            // Null rather than an empty array when nothing was ready.
            return out.size() == 0 ? null : out.toByteArray();
        } catch (Exception e) {
            Log.e(TAG, "encode failed " + e);
            return null;
        }
    }

    private byte[] adtsHeader(int packetLength) {
        // Rates not in the table fall back to index 4, 44100 Hz.
        int freqIndex = 4;
        for (int i = 0; i < SAMPLE_RATES.length; i++) {
            if (SAMPLE_RATES[i] == sampleRate) {
                freqIndex = i;
                break;
            }
        }
        int profile = 2; // AAC LC
        byte[] header = new byte[7];
        header[0] = (byte) 0xFF;
        // 0xF1 ends the syncword and marks MPEG-4 with no CRC, matching the 7-byte header.
        header[1] = (byte) 0xF1;
        // profile − 1 goes in the top two bits, then the 4-bit rate index, then the high bit of
        // the 3-bit channel configuration.
        header[2] = (byte) (((profile - 1) << 6) + (freqIndex << 2) + (channelCount >> 2));
        // The 13-bit frame length is split over bytes 3 to 5: its top 2 bits here, 8 middle bits
        // in byte 4, low 3 bits in byte 5. For 371 these bytes get 0, 46 and 0x60 + 0x1F = 0x7F.
        header[3] = (byte) (((channelCount & 3) << 6) + (packetLength >> 11));
        header[4] = (byte) ((packetLength & 0x7FF) >> 3);
        // 0x1F here and 0xFC in byte 6 set the buffer-fullness field to all ones and the
        // frame-count field to 0, one raw block per ADTS frame.
        header[5] = (byte) (((packetLength & 7) << 5) + 0x1F);
        header[6] = (byte) 0xFC;
        return header;
    }

    /**
     * Does nothing when there is no codec, so initial can always call it first.
     */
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
    }
}
