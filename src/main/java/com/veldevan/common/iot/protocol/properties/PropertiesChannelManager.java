/*
 * Registers and unregisters listeners that receive commands as a method name and a result object,
 * with no parameter string.
 */
package com.veldevan.common.iot.protocol.properties;

public interface PropertiesChannelManager {
    interface IPropertiesMsgListener {
        void onCommand(String method, Object result);

    }

    void registerListener(IPropertiesMsgListener listener);

    void unRegisterListener(IPropertiesMsgListener listener);


}
