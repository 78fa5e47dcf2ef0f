/*
 * Computes an 8-bit CRC over a whole byte array or a slice of it, one bit at a time, for checking
 * data packets.
 */
package com.veldevan.link.telvelia.datapackage;

/**
 * 数据包校验：CRC-8（多项式 x^8 + x^2 + x + 1，即 0x07，初值 0，不反转）
 */
public class CRC8 {
    private static final int POLYNOMIAL = 0x07;

    public static byte getCrc(byte[] data) {
        return getCrc(data, 0, data.length);
    }

    /**
     * CRC of len bytes of data starting at offset.
     */
    public static byte getCrc(byte[] data, int offset, int len) {
        int crc = 0;
        for (int i = offset; i < offset + len; i++) {
            // Masking with 0xFF stops negative bytes from sign-extending. An empty range returns
            // 0, and the single byte 0x01 shifts out to 0x07.
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                if ((crc & 0x80) != 0) {
                    crc = ((crc << 1) ^ POLYNOMIAL) & 0xFF;
                } else {
                    crc = (crc << 1) & 0xFF;
                }
            }
        }
        return (byte) crc;
    }
}
