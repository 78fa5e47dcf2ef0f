/*
 * Maps CameraPropertiesMethod values to the command and attribute strings used by the second
 * camera generation. getKeys exposes the ten attribute names in ATTR_KEYS, and transform turns one
 * method into its command name. transformGet and transformSet return the same "get_" and "set_"
 * prefixes whatever method is passed. Several constants share their names with
 * CameraPropertiesMethod constants, so inside the switch the case label is the enum value while
 * the assigned value is the String field of the same name.
 */
package com.melvenex.cameralib.mijia.propreties.v2;

import com.veldevan.iot.manager.properties.base.BasePropertiesHelper;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;

public class PropertiesHelperV2 extends BasePropertiesHelper<CameraPropertiesMethod> {

    public static final String ATTR_KEY_BAND_NEARBY_AUTO_CLOSE = "band_nearby";
    public static final String ATTR_KEY_LIGHT = "light";
    public static final String ATTR_KEY_MOTION_RECORD = "motion_record";
    public static final String ATTR_KEY_FLIP = "flip";
    public static final String ATTR_KEY_WATERMARK = "watermark";
    public static final String ATTR_KEY_SDCARD_STATUS = "sdcard_status";
    public static final String ATTR_KEY_POWER = "power";
    public static final String ATTR_KEY_WDR = "wdr";
    public static final String ATTR_ALARMSENSITIVITY = "alarmsensitivity";
    public static final String ATTR_NIGHT_MODE = "night_mode";
    public static final String GET_ = "get_";
    public static final String SET_ = "set_";
    public static final String getSdCardStatus = "sd_storge";
    public static final String sdCardOut = "sd_umount";
    public static final String sdCardformat = "sd_format";
    /**
     * The attribute names in the order getKeys hands them out; night mode comes before alarm
     * sensitivity here, unlike the declaration order of the fields above.
     */
    public static final String[] ATTR_KEYS = new String[]{
            ATTR_KEY_BAND_NEARBY_AUTO_CLOSE,
            ATTR_KEY_LIGHT,
            ATTR_KEY_MOTION_RECORD,
            ATTR_KEY_FLIP,
            ATTR_KEY_WATERMARK,
            ATTR_KEY_SDCARD_STATUS,
            ATTR_KEY_POWER,
            ATTR_KEY_WDR,
            ATTR_NIGHT_MODE,
            ATTR_ALARMSENSITIVITY
    };

    public static final String GET_ALARM_PUSH_TIME = "getAlarmPushTime";
    public static final String SET_ALARM_PUSH_TIME = "setAlarmPushTime";

    public static final String correctPTZ = "correctPTZ";
    public static final String restartDevice = "reboot_device";
    public static final String getSmbConfig = "smb_get_smb_config";
    public static final String scanSmb = "smb_scan_smb";
    public static final String listSmbRootDirs = "smb_list_smb_root_dirs";
    public static final String changeSmbStorageDir = "smb_change_smb_dir";
    public static final String setSmbStorageState = "smb_set_smb_store_state";
    public static final String setSmbCycle = "smb_set_sync_cycle";
    public static final String deleteSmb = "smb_delete_smb";
    public static final String clearSmbVideo = "smb_clear_smb_dir";

    public static final String setSmbRecord = "smb_set_smb_record";

    @Override
    public String[] getKeys() {
        // Returns the shared static array itself, so a caller that writes into it changes the keys
        // for every user of this class.
        return ATTR_KEYS;
    }

    @Override
    public String transform(CameraPropertiesMethod method) {
        // Stays "" for any method with no case below, so an unmapped method yields an empty
        // command name rather than an error.
        String result = "";
        // Switching on a null method throws NullPointerException, as Java does for any enum
        // switch.
        switch (method) {
            case ATTR_KEY_PROP:
                // The bulk property read maps to the literal "get_prop", which has no matching
                // constant in this class.
                result = "get_prop";
                break;
            case ATTR_KEY_BAND_NEARBY_AUTO_CLOSE:
                result = ATTR_KEY_BAND_NEARBY_AUTO_CLOSE;
                break;
            case ATTR_KEY_LIGHT:
                result = ATTR_KEY_LIGHT;
                break;
            case ATTR_KEY_FLIP:
                result = ATTR_KEY_FLIP;
                break;
            case ATTR_KEY_WATERMARK:
                result = ATTR_KEY_WATERMARK;
                break;
            case ATTR_KEY_MOTION_RECORD:
                result = ATTR_KEY_MOTION_RECORD;
                break;
            case ATTR_KEY_SDCARD_STATUS:
                result = ATTR_KEY_SDCARD_STATUS;
                break;
            case ATTR_KEY_POWER:
                result = ATTR_KEY_POWER;
                break;
            case ATTR_KEY_WDR:
                result = ATTR_KEY_WDR;
                break;
            case ATTR_NIGHT_MODE:
                result = ATTR_NIGHT_MODE;
                break;
            case ATTR_ALARMSENSITIVITY:
                result = ATTR_ALARMSENSITIVITY;
                break;
            // The enum value RESTART_DEVICE maps to the differently named field restartDevice, so
            // the result is "reboot_device".
            case RESTART_DEVICE:
                result = restartDevice;
                break;
            // The label is the enum value getSdCardStatus; the assignment uses this class's String
            // field getSdCardStatus, giving "sd_storge".
            case getSdCardStatus:
                result = getSdCardStatus;
                break;
            case sdCardOut:
                result = sdCardOut;
                break;
            case sdCardformat:
                result = sdCardformat;
                break;
            case correctPTZ:
                result = correctPTZ;
                break;
            // The SMB cases from here down each map an enum value to the String field of the same
            // name, all of which start with "smb_".
            case getSmbConfig:
                result = getSmbConfig;
                break;
            case scanSmb:
                result = scanSmb;
                break;
            case listSmbRootDirs:
                result = listSmbRootDirs;
                break;
            case changeSmbStorageDir:
                result = changeSmbStorageDir;
                break;
            case setSmbStorageState:
                result = setSmbStorageState;
                break;
            case setSmbCycle:
                result = setSmbCycle;
                break;
            case deleteSmb:
                result = deleteSmb;
                break;
            case clearSmbVideo:
                result = clearSmbVideo;
                break;
            case setSmbRecord:
                result = setSmbRecord;
                break;
        }
        return result;
    }

    @Override
    public String transformGet(CameraPropertiesMethod method) {
        // The prefix does not depend on the method, so every getter gets "get_".
        return GET_;
    }

    @Override
    public String transformSet(CameraPropertiesMethod method) {
        // The prefix does not depend on the method, so every setter gets "set_".
        return SET_;
    }
}
