/*
 * All state is per instance and guarded by the synchronized methods: the per-channel delay lines,
 * the shared sweep phase and frame position, the output buffer and a carried odd byte. setChannels
 * and setSampleRate rebuild it all through reset, dropping delay history and unread output, while
 * setPitchSemiTones changes only the ratio and lets the sweep continue. putSamples feeds each
 * sample to processFrameSample, which appends its result to the buffer that receiveSamples drains.
 */
package com.fenrotor.soundtouch;

import java.io.ByteArrayOutputStream;

/**
 * Pitch shifter for 16-bit little-endian PCM that keeps the duration: each channel runs through a
 * delay line read by two taps whose delay sweeps at the pitch ratio, crossfaded with a sine-squared
 * window so the jump of one tap is hidden by the other. Samples go in with putSamples and the
 * shifted samples, as many as went in, come out of receiveSamples.
 */
public class SoundTouch {
    /**
     * Shared instance made on first use with double-checked locking; volatile makes the fully
     * built object visible to other threads, while the public constructor still allows separate
     * instances.
     */
    private static volatile SoundTouch instance;
    /** Length of the sweeping window in ms. */
    private static final int WINDOW_MS = 30;

    private int channels = 1;
    private int sampleRate = 8000;
    private double ratio = 1.0;
    private int window;
    private float[][] history;
    private int writePos;
    private double phase;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private byte pendingByte;
    private boolean hasPendingByte;

    public static SoundTouch getInstance() {
        if (instance == null) {
            synchronized (SoundTouch.class) {
                if (instance == null) {
                    instance = new SoundTouch();
                }
            }
        }
        return instance;
    }

    public SoundTouch() {
        reset();
    }

    public synchronized void setChannels(int channels) {
        this.channels = Math.max(1, channels);
        reset();
    }

    public synchronized void setSampleRate(int sampleRate) {
        this.sampleRate = Math.max(1, sampleRate);
        reset();
    }

    /**
     * Shifts by whole semitones: +12 is an octave up, -12 an octave down, 0 leaves the pitch.
     */
    public synchronized void setPitchSemiTones(int semis) {
        ratio = Math.pow(2.0, semis / 12.0);
    }

    private void reset() {
        // 30 ms of frames, at least 16: 8000 Hz gives 240, 44100 Hz gives 1323.
        window = Math.max(16, sampleRate * WINDOW_MS / 1000);
        // The delay stays below window, so twice that plus slack keeps every read, including the
        // interpolation's next sample, inside history that is not yet overwritten.
        history = new float[channels][window * 2 + 4];
        writePos = 0;
        channelIndex = 0;
        phase = 0;
        output.reset();
        hasPendingByte = false;
    }

    /**
     * @param data  16-bit little-endian PCM, channels interleaved
     * @param bytes how many bytes of data to take
     */
    public synchronized void putSamples(byte[] data, int bytes) {
        int start = 0;
        int end = Math.min(bytes, data.length);
        if (hasPendingByte && end > 0) {
            processFrameSample(pendingByte, data[0]);
            hasPendingByte = false;
            start = 1;
        }
        int i = start;
        for (; i + 1 < end; i += 2) {
            processFrameSample(data[i], data[i + 1]);
        }
        // With 5 bytes, bytes 0 to 3 make two samples and byte 4 is kept as the low byte of a
        // sample completed by the next call's first byte.
        if (i < end) {
            pendingByte = data[i];
            hasPendingByte = true;
        }
    }

    /**
     * The channel of the next sample; kept across calls so interleaving stays aligned when a frame
     * is split between calls.
     */
    private int channelIndex;

    private void processFrameSample(byte lo, byte hi) {
        float in = (short) ((lo & 0xff) | (hi << 8));
        int c = channelIndex;
        float[] line = history[c];
        int size = line.length;
        line[writePos % size] = in;
        float out;
        if (ratio == 1.0) {
            out = in;
        } else {
            double d1 = phase;
            double d2 = (phase + window / 2.0) % window;
            // The taps sit half a window apart, so g2 is the cosine squared of g1's angle and the
            // gains always sum to 1; each tap's gain is 0 where its delay wraps. With window 240
            // and phase 60, d2 is 180 and both gains are 0.5.
            float g1 = (float) Math.pow(Math.sin(Math.PI * d1 / window), 2);
            float g2 = (float) Math.pow(Math.sin(Math.PI * d2 / window), 2);
            out = tap(line, d1) * g1 + tap(line, d2) * g2;
        }
        int sample = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(out)));
        output.write(sample & 0xff);
        output.write((sample >> 8) & 0xff);
        channelIndex++;
        if (channelIndex >= channels) {
            channelIndex = 0;
            writePos++;
            // The delay shrinks when the pitch goes up (the taps read faster than writing) and
            // grows when it goes down.
            phase += 1.0 - ratio;
            while (phase < 0) {
                phase += window;
            }
            while (phase >= window) {
                phase -= window;
            }
        }
    }

    /**
     * Linear interpolation at a fractional delay, with floorMod wrapping positions that fall
     * before the start; delay 2.25 at writePos 10 reads position 7.75, three quarters of the way
     * from sample 7 to sample 8.
     */
    private float tap(float[] line, double delay) {
        int size = line.length;
        double pos = writePos - delay;
        int i0 = (int) Math.floor(pos);
        double frac = pos - i0;
        float a = line[Math.floorMod(i0, size)];
        float b = line[Math.floorMod(i0 + 1, size)];
        return (float) (a + (b - a) * frac);
    }

    /**
     * Moves up to maxBytes of shifted PCM into out.
     *
     * @return how many bytes were written, 0 when nothing is waiting
     */
    public synchronized int receiveSamples(byte[] out, int maxBytes) {
        byte[] all = output.toByteArray();
        int count = Math.min(Math.min(maxBytes, out.length), all.length);
        // Rounded down to whole 16-bit samples so a sample is never split between calls; maxBytes
        // 7 with 10 bytes waiting copies 6 and keeps 4.
        count -= count % 2;
        if (count <= 0) {
            return 0;
        }
        System.arraycopy(all, 0, out, 0, count);
        output.reset();
        output.write(all, count, all.length - count);
        return count;
    }
}
