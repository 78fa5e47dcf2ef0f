/*
 * Each character outside 0x00 to 0xff is replaced by two, so "ab中" becomes "ab**" and counts 4;
 * null counts 0.
 */
package com.fentaria.utils;

/**
 * String helpers.
 */
public class StringUtil {

    /**
     * The length of a name as shown: a double-byte character (Chinese and the like) counts as
     * two, any other character as one.
     */
    public static int getWordCountRegex(String s) {
        if (s == null) {
            return 0;
        }
        return s.replaceAll("[^\\x00-\\xff]", "**").length();
    }
}
