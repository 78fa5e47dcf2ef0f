/*
 * Keys shared by the senders and receivers of intents and broadcasts; both sides must use the same
 * string for a value to be found.
 */
package com.veldevan.independent.utils;

public final class IntentConstant {

    public static final String ACTION_KEY_FINISH = "key_finish_ACTION";
    public static final String INTENT_KEY_TIMER_PAGE_INFO = "intent_key_timer_page_info";

    public static final String INTENT_KEY_TIMER_INFO = "intent_key_timer_info";
    public static final String INTENT_KEY_DAY_WEEK_ARRAY = "intent_key_day_week_array";
    public static final String INTENT_KEY_DAY_TYPE = "intent_key_day_type";
    /**
     * These three are not final, so code can reassign them at runtime and change the key for every
     * user.
     */
    public static String INTENT_KEY_FROM_RN = "intent_key_from_rn";
    public static String INTENT_KEY_LINK_TYPE = "intent_key_link_type";
    public static String INTENT_KEY_DEVICE_INFO = "key_device_deviceinfo";
    public static final String INTENT_KEY_WIFI_INFO = "intent_key_wifi_info";


}
