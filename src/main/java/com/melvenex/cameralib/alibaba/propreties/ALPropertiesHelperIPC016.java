/*
 * Maps the camera library's CameraPropertiesMethod values to the property and service identifiers
 * this camera model uses, and publishes the property keys to track. The string constants serve
 * twice: ATTR_KEYS gathers the readable and settable properties that getKeys hands to the base
 * helper, and transform returns the same constants for matching enum values. Some identifiers
 * exist only in transform, such as the smb_ and nas_ commands, Reboot, CloudSwitch, FullColor and
 * AlarmConfig. transformGet and transformSet are overridden with switches that assign nothing. All
 * state is static and immutable, so the methods need no call order.
 */
package com.melvenex.cameralib.alibaba.propreties;

import com.veldevan.iot.manager.properties.base.BasePropertiesHelper;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;

public class ALPropertiesHelperIPC016 extends BasePropertiesHelper<CameraPropertiesMethod> {

    /**
     * Field names mostly repeat their values, but a few do not: Alarm_Switch holds "AlarmSwitch",
     * loudSwitch holds "LoudSwitch" and sdCardOut holds "UmountStorageMedium". Editing a value
     * changes both ATTR_KEYS and what transform returns.
     */
    public static final String Alarm_Switch = "AlarmSwitch";
    public static final String StorageTotalCapacity = "StorageTotalCapacity";
    public static final String StorageRemainCapacity = "StorageRemainCapacity";
    public static final String AlarmFrequencyLevel = "AlarmFrequencyLevel";
    public static final String ImageFlipState = "ImageFlipState";
    public static final String loudSwitch="LoudSwitch";
    public static final String StreamVideoQuality = "StreamVideoQuality";
    public static final String StatusLightSwitch = "StatusLightSwitch";
    public static final String StorageStatus = "StorageStatus";
    public static final String StorageRecordMode = "StorageRecordMode";
    public static final String DayNightMode = "DayNightMode";
    public static final String MotionDetectSensitivity = "MotionDetectSensitivity";
    public static final String AlarmNotifyPlan = "AlarmNotifyPlan";

    public static final String SleepStatus = "SleepStatus";

    public static final String OSDSwitch = "OSDSwitch";
    public static final String WDRSwitch = "WDRSwitch";
    public static final String CrySwitch ="CrySwitch";
    public static final String MoveSwitch = "MoveSwitch";
    public static final String PeopleSwitch = "PeopleSwitch";
    public static final String FormatStorageMedium = "FormatStorageMedium";
    /**
     * Not part of ATTR_KEYS; it is reached only through transform's sdCardOut case, which returns
     * this string.
     */
    public static final String sdCardOut = "UmountStorageMedium";
    public static final String TrackSwitch = "TrackSwitch";
    public static final String IntercomAudioSample = "IntercomAudioSample";
    public static final String IntercomAudioStreamType = "IntercomAudioStreamType";
    public static final String MotorPositon = "MotorPositon";
    public static final String PanoramEndMotorPositon = "PanoramEndMotorPositon";
    public static final String GetPanoramCoordinate = "GetPanoramCoordinate";

    public static final String DistortionCorrectionSwitch = "DistortionCorrectionSwitch";
    public static final String NobodyDetect = "NobodyDetect";

    public static final String CruiseSwitch = "CruiseSwitch";
    public static final String CruisePanoramic="CruisePanoramic";
    public static final String CruiseCollection="CruiseCollection";
    public static final String CruisePoint="CruisePoint";
    public static final String CruisePointStayTime="CruisePointStayTime";

    /**
     * The smb_ identifiers are not in ATTR_KEYS, so they are only handed out by transform for the
     * matching enum values.
     */
    public static final String getSmbConfig = "smb_get_smb_config";
    public static final String scanSmb = "smb_scan_smb";
    public static final String listSmbRootDirs = "smb_list_smb_root_dirs";
    public static final String changeSmbStorageDir = "smb_change_smb_dir";
    public static final String setSmbStorageState = "smb_set_smb_store_state";
    public static final String setSmbCycle = "smb_set_sync_cycle";
    public static final String deleteSmb = "smb_delete_smb";
    public static final String clearSmbVideo = "smb_clear_smb_dir";
    public static final String setSmbRecord = "smb_set_smb_record";


    /**
     * Returned by getKeys as the same array instance rather than a copy, so any write into it is
     * seen by every later caller. PeopleSwitch, FormatStorageMedium, sdCardOut and the smb_
     * strings are left out, so they are reachable only through transform. Ordering differs from
     * the declaration order above, and nothing in this class depends on it.
     */
    public static final String[] ATTR_KEYS = new String[]{
            Alarm_Switch,
            StorageRemainCapacity,
            StorageTotalCapacity,
            AlarmFrequencyLevel,
            ImageFlipState,
            StreamVideoQuality,
            StorageStatus,
            StatusLightSwitch,
            StorageRecordMode,
            DayNightMode,
            MotionDetectSensitivity,
            AlarmNotifyPlan,
            SleepStatus,
            OSDSwitch,
            WDRSwitch,
            MoveSwitch,
            CrySwitch,
            TrackSwitch,
            IntercomAudioSample,
            IntercomAudioStreamType,
            MotorPositon,
            PanoramEndMotorPositon,
            GetPanoramCoordinate,
            loudSwitch,
            DistortionCorrectionSwitch,
            NobodyDetect,
            CruiseSwitch,
            CruiseCollection,
            CruisePanoramic,
            CruisePoint,
            CruisePointStayTime
    };

    @Override
    public String[] getKeys() {
        return ATTR_KEYS;
    }

    @Override
    public String transform(CameraPropertiesMethod method) {
        // No default branch, so an enum value without a case leaves this empty string as the
        // result.
        String result = "";
        switch (method) {
            // The AlarmConfig, Reboot, FullColor, CloudSwitch and nas_ literals are returned only
            // here. They have no field and are not in ATTR_KEYS.
            case ATTR_ALARM_INFO:
                result = "AlarmConfig";
                break;
            case ATTR_ALARM_SWITCH:
                result = Alarm_Switch;
                break;
            case ATTR_ALARM_FrequencyLevel:
                result = AlarmFrequencyLevel;
                break;
            case ATTR_ALARM_PUSH_TIME:
                result = AlarmNotifyPlan;
                break;
            case ATTR_ALARMSENSITIVITY:
                result=MotionDetectSensitivity;
                break;
            case PEOPLES_SWITCH:
                result = PeopleSwitch;
                break;
            case MOVE_SWITCH:
                result = MoveSwitch;
                break;
            case CRY_SWITCH:
                result = CrySwitch;
                break;
            case NOBODY_DETECT:
                result = NobodyDetect;
                break;
            case CRUISE_SWITCH:
                result = CruiseSwitch;
                break;
            case CRUISE_POINT:
                result = CruisePoint;
                break;
            case CRUISE_COLLECTION:
                result = CruiseCollection;
                break;
            case CRUISE_PANORAMIC:
                result = CruisePanoramic;
                break;
            case CRUISEPOINT_STAYTIME:
                result = CruisePointStayTime;
                break;
            case RESTART_DEVICE:
                result = "Reboot";
                break;
            case ATTR_NIGHT_MODE:
                result = DayNightMode;
                break;
            case ATTR_KEY_WDR:
                result = WDRSwitch;
                break;
            case ATTR_KEY_FLIP:
                result = ImageFlipState;
                break;
            case ATTR_KEY_LIGHT:
                result = StatusLightSwitch;
                break;
            case ATTR_KEY_WATERMARK:
                result = OSDSwitch;
                break;
            case ATTR_KEY_MOTION_RECORD:
                result = StorageRecordMode;
                break;
            case ATTR_FULL_COLOR:
                result = "FullColor";
                break;
            case ATTR_KEY_POWER:
                result = SleepStatus;
                break;
            case ATTR_KEY_SDCARD_STATUS:
                result = StorageStatus;
                break;
            // In a switch on an enum, case labels name enum constants. So this label is
            // CameraPropertiesMethod.StorageTotalCapacity, while the assignment below reads this
            // class's String field of the same name. The same holds for the sdCardOut,
            // IntercomAudio* and smb cases.
            case StorageTotalCapacity:
                result = StorageTotalCapacity;
                break;
            case StorageRemainCapacity:
                result = StorageRemainCapacity;
                break;
            case sdCardformat:
                result = FormatStorageMedium;
                break;
            // Example: the enum value sdCardOut maps to the String field sdCardOut, so the result
            // is "UmountStorageMedium", not the field's own name.
            case sdCardOut:
                result=sdCardOut;
                break;
            case ATTR_CLOUD_SWITCH:
                result = "CloudSwitch";
                break;
            case NAS_SCAN:
                result = "nas_scan";
                break;
            case NAS_MAKE_DIR:
                result = "nas_make_dir";
                break;
            case NAS_GET_CONFIG:
                result = "nas_get_config";
                break;
            case NAS_SET_CONFIG:
                result = "nas_set_config";
                break;
            case NAS_LIST_DIR:
                result = "nas_list_dir";
                break;
            case NAS_CLEAR_DIR:
                result = "nas_clear_dir";
                break;
            case NAS_SYNC_START:
                result = "nas_sync_start";
                break;
            case NAS_SYNC_STOP:
                result = "nas_sync_stop";
                break;
            case NAS_RESET:
                result = "nas_reset";
                break;
            case ATTR_TRACK_SWITCH:
                result = TrackSwitch;
                break;
            case IntercomAudioSample:
                result=IntercomAudioSample;
                break;
            case IntercomAudioStreamType:
                result=IntercomAudioStreamType;
                break;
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
            // AL_MOTOR_POSITION, PANORAMA_END_MOTOR_POSITION and PANORAMA_COORDINATE map to
            // identifiers spelled MotorPositon, PanoramEndMotorPositon and GetPanoramCoordinate.
            // The transform result must match the ATTR_KEYS entry letter for letter.
            case AL_MOTOR_POSITION:
                result = MotorPositon;
                break;
            case PANORAMA_END_MOTOR_POSITION:
                result = PanoramEndMotorPositon;
                break;
            case  PANORAMA_COORDINATE:
                result = GetPanoramCoordinate;
                break;
            case LOUD_SWITCH:
                result=loudSwitch;
                break;
            case ATTR_KEY_DISTORTION_CORRECTION:
                result=DistortionCorrectionSwitch;
                break;
        }
        return result;
    }

    @Override
    public String transformGet(CameraPropertiesMethod method) {
        // The one case only breaks, so this empty string is what every enum value gets,
        // ATTR_ALARMSENSITIVITY included.
        String cameraMethod = "";
        switch (method) {
            case ATTR_ALARMSENSITIVITY:
                break;
        }
        return cameraMethod;
    }

    @Override
    public String transformSet(CameraPropertiesMethod method) {
        // As in transformGet, no branch assigns cameraMethod, so every input returns the empty
        // string.
        String cameraMethod = "";
        switch (method) {
            case ATTR_ALARMSENSITIVITY:
                break;
        }
        return cameraMethod;
    }
}
