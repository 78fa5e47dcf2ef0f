/*
 * Wraps one MMKV instance chosen by id. The instance is fetched on the first put or getString and
 * kept for all later calls, so the constructor itself never touches MMKV.
 */
package com.veldevan.common.data.mmkv;

import com.tencent.mmkv.MMKV;

/**
 * A key-value store opened under an MMKV id; the store is opened on first use, after the
 * application has initialised MMKV.
 */
public class BaseMMKV {
    private final String mMmkvID;
    private MMKV mMMKV;

    public BaseMMKV(String mmkvID) {
        mMmkvID = mmkvID;
    }

    /**
     * synchronized so that threads racing on first use all get the same instance, and later reads
     * of the field happen under the same lock.
     */
    private synchronized MMKV mmkv() {
        if (mMMKV == null) {
            mMMKV = MMKV.mmkvWithID(mMmkvID);
        }
        return mMMKV;
    }

    public void put(String key, String value) {
        // Replaces any value already stored under the key.
        mmkv().encode(key, value);
    }

    /** The text under key, or null when none is kept. */
    public String getString(String key) {
        return mmkv().decodeString(key);
    }
}
