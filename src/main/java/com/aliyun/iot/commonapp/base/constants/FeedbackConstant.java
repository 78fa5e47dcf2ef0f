/*
 * Holds the key names and code values that feedback screens use to pass feedback data. The keys
 * are named as intent extras, and the numeric and short string codes mark feedback types and app
 * categories.
 */
package com.aliyun.iot.commonapp.base.constants;

public final class FeedbackConstant {
    public final static String KEY_FAQ_URL_HOST = "KEY_FAQ_URL_HOST";

    /**
     * Each key's value equals its own name, so the keys stay unique as long as their names differ.
     */
    public static final String INTENT_KEY_FEEDBACK_FLAG = "INTENT_KEY_FEEDBACK_FLAG";
    public static final String INTENT_KEY_FEEDBACK_DEVICE_NAME = "INTENT_KEY_FEEDBACK_DEVICE_NAME";
    public static final String INTENT_KEY_FEEDBACK_TYPE = "INTENT_KEY_FEEDBACK_TYPE";
    public static final String INTENT_KEY_FEEDBACK_DATA = "INTENT_KEY_FEEDBACK_DATA";
    public static final String INTENT_KEY_FEEDBACK_ID = "INTENT_KEY_FEEDBACK_ID";
    public static final String INTENT_KEY_FEEDBACK_IOT_ID = "INTENT_KEY_FEEDBACK_IOT_ID";
    public static final String INTENT_KEY_FEEDBACK_LOCATION = "INTENT_KEY_FEEDBACK_LOCATION";

    /**
     * The two numeric feedback types are distinct, so a reader can tell device feedback (1) from
     * app feedback (2).
     */
    public static final int FEEDBACK_TYPE_DEVICE = 1;
    public static final int FEEDBACK_TYPE_APP = 2;

    /**
     * Short code strings for app feedback categories; readers compare against these exact values,
     * so renaming one changes what matches.
     */
    public static final String FEEDBACK_TYPE_APP_ZH= "ZH";
    public static final String FEEDBACK_TYPE_APP_XBTY = "XBTY";
    public static final String FEEDBACK_TYPE_APP_QT = "QT";
    public static final String FEEDBACK_TYPE_APP_SBBD = "SBBD";


}
