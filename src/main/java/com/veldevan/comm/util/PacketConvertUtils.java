/*
 * Turns an int into the four bytes a device packet carries, in the byte order the caller picks.
 */
package com.veldevan.comm.util;

/**
 * Numbers to bytes for device packets.
 */
public class PacketConvertUtils {

    /** The 4 bytes of the int, big-endian when bigEndian, else little-endian. */
    public static byte[] intToByteArray(int value, boolean bigEndian) {
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            // The unsigned shift takes byte i counted from the least significant end. For example,
            // 0x01020304 gives 04, 03, 02, 01 for i = 0..3, and bigEndian stores them reversed as
            // 01 02 03 04.
            byte b = (byte) (value >>> (8 * i));
            bytes[bigEndian ? 3 - i : i] = b;
        }
        return bytes;
    }
}
