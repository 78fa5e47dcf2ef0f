/*
 * Declares per-device access keyed by iotId: building and destroying ILThing objects, reading and
 * updating properties, invoking services, and reaching the event and property channel managers.
 */
package com.veldevan.iot.api2;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.iot.protocol.event.EventChannelManager;
import com.veldevan.common.iot.protocol.properties.PropertiesChannelManager;
import com.veldevan.iot.model.ILThing;

import java.util.Map;

public interface ThingManager {

    /**
     * Returns an ILThing directly, unlike the callback-based calls below; destroyThing takes that
     * same object back.
     */
    ILThing buildThing(String iotId);

    void destroyThing(ILThing iThing);

    void clearLocalCache();

    void getProperty(String iotId, String proKey, ILCallback<String> callback);

    void updateProperty(String iotId, Map<String, Object> map, ILCallback<String> callback);

    void getProperties(String iotId, ILCallback<String> callback);

    void invokeService(String iotId, String proKey, Map<String, Object> map, ILCallback<Object> callback);

    EventChannelManager getEventsChannelManager(String iotId);

    PropertiesChannelManager getPropertiesChannelManager(String iotId);
}
