/*
 * Uses IPC016's helper and subscription list but its own notSupportMap, with CRY_SWITCH,
 * ATTR_KEY_DISTORTION_CORRECTION and ATTR_TRACK_SWITCH.
 */
package com.melvenex.cameralib.alibaba.propreties;

import com.melvenex.cameralib.propreties.CameraPropertiesMethod;

import java.util.HashMap;
import java.util.Map;

public class ALCameraDevicePropertiesIPC021A extends ALCameraDevicePropertiesIPC016 {


    public ALCameraDevicePropertiesIPC021A(String deviceId) {
        super(deviceId);
    }

    @Override
    public Map<CameraPropertiesMethod, Boolean> notSupportMap() {
        // A new map replaces the parent's, so ATTR_FULL_COLOR and LOUD_SWITCH, which IPC016 lists,
        // are absent here.
        Map<CameraPropertiesMethod, Boolean> notSupportMap = new HashMap<>();
        notSupportMap.put(CameraPropertiesMethod.CRY_SWITCH, false);
        notSupportMap.put(CameraPropertiesMethod.ATTR_KEY_DISTORTION_CORRECTION, false);
        notSupportMap.put(CameraPropertiesMethod.ATTR_TRACK_SWITCH, false);
        return notSupportMap;
    }
}
