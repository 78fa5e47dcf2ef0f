/*
 * Registers and unregisters listeners that receive commands as a method name, parameter string and
 * result object.
 */
package com.veldevan.common.iot.protocol.event;

public interface EventChannelManager {
    interface IEventsMsgListener {
        void onCommand(String method, String param, Object result);
    }

    void registerListener(IEventsMsgListener listener);

    void unRegisterListener(IEventsMsgListener listener);
}
