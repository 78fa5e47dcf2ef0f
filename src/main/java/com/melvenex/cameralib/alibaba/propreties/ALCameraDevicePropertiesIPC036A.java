/*
 * Keeps IPC016's helper and subscription list, with its own notSupportMap of six entries.
 */
package com.melvenex.cameralib.alibaba.propreties;

import com.melvenex.cameralib.propreties.CameraPropertiesMethod;

import java.util.HashMap;
import java.util.Map;

public class ALCameraDevicePropertiesIPC036A extends ALCameraDevicePropertiesIPC016 {

    public ALCameraDevicePropertiesIPC036A(String deviceId) {
        super(deviceId);
    }

    @Override
    public Map<CameraPropertiesMethod, Boolean> notSupportMap() {
        // Built from scratch, so ATTR_KEY_DISTORTION_CORRECTION and LOUD_SWITCH from IPC016 are
        // not in it, while ATTR_KEY_WDR and others are added.
        Map<CameraPropertiesMethod, Boolean> notSupportMap = new HashMap<>();
        notSupportMap.put(CameraPropertiesMethod.CRY_SWITCH, false);
        notSupportMap.put(CameraPropertiesMethod.ATTR_FULL_COLOR, false);
        notSupportMap.put(CameraPropertiesMethod.ATTR_KEY_WDR, false);
        notSupportMap.put(CameraPropertiesMethod.ATTR_TRACK_SWITCH, false);
        notSupportMap.put(CameraPropertiesMethod.NOBODY_DETECT, false);
        notSupportMap.put(CameraPropertiesMethod.CRUISE_SWITCH, false);

        return notSupportMap;
    }
}
