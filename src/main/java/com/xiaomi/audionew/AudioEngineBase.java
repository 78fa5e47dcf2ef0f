package com.xiaomi.audionew;

import android.content.Context;

public class AudioEngineBase {
    protected Context context;
    /**
     * Positive clip level; samples above it are clamped and counted toward lowering the gain.
     */
    protected short maxSample = (short) 32256;
    protected short minSample = (short) -30464;
    public static final float MULTIPLE_DEFAULT_VALUE = 5f;
    protected float multiple = MULTIPLE_DEFAULT_VALUE;
    protected int clipCount = 0;//限幅计数

    /**
     * Reads two bytes as one signed 16-bit sample, low byte first; only the low byte is masked so
     * the high byte keeps the sign.
     */
    private short readLittleEndianShort(byte[] buffer, int offset) {
        int v = buffer[offset] & 0xFF;
        v |= buffer[offset + 1] << 8;
        return (short) v;
    }
    public void amplifyPCMData(byte[] src, byte[] dst, int sampleRate, float multiple) {
        if (src == null || dst == null || 16000 != sampleRate) {
            return;
        }
        // Expects an even src length and dst at least as long as src, otherwise the second byte
        // index goes past the end.
        for (int i = 0; i < src.length; i += 2) {
            short v = readLittleEndianShort(src, i);
            // The product is saturated to the 16-bit range before the cast back to short, so
            // loud input such as 10000 * 5 = 50000 stays positive and reaches the clamp below.
            v = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v * multiple));
            // Only the positive side adds to clipCount; clamping at minSample does not.
            if (v < minSample) {
                v = minSample;
            } else if (v > maxSample) {
                v = maxSample;
                clipCount++;
            }
            dst[i] = (byte) (v & 0xFF);
            dst[i + 1] = (byte) ((v >> 8) & 0xFF);
        }
        // Two or more clipped samples in one buffer lower the stored gain by one step, e.g. 5 to
        // 4, never below 1; the multiple argument itself is not changed.
        if (clipCount >= 2) {
            // too many clipped samples: lower the stored gain
            if (this.multiple > 1) {
                this.multiple = this.multiple - 1;
            }
        }
        // The count is reset per call, so clipping is judged buffer by buffer.
        clipCount = 0;
    }
}
