/*
 * Lazily created singleton registry of per-device property objects. get() takes the class lock on
 * every call before returning the one instance, and onImiFactory hands the base ImiFactoryManager
 * a new CameraDeviceProFactory each time it is asked.
 */
package com.melvenex.cameralib.manager;

import com.veldevan.comm.ImiFactory;
import com.veldevan.comm.manager.ImiFactoryManager;
import com.veldevan.iot.manager.properties.base.BaseDeviceProperties;
import com.melvenex.cameralib.factory.CameraDeviceProFactory;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;

public class CameraPropertiesManager extends ImiFactoryManager<BaseDeviceProperties<CameraPropertiesMethod>> {
    private volatile static CameraPropertiesManager instance;

    public static CameraPropertiesManager get() {
        synchronized (CameraPropertiesManager.class) {
            if (instance == null) {
                instance = new CameraPropertiesManager();
            }
        }
        return instance;
    }

    @Override
    public ImiFactory onImiFactory() {
        return new CameraDeviceProFactory();
    }


}
