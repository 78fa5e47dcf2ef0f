/*
 * Maps CameraPropertiesMethod values to command strings for the sixth camera generation. getKeys
 * exposes nine attribute names, and transform knows only two methods, the bulk property read and
 * power. Every other method maps to "". transformGet and transformSet return null for any method.
 */
package com.melvenex.cameralib.mijia.propreties.v6;

import com.veldevan.iot.manager.properties.base.BasePropertiesHelper;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;

public class PropertiesHelperV6 extends BasePropertiesHelper<CameraPropertiesMethod> {

    public static final String ATTR_KEY_LIGHT = "light";
    public static final String PROP_PREFIX = "prop.";

    public static final String ATTR_NOW_TIME = "now_time";
    public static final String ATTR_LED_STATUES = "ledstatus";
    public static final String ATTR_CAMERAPROMPT = "cameraprompt";
    public static final String ATTR_WAKEUP_LEVEL = "wakeuplevel";
    public static final String ATTR_INFRARED_LIGHT = "infraredlight";

    public static final String ATTR_KEY_POWER = "power";
    public static final String ATTR_KEY_SOUND_SWITCH = "sound_switch";
    public static final String ATTR_KEY_CHAT = "chat";
    public static final String ATTR_KEY_FLIP = "flip";
    public static final String ATTR_KEY_MOTION_RECORD = "motion_record";
    public static final String ATTR_KEY_SDCARD_STATUS = "sdcard_status";
    public static final String ATTR_ALARMSENSITIVITY = "alarmsensitivity";
    public static final String ATTR_KEY_WDR = "wdr";
    public static final String ATTR_NIGHT_MODE = "night_mode";
    public static final String ATTR_RECORD_TYPE = "recordtype";

    /**
     * The nine keys getKeys returns, power first; the now_time, LED, prompt, wake-up, infrared,
     * WDR and record type names are declared above but are not in this list.
     */
    public static final String[] ATTR_KEYS = new String[]{
            ATTR_KEY_POWER,
            ATTR_KEY_LIGHT,
            ATTR_KEY_SOUND_SWITCH,
            ATTR_KEY_CHAT,
            ATTR_KEY_FLIP,
            ATTR_ALARMSENSITIVITY,
            ATTR_KEY_MOTION_RECORD,
            ATTR_NIGHT_MODE,
            ATTR_KEY_SDCARD_STATUS
    };

    @Override
    public String[] getKeys() {
        // Returns the shared static array itself, so changes made by a caller are seen everywhere.
        return ATTR_KEYS;
    }

    @Override
    public String transform(CameraPropertiesMethod method) {
        // Stays "" for every method other than the two cases below.
        String result = "";
        switch (method) {
            case ATTR_KEY_PROP:
                result = "get_prop";
                break;
            case ATTR_KEY_POWER:
                result = ATTR_KEY_POWER;
                break;
        }
        return result;
    }

    @Override
    public String transformGet(CameraPropertiesMethod method) {
        // Returns null for every method, so a caller that joins this prefix to a name must handle
        // null.
        return null;
    }

    @Override
    public String transformSet(CameraPropertiesMethod method) {
        return null;
    }
}
