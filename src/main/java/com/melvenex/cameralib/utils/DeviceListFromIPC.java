/*
 * Model identifier constants for camera devices, plus two membership checks. isThere tests a model
 * against IPC_LIST, a set that the static block fills once with five of the identifiers. isRN
 * matches an rnModel against two of the cloud model strings.
 */
package com.melvenex.cameralib.utils;

import android.text.TextUtils;

import java.util.HashSet;

/**
 * ipc系列区分名称定义类，云服务定义的一些常量
 */

public class DeviceListFromIPC {
    public static final String IPC016 = "veldevan.camera.ipc016";
    public static final String IPC002 = "veldevan.camera.xiaobai";
    public static final String IPC003 = "veldevan.camera.v2";
    public static final String IPC004 = "veldevan.camera.v3";
    public static final String IPC004B = "veldevan.camera.ipc004b";
    public static final String IPC005 = "veldevan.camera.v4";
    public static final String IPC006 = "veldevan.camera.v5";
    public static final String IPC007 = "veldevan.camera.v6";
    public static final String IPC009 = "veldevan.camera.ipc009";
    public static final String IPC010 = "veldevan.camera.ipc010";
    public static final String IPC013 = "veldevan.camera.ipc013";
    public static final String IPC013B = "veldevan.camera.ipc013b";
    public static final String IPC013D = "veldevan.camera.ipc013d";
    /**
     * The static block below fills it with five entries, which fit within the initial capacity of
     * 8.
     */
    public static final HashSet<String> IPC_LIST = new HashSet<String>(8);

    /**
     * 获取组件摄像机的列表集合.
     */
    public static HashSet<String> getList() {
        // Returns the live set rather than a copy, so any change made through it also changes what
        // isThere reports.
        return IPC_LIST;
    }

    /**
     * 是否是组件摄像机.
     */
    public static boolean isThere(String deviceModel) {
        // A null or unknown model returns false.
        return IPC_LIST.contains(deviceModel);
    }

    static {
        IPC_LIST.add(DeviceListFromIPC.IPC013);
        IPC_LIST.add(DeviceListFromIPC.IPC013B);
        IPC_LIST.add(DeviceListFromIPC.IPC004B);
        IPC_LIST.add(DeviceListFromIPC.IPC013D);
        IPC_LIST.add(DeviceListFromIPC.IPC016);
    }

    /**
     * 阿里云物模型,这里是rnmodel
     */
    public static final String IPC026_AL = "a1FKrifIRwH";
    public static final String IPC031_AL = "a1B1tBn2SdK";
    public static final String IPC031_CAMERA_AL = "a1MZkl613tF";
    public static final String IPC021_AL = "a1Ikkj5vsiK";
    public static final String IPC036_AL = "a1znn6t1et8";
    public static final String IPC052_AL = "a1Od0SjKPGt";
    public static final String IPC038_AL = "a1kWMNz9FH1";

    public static boolean isRN(String rnModel) {
        // TextUtils.equals accepts null, so a null rnModel returns false; only IPC031_AL and
        // IPC031_CAMERA_AL match.
        if (TextUtils.equals(IPC031_AL, rnModel) || TextUtils.equals(IPC031_CAMERA_AL, rnModel)) {
            return true;
        } else {
            return false;
        }
    }

}
