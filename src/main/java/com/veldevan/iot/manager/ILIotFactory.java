/*
 * Creates the API objects for this IoT back end. The device and room APIs are created on first
 * request and kept by this factory instance. The bind center, user manager, device manager and
 * thing manager come from their process-wide singletons.
 */
package com.veldevan.iot.manager;

import com.veldevan.common.iot.protocol.IUserManager;
import com.veldevan.iot.api.ILDeviceApi;
import com.veldevan.iot.api.ILUserRoomApi;
import com.veldevan.iot.api2.ApiFactory;
import com.veldevan.iot.api2.DeviceBindCenter;
import com.veldevan.iot.api2.ImiDeviceApi;
import com.veldevan.iot.api2.RoomApi;

public class ILIotFactory implements ApiFactory {

    /**
     * Created on the first createDeviceApi call and reused after that; separate factory instances
     * each hold their own.
     */
    private ILDeviceApi mDeviceApi;
    private ILUserRoomApi mUserRoomApi;

    @Override
    public DeviceBindCenter createBindCenter() {
        return ILBindCenter.getDefault();
    }

    @Override
    public ImiDeviceApi createDeviceApi() {
        if (mDeviceApi == null) {
            mDeviceApi = new ILDeviceApi();
        }
        return mDeviceApi;
    }

    @Override
    public IUserManager createUserManager() {
        return ILUserManager.getInstance();
    }

    @Override
    public RoomApi createUserRoomApi() {
        if (null == mUserRoomApi) {
            mUserRoomApi = new ILUserRoomApi();
        }
        return mUserRoomApi;
    }

    @Override
    public ILDeviceManager createDeviceManager() {
        // The same singleton that getInstance returns, so every caller shares one device cache.
        return ILDeviceManager.getInstance();
    }

    @Override
    public ILThingManager createThingManager() {
        return ILThingManager.getInstance();
    }

}
