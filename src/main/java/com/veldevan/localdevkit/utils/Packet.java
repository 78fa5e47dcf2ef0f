/*
 * Reads fixed-width integers from a byte array at an offset; both conversions share one loop.
 */
package com.veldevan.localdevkit.utils;

/**
 * 字节与数值互转；highToLow 为 true 时高位在前（大端），否则低位在前（小端）
 */
public class Packet {

    public static int byteArrayToInt(byte[] data, int offset, boolean highToLow) {
        // The cast keeps the low 32 bits, so the bytes FF FF FF FF give -1.
        return (int) read(data, offset, 4, highToLow);
    }

    public static long byteArrayToLong(byte[] data, int offset, boolean highToLow) {
        return read(data, offset, 8, highToLow);
    }

    private static long read(byte[] data, int offset, int size, boolean highToLow) {
        long value = 0;
        for (int i = 0; i < size; i++) {
            // Bytes are shifted in most significant first for either order. For 01 02 03 04 at
            // offset 0, highToLow gives 0x01020304 and otherwise 0x04030201. data must hold size
            // bytes from offset, or the array access throws.
            int index = highToLow ? offset + i : offset + size - 1 - i;
            value = (value << 8) | (data[index] & 0xFFL);
        }
        return value;
    }
}
