/*
 * Process-wide singleton manager whose factory produces ICameraClientMessage objects through
 * CameraClientMessageFactory.
 */
package com.melvenex.cameralib.manager;

import com.veldevan.comm.ImiFactory;
import com.veldevan.comm.manager.ImiFactoryManager;
import com.melvenex.cameralib.device.ICameraClientMessage;
import com.melvenex.cameralib.factory.CameraClientMessageFactory;

public class CameraClientMsgManager extends ImiFactoryManager<ICameraClientMessage> {
    private static volatile CameraClientMsgManager instance; // 声明成 volatile

    /**
     * Takes the class lock on every call. It creates the instance on the first call and returns
     * the same one afterwards.
     */
    public static CameraClientMsgManager get() {
        synchronized (CameraClientMsgManager.class) {
            if (instance == null) {
                instance = new CameraClientMsgManager();
            }
        }
        return instance;
    }

    @Override
    public ImiFactory onImiFactory() {
        return new CameraClientMessageFactory();
    }

}
