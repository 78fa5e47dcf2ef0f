/*
 * Properties for one camera model that leave all cloud reads and writes to the base class, name
 * their keys with PropertiesHelperIPC009 and give null as the subscription list.
 */
package com.melvenex.cameralib.mijia.propreties.ipc009;

import com.veldevan.iot.manager.properties.base.BasePropertiesHelper;
import com.melvenex.cameralib.mijia.propreties.MJBaseCameraDeviceProperties;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;

import java.util.List;

public class CameraDevicePropertiesIPC009 extends MJBaseCameraDeviceProperties {

    public CameraDevicePropertiesIPC009(String did) {
        super(did);
    }

    @Override
    public List<String> generateSubscribeList() {
        return null;
    }

    @Override
    public BasePropertiesHelper<CameraPropertiesMethod> getPropertiesHelper() {
        return new PropertiesHelperIPC009();
    }

}
