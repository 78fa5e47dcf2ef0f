/*
 * Wraps a room's device list in one field; the list is stored and returned as given and is null
 * until set.
 */
package com.veldevan.iot.model;

import com.veldevan.link.telvelia.model.ILDeviceInfo;

import java.util.List;

/**
 * The devices of a room as the server lists them.
 */
public class RoomDeviceData {

    private List<ILDeviceInfo> allDevices;

    public List<ILDeviceInfo> getAllDevices() {
        return allDevices;
    }

    public void setAllDevices(List<ILDeviceInfo> allDevices) {
        this.allDevices = allDevices;
    }
}
