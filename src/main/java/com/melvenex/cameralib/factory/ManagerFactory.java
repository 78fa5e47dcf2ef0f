/*
 * Wraps each DeviceInfo in a new AllManager; nothing is cached, so every call returns a fresh
 * instance.
 */
package com.melvenex.cameralib.factory;

import com.veldevan.comm.ImiFactory;
import com.veldevan.common.model.DeviceInfo;
import com.melvenex.cameralib.manager.AllManager;

public class ManagerFactory implements ImiFactory<AllManager, DeviceInfo> {
    @Override
    public AllManager create(DeviceInfo deviceInfo) {
        return new AllManager(deviceInfo);
    }
}
