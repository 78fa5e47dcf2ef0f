/*
 * Holds one ICommFactory and hands out communication components from it. init must run before any
 * other method, because each one calls through the static field. The getters call the factory's
 * create methods on every request, so the factory decides whether callers get new or shared
 * instances.
 */
package com.veldevan.independent.utils;

import com.veldevan.common.iot.protocol.IDeviceLinkManager;
import com.veldevan.common.iot.protocol.IDeviceManager;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.iot.ICommAutoManager;
import com.veldevan.independent.iot.ICommFactory;
import com.veldevan.independent.iot.ICommMemberManger;
import com.veldevan.independent.iot.ICommMessageManger;
import com.veldevan.independent.iot.ICommUser;

public class IndependentHelper {
    /**
     * Set only by init; a later init replaces the factory for every call that follows.
     */
    private  static ICommFactory iCommFactory;

    public static void init(ICommFactory commFactory){
        iCommFactory = commFactory;
    }

    public static boolean isInitSuccess(){
        return iCommFactory.isInitSuccess();
    }

    public static ICommApi getImiHostApi() {
        return iCommFactory.createCommApiInstance();
    }

    public static ICommAutoManager getCommAuto(){
       return iCommFactory.createAutoInstance();
    }

    public static IDeviceLinkManager getCommLink(){
        return iCommFactory.createLinkInstance();
    }

    public static IDeviceManager getCommDeviceManager(){
        return iCommFactory.createDeviceInstance();
    }

    public static ICommMessageManger getCommMessageManger(){
        return iCommFactory.createPushInstance();
    }

    public static ICommMemberManger getCommMemberManger(){
        return iCommFactory.createMemberInstance();

    }

    public static ICommUser getCommUser(){
        return iCommFactory.createUserInstance();
    }


}
