/*
 * Declares one creation method per service, so callers obtain device, room, user, binding,
 * device-manager and thing-manager objects from a single implementation.
 */
package com.veldevan.iot.api2;

import com.veldevan.common.iot.protocol.IDeviceManager;
import com.veldevan.common.iot.protocol.IUserManager;

public interface ApiFactory {

    ImiDeviceApi createDeviceApi();

    RoomApi createUserRoomApi();

    IUserManager createUserManager();

    DeviceBindCenter createBindCenter();

    IDeviceManager createDeviceManager();

    ThingManager createThingManager();
}
