/*
 * Stand-in for the native G.711 codec of com.xiaomi.aaccodec: ITU-T G.711 A-law between 16-bit
 * little-endian PCM and one byte per sample.
 */
package com.xiaomi.aaccodec;

public class G711 {
    private static final int[] SEG_END = {0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF, 0x1FFF, 0x3FFF, 0x7FFF};

    /**
     * @return one A-law byte for each 16-bit sample of pcm[offset, offset + length)
     */
    public static byte[] encode(byte[] pcm, int offset, int length) {
        byte[] out = new byte[length / 2];
        for (int i = 0; i < out.length; i++) {
            int lo = pcm[offset + 2 * i] & 0xff;
            int hi = pcm[offset + 2 * i + 1];
            out[i] = linearToAlaw((short) ((hi << 8) | lo));
        }
        return out;
    }

    /**
     * @return how many PCM bytes were written to out (two per A-law byte, as many as fit)
     */
    public static int decode(byte[] alaw, int offset, int length, byte[] out) {
        int count = Math.min(length, out.length / 2);
        for (int i = 0; i < count; i++) {
            short sample = alawToLinear(alaw[offset + i]);
            out[2 * i] = (byte) sample;
            out[2 * i + 1] = (byte) (sample >> 8);
        }
        return count * 2;
    }

    static byte linearToAlaw(short pcm) {
        int value = pcm >> 3;
        int mask;
        if (value >= 0) {
            mask = 0xD5;
        } else {
            mask = 0x55;
            value = -value - 1;
        }
        int seg = 0;
        while (seg < 8 && value > (SEG_END[seg] >> 3)) {
            seg++;
        }
        if (seg >= 8) {
            return (byte) (0x7F ^ mask);
        }
        int aval = seg << 4;
        if (seg < 2) {
            aval |= (value >> 1) & 0x0F;
        } else {
            aval |= (value >> seg) & 0x0F;
        }
        return (byte) (aval ^ mask);
    }

    static short alawToLinear(byte alaw) {
        int a = (alaw ^ 0x55) & 0xff;
        int t = (a & 0x0F) << 4;
        int seg = (a & 0x70) >> 4;
        switch (seg) {
            case 0:
                t += 8;
                break;
            case 1:
                t += 0x108;
                break;
            default:
                t += 0x108;
                t <<= seg - 1;
                break;
        }
        return (short) ((a & 0x80) != 0 ? t : -t);
    }
}
