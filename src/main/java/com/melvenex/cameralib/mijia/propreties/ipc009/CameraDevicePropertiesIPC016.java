/*
 * Properties for a camera model that share the PropertiesHelperIPC009 naming and the base-class
 * cloud handling, give no subscription list, and override notSupportMap.
 */
package com.melvenex.cameralib.mijia.propreties.ipc009;

import com.veldevan.iot.manager.properties.base.BasePropertiesHelper;
import com.melvenex.cameralib.mijia.propreties.MJBaseCameraDeviceProperties;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraDevicePropertiesIPC016 extends MJBaseCameraDeviceProperties {

    public CameraDevicePropertiesIPC016(String did) {
        super(did);
    }

    @Override
    public List<String> generateSubscribeList() {
        return null;
    }

    @Override
    public BasePropertiesHelper<CameraPropertiesMethod> getPropertiesHelper() {
        // A new helper instance is returned on each call.
        return new PropertiesHelperIPC009();
    }

    @Override
    public Map<CameraPropertiesMethod, Boolean> notSupportMap() {
        // A fresh map is built on every call, with full color and WDR each mapped to false.
        Map<CameraPropertiesMethod, Boolean> map = new HashMap<>();
        map.put(CameraPropertiesMethod.ATTR_FULL_COLOR, false);
        map.put(CameraPropertiesMethod.ATTR_KEY_WDR, false);
        return map;
    }

}
