package com.veldevan.wx;

/**
 * WeChat open platform settings of the app.
 */
public interface IWeixin {

    /**
     * The app's WeChat AppID; none is configured in this build.
     */
    String APP_ID = "";
}
