/*
 * Forwards print checks to a callback and keeps a per-user opt-in flag for the experience plan.
 * Each user tag names its own private SharedPreferences file holding one boolean. A HashMap keeps
 * the last value read or written per tag, so later lookups skip the preferences.
 */
package com.telvelia.statistics.main.statistics;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户是否加入体验计划的缓存策略, 打印判断交给回调
 *
 * @see IPrintCacheStrategy
 */
public class DefaultPrintCacheStrategy implements IPrintCacheStrategy {

    private final Context mContext;
    private final IPrintCacheStrategy.IPrintCallback iPrintCallback;
    private final HashMap<String, Boolean> mHashMap = new HashMap<>();

    public DefaultPrintCacheStrategy(Context context,
                                     IPrintCacheStrategy.IPrintCallback iPrintCallback) {
        this.mContext = context;
        this.iPrintCallback = iPrintCallback;
    }

    @Override
    public boolean getPrint(int eventType, String event, Object data, Map<String, Object> extraMap) {
        return iPrintCallback.getPrint(eventType, event, data, extraMap);
    }

    @Override
    public boolean getUserIsAddPlan(String userTag) {
        // The first lookup for a tag reads its preferences (false when unset) and caches the
        // result; without a Context the answer is false and nothing is cached.
        if (mHashMap.get(userTag) == null && mContext != null) {
            SharedPreferences sp = mContext.getSharedPreferences(userTag, Context.MODE_PRIVATE);
            boolean result = sp.getBoolean("key_user_expericent_plan", false);
            mHashMap.put(userTag, result);

            return result;
        } else if (mHashMap.get(userTag) == null && mContext == null) {
            return false;
        }

        return mHashMap.get(userTag);
    }

    @Override
    public boolean saveUserIsAddPlan(boolean estimate, String userTag) {
        Boolean userIsAddPanEstimate = mHashMap.get(userTag);
        // An unchanged cached value returns early with that value instead of a write result, so
        // saving false when false is cached returns false.
        if (userIsAddPanEstimate != null && userIsAddPanEstimate == estimate) {
            return userIsAddPanEstimate;
        }
        if (mContext == null) {
            return false;
        }
        SharedPreferences.Editor edit = mContext.getSharedPreferences(userTag,
                Context.MODE_PRIVATE).edit();
        edit.putBoolean("key_user_expericent_plan", estimate);
        mHashMap.put(userTag, estimate);
        return edit.commit();
    }
}
