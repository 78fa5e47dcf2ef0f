/*
 * Properties for a camera model that use PropertiesHelperIPC009 names, subscribe to every key of
 * that helper, and mark full color and WDR as false in notSupportMap.
 */
package com.melvenex.cameralib.mijia.propreties.ipc009;

import com.veldevan.iot.manager.properties.base.BasePropertiesHelper;
import com.melvenex.cameralib.mijia.propreties.MJBaseCameraDeviceProperties;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraDevicePropertiesIPC018 extends MJBaseCameraDeviceProperties {

    public CameraDevicePropertiesIPC018(String did) {
        super(did);
    }

    @Override
    public List<String> generateSubscribeList() {
        // Arrays.asList gives a fixed-size list over the helper's ATTR_KEYS array, so callers
        // cannot add or remove entries. The 14 keys come in ATTR_KEYS order.
        return Arrays.asList(getPropertiesHelper().getKeys());
    }

    @Override
    public BasePropertiesHelper<CameraPropertiesMethod> getPropertiesHelper() {
        return new PropertiesHelperIPC009();
    }

    @Override
    public Map<CameraPropertiesMethod, Boolean> notSupportMap() {
        Map<CameraPropertiesMethod, Boolean> map = new HashMap<>();
        map.put(CameraPropertiesMethod.ATTR_FULL_COLOR, false);
        map.put(CameraPropertiesMethod.ATTR_KEY_WDR, false);
        return map;
    }
}
