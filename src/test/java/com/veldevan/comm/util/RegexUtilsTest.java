/*
 * Pins RegexUtils' input rules by example: each assertion pairs an input with the verdict its
 * check must give, so a change to any pattern shows up here as a failing case.
 */
package com.veldevan.comm.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Input rules of the rename, login and device-hotspot checks.
 */
public class RegexUtilsTest {

    @Test
    public void deviceHotspotNeedsPrefixElevenCharsAndSuffix() {
        // Exactly eleven characters between the imi_ prefix and the _x suffix pass; the next case
        // has ten and is refused, and a null SSID gives false rather than an exception.
        assertTrue(RegexUtils.checkLocalSSID("imi_AB12CD34EF5_x"));
        assertFalse(RegexUtils.checkLocalSSID("imi_AB12CD34EF_x"));
        assertFalse(RegexUtils.checkLocalSSID("HomeWifi"));
        assertFalse(RegexUtils.checkLocalSSID(null));
    }

    @Test
    public void namesRefuseEmojiAndSymbols() {
        // matcherText answers true when a name holds a refused character, so plain letters,
        // digits, spaces, hyphens and CJK text give false, while an emoji surrogate pair or angle
        // brackets give true.
        assertFalse(RegexUtils.matcherText("Living room cam-2"));
        assertFalse(RegexUtils.matcherText("客厅摄像机"));
        assertTrue(RegexUtils.matcherText("cam\uD83D\uDE00"));
        assertTrue(RegexUtils.matcherText("cam<1>"));
    }

    @Test
    public void passwordNeedsLettersAndDigitsOfSixToTwenty() {
        // Six characters holding both a letter and a digit is the shortest accepted password;
        // letters alone, or only four characters, fail.
        assertTrue(RegexUtils.isPassword("abc123"));
        assertFalse(RegexUtils.isPassword("abcdef"));
        assertFalse(RegexUtils.isPassword("ab12"));
        assertTrue(RegexUtils.checkEmail("a.b@example.com"));
        assertFalse(RegexUtils.checkEmail("a.b@"));
    }
}
