/*
 * Maps a short two-letter language code to a region-qualified tag, falling back to "en-US" for
 * empty or unrecognised input.
 */
package com.veldevan.language.utils;

import android.text.TextUtils;

public class ILLanguageUtils {

    public static String imiLanguageToThirdLanguage(String imiLanguage) {
        // Null and the empty string both count as empty and give "en-US" before the switch is
        // reached, since a switch on a null String would throw.
        if (TextUtils.isEmpty(imiLanguage)) {
            return "en-US";
        }
        // Matching is exact and case-sensitive: "de" yields "de-DE", while "DE" or "de-AT" falls
        // to the default.
        switch (imiLanguage) {
            case "zh":
                return "zh-CN";
            case "en":
                return "en-US";
            case "de":
                return "de-DE";
            case "es":
                return "es-ES";
            case "fr":
                return "fr-FR";
            case "it":
                return "it-IT";
            case "ja":
                return "ja-JP";
            case "ko":
                return "ko-KR";
            case "pt":
                return "pt-PT";
            case "ru":
                return "ru-RU";
            case "nl":
                return "nl-NL";
            case "pl":
                return "pl-PL";
            case "hi":
                return "hi-IN";
            case "th":
                return "th_TH";
            default:
                return "en-US";
        }
    }
}
