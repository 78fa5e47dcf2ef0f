/*
 * Hands out one manager object per area: users, devices, push messages, device linking, members,
 * automation and the navigation API. It also exposes the Context and whether initialisation
 * succeeded.
 */
package com.veldevan.independent.iot;

import android.content.Context;

import com.veldevan.comm.IBaseSdk;
import com.veldevan.common.iot.protocol.IDeviceLinkManager;
import com.veldevan.common.iot.protocol.IDeviceManager;

public interface  ICommFactory extends IBaseSdk {

    String TUYA = "TuYa";
    String MI = "MI";

    /**
     * Holds the same text as MI.
     */
    String UserType = "MI";

    Context getContext();

    boolean isInitSuccess();

    ICommUser createUserInstance();

    IDeviceManager createDeviceInstance();

    ICommMessageManger createPushInstance();

    IDeviceLinkManager createLinkInstance();

    ICommMemberManger createMemberInstance();

    ICommAutoManager createAutoInstance();

    ICommApi createCommApiInstance();
}
