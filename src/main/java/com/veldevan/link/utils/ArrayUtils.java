/*
 * Joins two byte arrays into a new array.
 */
package com.veldevan.link.utils;

/**
 * 字节数组工具
 */
public class ArrayUtils {
    /**
     * first followed by second, in a new array.
     */
    public static byte[] concatAppendByte(byte[] first, byte[] second) {
        // Either array may be empty; a null one throws NullPointerException at its length.
        byte[] result = new byte[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
