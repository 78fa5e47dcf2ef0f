/*
 * Static entry point for the IoT layer. Every getter delegates to one ApiFactory, an ILIotFactory
 * held in a static field, so callers never build managers or APIs themselves. Whether a getter
 * returns a new object or a reused one is decided by that factory. As an IHomeSdkInit, onInit only
 * initializes the ChannelManager singleton with the Application.
 */
package com.veldevan.iot;

import android.app.Application;

import com.veldevan.common.core.ILInitConfig;
import com.veldevan.common.iot.protocol.IDeviceManager;
import com.veldevan.common.iot.protocol.IUserManager;
import com.veldevan.common.protocol.IHomeSdkInit;
import com.veldevan.iot.api2.ApiFactory;
import com.veldevan.iot.api2.DeviceBindCenter;
import com.veldevan.iot.api2.ImiDeviceApi;
import com.veldevan.iot.api2.RoomApi;
import com.veldevan.iot.api2.ThingManager;
import com.veldevan.iot.manager.ILIotFactory;
import com.veldevan.iot.mqtt.ChannelManager;

public class ILIotKit implements IHomeSdkInit {

    /**
     * Created once when the class is loaded and shared by all six getters.
     */
    private static final ApiFactory factory = new ILIotFactory();

    public static IDeviceManager getDeviceManager() {
        return factory.createDeviceManager();
    }

    public static ImiDeviceApi getDeviceApi() {
        return factory.createDeviceApi();
    }

    public static IUserManager getUserManager() {
        return factory.createUserManager();
    }

    public static DeviceBindCenter getBindCenter() {
        return factory.createBindCenter();
    }

    public static RoomApi getUserRoomApi() {
        return factory.createUserRoomApi();
    }
    
    public static ThingManager getThingManager() {
        return factory.createThingManager();
    }
    
    @Override
    public void onInit(Application app, ILInitConfig config) {
        // This is the only place in this class where ChannelManager receives the Application.
        ChannelManager.getInstance().init(app);
    }
}
