/*
 * Gathers the push-channel app IDs, keys and secrets as interface fields, which Java makes public
 * static final, so any class can read them.
 */
package com.veldevan.iotplan.telvelia.iot.api.constants;

public interface PushConstants {

    /**
     * 推送三方的APPKEY
     */
    String MI_APP_ID = "YOUR_MI_APP_ID";
    String MI_APP_KEY = "YOUR_MI_APP_KEY";
    String OPPO_APP_KEY = "YOUR_OPPO_APP_KEY";
    String OPPO_APP_SECRET = "YOUR_OPPO_APP_SECRET";

    /**
     * FCM APPKEY
     */
    String FCM_APP_ID = "YOUR_FCM_APP_ID";
    String FCM_SEND_ID = "YOUR_FCM_SEND_ID";

}
