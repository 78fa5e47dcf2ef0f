/*
 * Holds shared values for network monitoring: a settings-screen request code, the
 * connectivity-change broadcast action and a log tag.
 */
package com.veldevan.comm.network.utils;

public class Constants {


    //根据Activity请求code区分网络设置结果

    public static final int SETTING_REQUEST_CODE = 666;

    //动态检测网络
    public static final String ANDROID_NET_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";


    /**
     * 该java文件手机上出现的异常信息，主要用于区分
     */
    public static final String TAG = "NetListener >>>";

}
