/*
 * Stores the last login account and two country choices as one JSON string in shared preferences,
 * and reads or clears it again. saveAccountCache serializes a new instance with fastjson under
 * SP_KEY_ACCOUNT_CACHE_POJO, getAccountCache parses that string into a fresh instance, and
 * clearAccountCache deletes it. All three hold objectLock while they access preferences, so within
 * one process these calls do not interleave with each other.
 */
package com.veldevan.iotplan.telvelia.iot.impl.bean.login.bean;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.veldevan.comm.util.SharePreUtil;
import com.veldevan.common.iot.protocol.IUserManager;
import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.third_base.model.ILIotCountry;
import com.fentaria.loglib.Ilog;

public class LoginAccountCache {
    private static final String TAG = "LoginAccountCache";
    private String account;
    private ILIotCountry serverPPCountry; //手机号注册(服务器pp)--登陆
    private ILIotCountry phoneAPPCountry; //选择国家code (本机手机上)--注册验证码
    /**
     * Public and static, so any other code that synchronizes on it also cannot run alongside the
     * three cache methods.
     */
    public static final Object objectLock = new Object();
    /**
     * Renaming this key leaves the old entry behind, and getAccountCache then returns null until
     * the next save.
     */
    public static final String SP_KEY_ACCOUNT_CACHE_POJO = "account_cache_pojo_info_v2";
    private static LoginAccountCache mLoginAccountCache = null;

    public LoginAccountCache(String account, ILIotCountry serverPPCountry, ILIotCountry phoneAPPCountry) {
        this.account = account;
        this.serverPPCountry = serverPPCountry;
        this.phoneAPPCountry = phoneAPPCountry;
    }

    /**
     * Deletes only when a non-empty value is stored; an absent or empty entry leaves preferences
     * untouched.
     */
    public static void clearAccountCache(final Context context) {
        synchronized (objectLock) {
            String cacheAccountInfo = SharePreUtil.getString(context, SP_KEY_ACCOUNT_CACHE_POJO, "");
            if (!TextUtils.isEmpty(cacheAccountInfo)) {
                SharePreUtil.deleShare(context, SP_KEY_ACCOUNT_CACHE_POJO);
            }
        }
    }

    /**
     * Each call parses a new object, so edits to the returned instance are not written back. Null
     * is returned when nothing, or an empty string, is stored.
     */
    public static LoginAccountCache getAccountCache(final Context context) {
        synchronized(objectLock){
            String cacheAccountInfo = SharePreUtil.getString(context, SP_KEY_ACCOUNT_CACHE_POJO, "");
            Log.d(TAG, "getAccountCache cacheAccountInfo : " + cacheAccountInfo);
            Ilog.d(TAG, "getAccountCache cacheAccountInfo : " + cacheAccountInfo);
            if (!TextUtils.isEmpty(cacheAccountInfo)) {
                return  JSON.parseObject(cacheAccountInfo, LoginAccountCache.class);
            }
        }
        return null;
    }

    /**
     * Lets fastjson create an instance in getAccountCache and then fill it through the setters.
     */
    public LoginAccountCache() {
    }

    /**
     *
     * @param context
     * @param account
     * @param serverPPCountry 登陆的PP国家.
     * @param phoneAPPCountry 手机本机选择的国家.
     */
    public static void saveAccountCache(final Context context, final String account, ILIotCountry serverPPCountry,
                                        ILIotCountry phoneAPPCountry, @NonNull IUserManager.LoginType type) {
        Log.d(TAG, "saveAccountCache: serverCountry " + serverPPCountry);
        Log.d(TAG, "saveAccountCache: phoneCountry " + phoneAPPCountry);
        Log.d(TAG, "saveAccountCache: account " + account);
        if ((serverPPCountry != null) && (phoneAPPCountry != null)) {
            Ilog.d(TAG, "saveAccountCache: serverCountry " + serverPPCountry.toString() + " phoneCountry " + phoneAPPCountry.toString()
                    + " account " + account);
        } else {
            Ilog.d(TAG, "saveAccountCache: serverCountry = null phoneCountry = null "
                     + " account " + account);
        }
        // For email logins the phone country is replaced by the server country. With server
        // country A and phone country B, both stored fields and setCodeCountry receive A.
        if (type == IUserManager.LoginType.Email){
            phoneAPPCountry = serverPPCountry;
        }

        synchronized(objectLock) {
            // A null or empty account writes nothing and skips setCodeCountry, so the earlier
            // cached entry stays in place.
            if (!TextUtils.isEmpty(account)) {
                LoginAccountCache accountPojo = new LoginAccountCache(account, serverPPCountry, phoneAPPCountry);
                final String toJSONString = JSON.toJSONString(accountPojo);
                Log.d(TAG, "saveAccountCache: toJSONString " + toJSONString);
                Ilog.d(TAG, "saveAccountCache: toJSONString " + toJSONString);
                SharePreUtil.putString(context, SP_KEY_ACCOUNT_CACHE_POJO, toJSONString);
                // Runs after the write and inside the lock, using the phone country as possibly
                // replaced above.
                ImiSDKManager.getInstance().setCodeCountry(context, phoneAPPCountry);
            }
        }
    }

    /**
     * Returns an empty string instead of null, so callers never need a null check on the account.
     */
    public String getAccount() {
        return account == null ? "" : account;
    }

    public ILIotCountry getPhoneAPPCountry() {
        return phoneAPPCountry;
    }

    public ILIotCountry getServerPPCountry() {
        return serverPPCountry;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPhoneAPPCountry(ILIotCountry phoneAPPCountry) {
        this.phoneAPPCountry = phoneAPPCountry;
    }

    public void setServerPPCountry(ILIotCountry serverPPCountry) {
        this.serverPPCountry = serverPPCountry;
    }

    @Override
    public String toString() {
        return "LoginAccountCache{" +
                "account='" + account + '\'' +
                ", mServerPPCountry=" + serverPPCountry +
                ", mPhoneAPPCountry=" + phoneAPPCountry +
                '}';
    }
}
