/*
 * Camera device properties bound to one IoT id; each call to getPropertiesHelper builds a new
 * PropertiesHelperV2, which supplies the attribute keys and command names for this device
 * generation.
 */
package com.melvenex.cameralib.mijia.propreties.v2;

import com.veldevan.iot.manager.properties.base.BasePropertiesHelper;
import com.melvenex.cameralib.mijia.propreties.MJBaseCameraDeviceProperties;

import java.util.List;

public class CameraDevicePropertiesV2 extends MJBaseCameraDeviceProperties {

    public CameraDevicePropertiesV2(String iotId) {
        // Passes the IoT id up unchanged; the base class decides how it is stored and used.
        super(iotId);
    }

    @Override
    public BasePropertiesHelper getPropertiesHelper() {
        return new PropertiesHelperV2();
    }

    @Override
    public List<String> generateSubscribeList() {
        // Returns null for this device generation rather than an empty list.
        return null;
    }
}
