/*
 * Keeps one shared instance holding a Context and a string-keyed map of PinCodeData.
 */
package com.veldevan.independent.iot.api.req;

import android.content.Context;

import com.veldevan.independent.iot.api.req.bean.PinCodeData;

import java.util.HashMap;

public class IMIVerifyPinManager {

    private HashMap<String, PinCodeData> mDevicePincodeMap = new HashMap<>();
    private static IMIVerifyPinManager verifyManager;
    private Context context;

    public IMIVerifyPinManager(Context context) {
        this.context = context;
    }

    /**
     * Only the context from the first call is kept and later contexts are ignored. The constructor
     * is public, so an instance made with new does not share this map.
     */
    public static IMIVerifyPinManager getInstance(Context context) {
        if (verifyManager == null) {
            synchronized (IMIVerifyPinManager.class) {
                if (verifyManager == null) {
                    verifyManager = new IMIVerifyPinManager(context);
                }
            }
        }
        return verifyManager;
    }

}
