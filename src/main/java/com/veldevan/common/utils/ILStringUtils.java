/*
 * Small string conversions: a lenient parse to int and a formatter from bytes to lower-case hex.
 */
package com.veldevan.common.utils;

/**
 * String conversions.
 */
public class ILStringUtils {

    /** The number in the text, or 0 when it is missing or not a number. */
    public static int toInt(String value) {
        if (value == null) {
            return 0;
        }
        try {
            // Surrounding spaces are trimmed first, so " 42 " gives 42. Values such as "4.2", ""
            // or the out-of-range "3000000000" throw and give 0.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Lower-case hex of the bytes, two digits each. */
    public static String byte2Hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xFF drops the sign, so byte -1 becomes 255 and prints as "ff". The
            // value 10 prints as "a" and gets its leading zero below.
            String hex = Integer.toHexString(b & 0xFF);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }
}
