/*
 * Lazily created singleton registry of per-device server message objects. Like the properties
 * registry, get() locks the class on each call, and onImiFactory returns a new
 * CameraServerMessageFactory.
 */
package com.melvenex.cameralib.manager;

import com.veldevan.comm.ImiFactory;
import com.veldevan.comm.manager.ImiFactoryManager;
import com.melvenex.cameralib.device.ICameraServerMessage;
import com.melvenex.cameralib.factory.CameraServerMessageFactory;

public class CameraServerManager extends ImiFactoryManager<ICameraServerMessage> {
    private volatile static CameraServerManager instance;

    public static CameraServerManager get() {
        synchronized (CameraServerManager.class) {
            if (instance == null) {
                instance = new CameraServerManager();
            }
        }
        return instance;
    }

    @Override
    public ImiFactory onImiFactory() {
        return new CameraServerMessageFactory();
    }


}
