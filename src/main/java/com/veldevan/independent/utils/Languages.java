/*
 * Lists the languages the app can display, each with a display key and the Locale to apply.
 * getValueOf maps a locale to an entry by language code, with Chinese split by region. Unknown
 * languages map to DEFAULT, which uses LocaleUtils.DEFAULT as its key and English as its locale.
 */
package com.veldevan.independent.utils;

import java.util.Locale;

public enum Languages {
    /**
     * DEFAULT and ENGLISH share Locale.ENGLISH, so only their keys tell them apart.
     */
    DEFAULT(LocaleUtils.DEFAULT, Locale.ENGLISH),
    CHINESE("简体中文", Locale.SIMPLIFIED_CHINESE),
    ENGLISH("English", Locale.ENGLISH),
    FRENCH("Français", Locale.FRENCH),
    KOREAN("한국어", Locale.KOREAN),
    JAPANESE("日本語", Locale.JAPANESE),
    SPANISH("Español", new Locale("es")),
    RUSSIAN("русский язык", new Locale("ru")),
    THAI("ภาษาไทย", new Locale("th")),
    VIETNAMESE("ViệtName", new Locale("vi")),
    TRADITIONAL_CHINESE("繁體中文", Locale.TRADITIONAL_CHINESE),
    POLISH("Polski", new Locale("pl")),
    TURKISH("Türkçe", new Locale("tr")),
    GERMAN("Deutsch", Locale.GERMAN),
    CZECH("Česko", new Locale("cs")),
    PORTUGUESE("Portuguese", new Locale("pt")),
    ITALY("Italiano", new Locale("it"));

    private String mKey;
    private Locale mLocale;

    Languages(String key, Locale locale) {
        this.mKey = key;
        this.mLocale = locale;
    }

    /**
     * Example: zh-TW, zh-HK and zh-MO give TRADITIONAL_CHINESE, while zh-CN or a bare zh gives
     * CHINESE. de-AT gives GERMAN because only the language is checked for every other code.
     * Script subtags such as Hant are never examined.
     */
    public static Languages getValueOf(Locale locale) {
        switch (locale.getLanguage()) {
            case "zh":
                if ("TW".equals(locale.getCountry()) || "HK".equals(locale.getCountry())
                        || "MO".equals(locale.getCountry())) {
                    return TRADITIONAL_CHINESE;
                }

                return CHINESE;
            case "en":
                return ENGLISH;

            case "fr":
                return FRENCH;

            case "ko":
                return KOREAN;

            case "ja":
                return JAPANESE;

            case "es":
                return SPANISH;

            case "ru":
                return RUSSIAN;

            case "th":
                return THAI;

            case "vi":
                return VIETNAMESE;

            case "pl":
                return POLISH;

            case "tr":
                return TURKISH;

            case "de":
                return GERMAN;

            case "cs":
                return CZECH;

            case "pt":
                return PORTUGUESE;

            case "it":
                return ITALY;

            default:
                return DEFAULT;
        }
    }

    public String getKey() {
        return mKey;
    }

    public Locale getLocale() {
        return mLocale;
    }
}
