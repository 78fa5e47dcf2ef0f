/*
 * Shared compile-time constants: a build flag, crash-reporting app id and key, intent extra keys,
 * broadcast action names and message type tags. Being static final primitives and strings, they
 * are inlined into the classes that use them. Any change needs those classes recompiled.
 */
package com.veldevan.imihome.pub;

public final class Constant {

    public static final boolean isGoogle = false;
    public static final String TX_BUGLT_AP_ID = "YOUR_BUGLY_APP_ID";
    public static final String TX_BUGLT_AP_KEY = "YOUR_BUGLY_APP_KEY";
    public static final String INTENT_KEY_FRAGMENT_PAGE = "intent_fragment_page";
    public static final String INTENT_KEY_FRAGMENT_PAGE_RED_SHOW = "intent_fragment_page_red_isShow";
    public static final String ACTION_MESSAGE_REFURBISH_SHARE = "action_message_REFURBISH_SHARE";
    public static final String ACTION_MESSAGE_REFURBISH_MOTION = "action_message_REFURBISH_MOTION";
    public static final String ACTION_RED_POINT_REFURBISH = "action_red_point_REFURBISH";
    public static final String TYPE_SHARE = "share";
    public static final String TYPE_SYSTEM = "system";
    public static final String ACTION_ACCOUNT_LOG_OUT = "action_account_log_out";
    public static final String ACTION_BIND_SERVICE_FAILED = "con.mi.test.action.BIND_SERVICE_FAILED";
    public static final String ACTION_BIND_SERVICE_SUCCEED = "con.mi.test.action.BIND_SERVICE_SUCCEED";

}
