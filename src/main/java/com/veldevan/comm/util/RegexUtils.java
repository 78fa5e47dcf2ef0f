/*
 * Checks text against fixed patterns: a device hotspot SSID, an email address, a password rule, a
 * not-blank test, and a search for characters that names may not contain. The patterns are
 * compiled once. Every check returns false for null instead of throwing.
 */
package com.veldevan.comm.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Checks of user input and network names by pattern.
 */
public class RegexUtils {
    /** A device's own hotspot: imi_, 11 letters or digits, an underscore and more. */
    private static final Pattern LOCAL_SSID = Pattern.compile("imi_[a-zA-Z0-9]{11}_.+");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /** 6 to 20 characters with at least one letter and one digit, no spaces. */
    private static final Pattern PASSWORD = Pattern.compile("^(?=.*[A-Za-z])(?=.*\\d)\\S{6,20}$");
    /** Anything but letters (any script), digits, spaces and _ - . ( ) ' is not allowed in a name. */
    private static final Pattern ILLEGAL_NAME_CHAR = Pattern.compile("[^\\p{L}\\p{N} _\\-.()']");

    public static boolean checkLocalSSID(String ssid) {
        // matches() requires the whole SSID to fit the pattern. "imi_ABCDEFGHIJK_x" passes, while
        // "imi_ABC_x" and any text before "imi_" fail.
        return ssid != null && LOCAL_SSID.matcher(ssid).matches();
    }

    public static boolean checkEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    public static boolean isPassword(String text) {
        return text != null && PASSWORD.matcher(text).matches();
    }

    public static boolean isNotEmpty(String text) {
        // The trim check makes text of only spaces count as empty.
        return !TextUtils.isEmpty(text) && !TextUtils.isEmpty(text.trim());
    }

    /** True when the name holds a character that names may not have (emoji, symbols). */
    public static boolean matcherText(String name) {
        // find() rather than matches(), so a single disallowed character anywhere is enough.
        // "Cam#1" gives true because of '#', and null gives false.
        return name != null && ILLEGAL_NAME_CHAR.matcher(name).find();
    }
}
