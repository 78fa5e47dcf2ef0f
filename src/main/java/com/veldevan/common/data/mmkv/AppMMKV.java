/*
 * Exposes one shared AppMMKV tied to the fixed ID "mmkv_app", created through BaseMMKV when
 * getInstance first loads the holder class.
 */
package com.veldevan.common.data.mmkv;

public class AppMMKV extends BaseMMKV {
    private static final String mmkvID = "mmkv_app";

    public AppMMKV(String mmkvID) {
        super(mmkvID);
    }

    public static AppMMKV getInstance() {
        return SingletonHolder.mInstance;
    }

    private static class SingletonHolder {
        private static final AppMMKV mInstance = new AppMMKV(mmkvID);
    }
}
