/*
 * Property store on ALBaseCameraDeviceProperties whose property names come from
 * ALPropertiesHelperIPC016 and whose subscription list is every helper key; its notSupportMap
 * holds ATTR_FULL_COLOR, LOUD_SWITCH and ATTR_KEY_DISTORTION_CORRECTION, each mapped to false.
 */
package com.melvenex.cameralib.alibaba.propreties;

import com.veldevan.iot.manager.properties.base.BasePropertiesHelper;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ALCameraDevicePropertiesIPC016 extends ALBaseCameraDeviceProperties {

    public ALCameraDevicePropertiesIPC016(String deviceId) {
        super(deviceId);
    }

    @Override
    public List<String> generateSubscribeList() {
        // Each call to getPropertiesHelper builds a new helper, so the list is taken from fresh
        // helper keys each time.
        return Arrays.asList(getPropertiesHelper().getKeys());
    }

    @Override
    public BasePropertiesHelper<CameraPropertiesMethod> getPropertiesHelper() {
        // Subclasses that do not override this get the same helper class and so the same keys.
        return new ALPropertiesHelperIPC016();
    }

    @Override
    public Map<CameraPropertiesMethod, Boolean> notSupportMap() {
        Map<CameraPropertiesMethod, Boolean> notSupportMap = new HashMap<>();
        notSupportMap.put(CameraPropertiesMethod.ATTR_FULL_COLOR, false);
        notSupportMap.put(CameraPropertiesMethod.LOUD_SWITCH, false);
        notSupportMap.put(CameraPropertiesMethod.ATTR_KEY_DISTORTION_CORRECTION, false);
        return notSupportMap;
    }


}
