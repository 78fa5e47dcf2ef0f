/*
 * Camera device properties bound to one IoT id; each call to getPropertiesHelper builds a new
 * PropertiesHelperV6 holding this generation's keys and command mapping.
 */
package com.melvenex.cameralib.mijia.propreties.v6;

import com.veldevan.iot.manager.properties.base.BasePropertiesHelper;
import com.melvenex.cameralib.mijia.propreties.MJBaseCameraDeviceProperties;

import java.util.List;

public class CameraDevicePropertiesV6 extends MJBaseCameraDeviceProperties {
    public CameraDevicePropertiesV6(String iotId) {
        super(iotId);
    }

    @Override
    public BasePropertiesHelper getPropertiesHelper() {
        return new PropertiesHelperV6();
    }

    @Override
    public List<String> generateSubscribeList() {
        // Returns null for this device generation rather than an empty list.
        return null;
    }
}
