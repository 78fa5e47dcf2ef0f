/*
 * Builds a sine tone as 16-bit little-endian PCM and feeds it through SoundTouchHelper in 640-byte
 * frames, collecting everything the buffer releases. The pitch of the result is then measured by
 * counting zero crossings. tearDown resets the shared singleton after each test.
 */
package com.fenrotor.soundtouch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xiaomi.audioprocess.ByteDataBuffer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The talk's voice change: with the switch on, SoundTouchHelper pitch-shifts the recorded PCM
 * (an octave up doubles a tone's frequency); with it off the bytes pass unchanged.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundTouchHelperTest {
    private static final int RATE = 8000;

    @After
    public void tearDown() {
        // The helper is a singleton, so the switch and the pitch are restored for later tests.
        SoundTouchHelper.getInstance().setChangeSwitch(false);
        SoundTouchHelper.getInstance().setPitchSemiTones(0);
    }

    private static byte[] tone(double hz, int samples) {
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            // An amplitude of 8000 stays well under the 32767 limit of a short.
            short s = (short) (8000 * Math.sin(2 * Math.PI * hz * i / RATE));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }

    private static double frequency(byte[] pcm, int from) {
        int crossings = 0;
        short last = 0;
        int samples = pcm.length / 2;
        for (int i = from; i < samples; i++) {
            // The mask stops the low byte's sign from spreading, while the shifted high byte keeps
            // the sign.
            short s = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            // Counts one rising crossing per cycle.
            if (i > from && last < 0 && s >= 0) {
                crossings++;
            }
            last = s;
        }
        // Gives crossings per second; for example, 600 crossings over 8000 samples (one second)
        // gives 600 Hz.
        return crossings * (double) RATE / (samples - from);
    }

    private static byte[] drain(SoundTouchHelper helper, byte[] input) {
        ByteDataBuffer buffer = new ByteDataBuffer();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // 640 bytes is 320 samples, or 40 ms at RATE.
        byte[] chunk = new byte[640];
        for (int off = 0; off < input.length; off += 640) {
            // copyOfRange pads with zeros past the end, but both tests use lengths that are
            // multiples of 640: 16000 and 2560 bytes.
            byte[] part = java.util.Arrays.copyOfRange(input, off, off + 640);
            helper.engineSoundTouch(buffer, new SoundTouchHelper.AudioFrame(part, part.length));
            // The whole chunk is always written, so output grows only in 640-byte steps.
            while (buffer.take(chunk)) {
                out.write(chunk, 0, chunk.length);
            }
        }
        return out.toByteArray();
    }

    @Test
    public void octaveUpDoublesTheTone() {
        SoundTouchHelper helper = SoundTouchHelper.getInstance();
        helper.init(1, RATE);
        helper.setChangeSwitch(true);
        helper.setPitchSemiTones(12);
        byte[] out = drain(helper, tone(300, RATE));
        // The output must be exactly as long as the input, 8000 samples.
        assertEquals(RATE * 2, out.length);
        // Skips the first tenth of a second of output.
        double hz = frequency(out, RATE / 10);
        // 300 Hz raised twelve semitones is 600 Hz, and 10% either side is accepted.
        assertTrue("shifted tone at " + hz + " Hz", hz > 540 && hz < 660);
    }

    @Test
    public void switchOffPassesTheVoiceUnchanged() {
        SoundTouchHelper helper = SoundTouchHelper.getInstance();
        helper.init(1, RATE);
        helper.setChangeSwitch(false);
        // A non-zero shift is set to show that the switch alone decides whether the voice changes.
        helper.setPitchSemiTones(-5);
        byte[] in = tone(300, 1280);
        assertArrayEquals(in, drain(helper, in));
    }
}
