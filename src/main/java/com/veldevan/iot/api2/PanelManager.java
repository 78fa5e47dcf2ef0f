/*
 * Declares a device-panel session on the Aliyun link SDK: start, event subscription, property
 * writes and reads, and stop each report back through an IPanelCallback.
 */
package com.veldevan.iot.api2;

import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelEventCallback;

import java.util.Map;

public interface PanelManager {

    void startPanel(IPanelCallback callback);

    void subscribePanelEvents(IPanelEventCallback iPanelEventCallback, IPanelCallback callback);

    void setPanelProperties(Map<String, Object> request, IPanelCallback callback);

    void getPanelProperty(String param, IPanelCallback callback);

    void stopPanel(IPanelCallback callback);

}
