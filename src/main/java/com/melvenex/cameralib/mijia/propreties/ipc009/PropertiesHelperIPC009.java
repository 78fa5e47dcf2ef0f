/*
 * Translates CameraPropertiesMethod values into the string names and get/set prefixes sent to the
 * device, and gives the key list for a full read. CameraDevicePropertiesIPC009, IPC016 and IPC018
 * each return a new instance of it from getPropertiesHelper. transform is a switch that returns
 * the name for each handled method and an empty string otherwise. transformGet and transformSet
 * return one prefix for ATTR_ALARM_INFO and another for all other methods.
 */
package com.melvenex.cameralib.mijia.propreties.ipc009;

import com.veldevan.iot.manager.properties.base.BasePropertiesHelper;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;

public class PropertiesHelperIPC009 extends BasePropertiesHelper<CameraPropertiesMethod> {

    public static final String GET_ALARM_PUSH_TIME = "getAlarmPushTime";
    public static final String SET_ALARM_PUSH_TIME = "setAlarmPushTime";

    public static final String ATTR_KEY_LIGHT = "light";
    public static final String ATTR_KEY_MOTION_RECORD = "motion_record";
    public static final String ATTR_KEY_FLIP = "flip";
    public static final String ATTR_KEY_WATERMARK = "watermark";
    public static final String ATTR_KEY_SDCARD_STATUS = "sdcard_status";
    public static final String ATTR_KEY_POWER = "power";
    public static final String ATTR_KEY_WDR = "wdr";
    public static final String ATTR_NIGHT_MODE = "night_mode";
    public static final String ATTR_KEY_MINI = "mini_level";
    public static final String ATTR_GLIMMER_COLOR = "full_color";
    public static final String ATTR_MAX_CLIENT = "max_client";
    public static final String ATTR_KEY_MOVE_TRACK = "track";
    public static final String ATTR_PROTOCOL_VERSION = "protocolversion";
    public static final String ATTR_KEY_IMPROVE_PROGRAM = "improve_program";
    public static final String ATTR_ALARMSENSITIVITY = "alarmsensitivity";
    /**
     * From here down, the constant names match CameraPropertiesMethod values, letting each
     * transform case return the string of the same name.
     */
    public static final String correctPTZ = "correctPTZ";
    public static final String getSmbConfig = "smb_get_smb_config";
    public static final String scanSmb = "smb_scan_smb";
    public static final String listSmbRootDirs = "smb_list_smb_root_dirs";
    public static final String changeSmbStorageDir = "smb_change_smb_dir";
    public static final String setSmbStorageState = "smb_set_smb_store_state";
    public static final String setSmbCycle = "smb_set_sync_cycle";
    public static final String deleteSmb = "smb_delete_smb";
    public static final String clearSmbVideo = "smb_clear_smb_dir";
    public static final String setSmbRecord = "smb_set_smb_record";
    public static final String getSdCardStatus = "sd_storge";
    public static final String sdCardOut = "sd_umount";
    public static final String sdCardformat = "sd_format";
    public static final String restartDevice = "reboot_device";

    /**
     * Prefixes for every method except ATTR_ALARM_INFO, which uses the bare "get" and "set".
     */
    public static final String SET_ = "set_";
    public static final String GET_ = "get_";

    /**
     * A full read sends these 14 names in this order, and the base class stores reply values by
     * position. Reordering or inserting entries here changes which key each value lands under.
     */
    public static final String[] ATTR_KEYS = {ATTR_KEY_LIGHT, ATTR_KEY_MOTION_RECORD, ATTR_KEY_FLIP,
            ATTR_KEY_WATERMARK, ATTR_KEY_SDCARD_STATUS, ATTR_KEY_POWER,
            ATTR_KEY_WDR, ATTR_NIGHT_MODE, ATTR_KEY_MINI, ATTR_GLIMMER_COLOR,
            ATTR_MAX_CLIENT, ATTR_KEY_MOVE_TRACK,
            ATTR_KEY_IMPROVE_PROGRAM, ATTR_PROTOCOL_VERSION
    };

    @Override
    public String[] getKeys() {
        // Returns the static array itself. CameraDevicePropertiesIPC018 wraps it with
        // Arrays.asList for its subscription list.
        return ATTR_KEYS;
    }

    @Override
    public String transform(CameraPropertiesMethod method) {
        // Unhandled methods return "", and a null method throws NullPointerException from the enum
        // switch.
        switch (method) {
            case ATTR_KEY_PROP:
                // ATTR_KEY_PROP is not a property but the batch read call, named "get_prop".
                return GET_ + "prop";
            case ATTR_ALARM_INFO:
                // Alarm settings are named "AlarmConfig". Their prefixes come from the
                // ATTR_ALARM_INFO cases in transformGet and transformSet.
                return "AlarmConfig";
            case ATTR_KEY_LIGHT:
                return ATTR_KEY_LIGHT;
            case ATTR_KEY_MOTION_RECORD:
                return ATTR_KEY_MOTION_RECORD;
            case ATTR_KEY_FLIP:
                return ATTR_KEY_FLIP;
            case ATTR_KEY_WATERMARK:
                return ATTR_KEY_WATERMARK;
            case ATTR_KEY_SDCARD_STATUS:
                return ATTR_KEY_SDCARD_STATUS;
            case ATTR_KEY_POWER:
                return ATTR_KEY_POWER;
            case ATTR_KEY_WDR:
                return ATTR_KEY_WDR;
            case ATTR_NIGHT_MODE:
                return ATTR_NIGHT_MODE;
            case ATTR_FULL_COLOR:
                // Full color is sent under "full_color" (ATTR_GLIMMER_COLOR), the same key a full
                // read uses.
                return ATTR_GLIMMER_COLOR;
            case ATTR_MAX_CLIENT:
                // Unlike PropertiesHelperIP018, max_client has a case here, so a single read of
                // ATTR_MAX_CLIENT gets a real key instead of an empty string.
                return ATTR_MAX_CLIENT;
            case ATTR_ALARMSENSITIVITY:
                // Alarm sensitivity is sent as "motion_region", not as the ATTR_ALARMSENSITIVITY
                // text.
                return "motion_region";
            case correctPTZ:
                return correctPTZ;
            case getSdCardStatus:
                return getSdCardStatus;
            case scanSmb:
                return scanSmb;
            case getSmbConfig:
                return getSmbConfig;
            case listSmbRootDirs:
                return listSmbRootDirs;
            case changeSmbStorageDir:
                return changeSmbStorageDir;
            case setSmbStorageState:
                return setSmbStorageState;
            case setSmbCycle:
                return setSmbCycle;
            case deleteSmb:
                return deleteSmb;
            case clearSmbVideo:
                return clearSmbVideo;
            case setSmbRecord:
                return setSmbRecord;
            case sdCardOut:
                return sdCardOut;
            case sdCardformat:
                return sdCardformat;
            case NAS_CLEAR_DIR:
                return "nas_clear_dir";
            case NAS_SCAN:
                return "nas_scan";
            case NAS_LIST_DIR:
                return "nas_list_dir";
            case NAS_SET_CONFIG:
                return "nas_set_config";
            case NAS_GET_CONFIG:
                return "nas_get_config";
            case NAS_RESET:
                return "nas_reset";
            case NAS_SYNC_STOP:
                return "nas_sync_stop";
            case NAS_SYNC_START:
                return "nas_sync_start";
            case NAS_MAKE_DIR:
                return "nas_make_dir";
            case RESTART_DEVICE:
                // Restart uses "restart_device". The restartDevice constant, which holds
                // "reboot_device", is not returned here.
                return "restart_device";
        }
        return "";
    }

    @Override
    public String transformSet(CameraPropertiesMethod method) {
        // The default branch gives every method other than ATTR_ALARM_INFO the prefix "set_", even
        // methods that transform does not name.
        switch (method) {
            case ATTR_ALARM_INFO:
                return "set";
            default:
                return SET_;
        }
    }

    @Override
    public String transformGet(CameraPropertiesMethod method) {
        // Follows the same rule as transformSet, with "get" and "get_".
        switch (method) {
            case ATTR_ALARM_INFO:
                return "get";
            default:
                return GET_;
        }
    }
}
