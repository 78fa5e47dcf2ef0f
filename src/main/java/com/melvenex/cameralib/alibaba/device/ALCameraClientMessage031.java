/*
 * Behaves as ALCameraClientMessage016, except that its notSupportMap override, called from the
 * parent constructor, holds a controlPTZ key, so isSupport("controlPTZ") returns false.
 */
package com.melvenex.cameralib.alibaba.device;

import com.veldevan.common.model.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

public class ALCameraClientMessage031 extends ALCameraClientMessage016 {

    public ALCameraClientMessage031(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    @Override
    public Map<String, Boolean> notSupportMap() {
        Map<String, Boolean> notSupportMap = new HashMap<>();
        notSupportMap.put("controlPTZ", false);
        return notSupportMap;
    }
}
