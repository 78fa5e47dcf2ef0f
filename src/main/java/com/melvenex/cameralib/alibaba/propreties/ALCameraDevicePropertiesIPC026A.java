/*
 * Keeps IPC016's helper and subscription list and widens its notSupportMap to six entries.
 */
package com.melvenex.cameralib.alibaba.propreties;

import com.melvenex.cameralib.propreties.CameraPropertiesMethod;

import java.util.HashMap;
import java.util.Map;

public class ALCameraDevicePropertiesIPC026A extends ALCameraDevicePropertiesIPC016 {


    public ALCameraDevicePropertiesIPC026A(String deviceId) {
        super(deviceId);
    }

    @Override
    public Map<CameraPropertiesMethod, Boolean> notSupportMap() {
        // The override builds a new map rather than adding to the parent's, so IPC016's three
        // entries are repeated here before PEOPLES_SWITCH, NOBODY_DETECT and CRUISE_SWITCH.
        Map<CameraPropertiesMethod, Boolean> notSupportMap = new HashMap<>();
        notSupportMap.put(CameraPropertiesMethod.ATTR_FULL_COLOR, false);
        notSupportMap.put(CameraPropertiesMethod.LOUD_SWITCH, false);
        notSupportMap.put(CameraPropertiesMethod.ATTR_KEY_DISTORTION_CORRECTION, false);
        notSupportMap.put(CameraPropertiesMethod.PEOPLES_SWITCH, false);
        notSupportMap.put(CameraPropertiesMethod.NOBODY_DETECT, false);
        notSupportMap.put(CameraPropertiesMethod.CRUISE_SWITCH, false);
        return notSupportMap;
    }
}
