/*
 * Same helper and subscription list as IPC016, with five notSupportMap entries.
 */
package com.melvenex.cameralib.alibaba.propreties;

import com.melvenex.cameralib.propreties.CameraPropertiesMethod;

import java.util.HashMap;
import java.util.Map;

public class ALCameraDevicePropertiesIPC038A extends ALCameraDevicePropertiesIPC016 {

    public ALCameraDevicePropertiesIPC038A(String deviceId) {
        super(deviceId);
    }


    @Override
    public Map<CameraPropertiesMethod, Boolean> notSupportMap() {
        // Matches ALCameraDevicePropertiesIPC036A's list except that CRUISE_SWITCH is left out;
        // being a new map, it shares only ATTR_FULL_COLOR with IPC016's entries.
        Map<CameraPropertiesMethod, Boolean> notSupportMap = new HashMap<>();
        notSupportMap.put(CameraPropertiesMethod.CRY_SWITCH, false);
        notSupportMap.put(CameraPropertiesMethod.ATTR_FULL_COLOR, false);
        notSupportMap.put(CameraPropertiesMethod.ATTR_KEY_WDR, false);
        notSupportMap.put(CameraPropertiesMethod.ATTR_TRACK_SWITCH, false);
        notSupportMap.put(CameraPropertiesMethod.NOBODY_DETECT, false);
        return notSupportMap;
    }
}
