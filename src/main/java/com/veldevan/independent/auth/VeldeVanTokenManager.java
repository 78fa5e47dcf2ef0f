/*
 * Keeps the login token, identity id and an expiry time in a shared-preferences file through a
 * lazily created singleton. Setters write to the preferences. Getters read back from them on every
 * call and refresh the in-memory copies, so the stored values are what callers see.
 */
package com.veldevan.independent.auth;

import android.text.TextUtils;

import com.veldevan.comm.BaseApplication;
import com.veldevan.comm.util.DeviceSharePreUtil;
import com.fentaria.loglib.Ilog;

@Deprecated
public class VeldeVanTokenManager {
    public final static String AUTH_TYPE = "VeldeVanTokenManager";

    public final static int TOKEN_ERROR_INVALIDATE    = -1;
    public final static int TOKEN_ERROR_AUTHENTICATOR = -2;

    public static final String SP_FILENAME_LOGIN       = "sp_filename_login";
    public static final String SP_USER_TOKEN_KEY       = "sp_user_token_key";
    public static final String SP_USER_IDENTITYID_KEY  = "sp_user_identityid_key";
    public static final String SP_EXPIRES_FLAG_KEY     = "sp_login_flag";

    private DeviceSharePreUtil mSharePrefHelper = new DeviceSharePreUtil(BaseApplication.getAppContext(), SP_FILENAME_LOGIN, "main");
    private String             mToken;
    private String             mIdentityId;

    private static volatile VeldeVanTokenManager instance;

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance, and the second check inside the lock stops two threads from each creating
     * one.
     */
    public static VeldeVanTokenManager getInstance() {
        if (instance == null) {
            synchronized (VeldeVanTokenManager.class) {
                if (instance == null) {
                    instance = new VeldeVanTokenManager();
                }
            }
        }
        return instance;
    }

    private void setIdentityId(String identityId){
        // An unchanged id, including null replacing null, skips the preferences write; setToken
        // has no such check and always writes.
        if (TextUtils.equals( mIdentityId,identityId)) {
            return;
        }
        mIdentityId = identityId;
        mSharePrefHelper.putValue(SP_USER_IDENTITYID_KEY, identityId);
    }

    public long getExpiresIn(){
        return mSharePrefHelper.getLongValue(SP_EXPIRES_FLAG_KEY);
    }

    public String getIdentityId(){
        mIdentityId = mSharePrefHelper.getStrValue(SP_USER_IDENTITYID_KEY);
        return mIdentityId;
    }

    public String getToken() {
        mToken = mSharePrefHelper.getStrValue(SP_USER_TOKEN_KEY);
        return mToken;
    }

    public boolean isExpiresInvalid(){
        Ilog.i(AUTH_TYPE," isExpiresInvalid "+System.currentTimeMillis()+"getExpiresIn() "+getExpiresIn());
        // Returns true while the current time in milliseconds is still before the stored value:
        // with 1,700 stored and a clock at 1,600 it returns true, and at 1,700 or later it returns
        // false. The result for a missing key depends on what getLongValue returns.
        return System.currentTimeMillis() < getExpiresIn();
    }

    public void setAuthInfo(String iotToken,String iotIdentityId){
        setToken(iotToken);
        setIdentityId(iotIdentityId);
    }

    public void setToken(String iotToken) {
        mToken = iotToken;
        mSharePrefHelper.putValue(SP_USER_TOKEN_KEY, iotToken);
    }

    public void setXMExpiresIn(long expiresIn) {
        // Only writes the preferences and caches nothing, so getExpiresIn always reads this value
        // back. It must be an absolute time in epoch milliseconds, since isExpiresInvalid compares
        // it with the current clock.
        mSharePrefHelper.putLong(SP_EXPIRES_FLAG_KEY, expiresIn);
    }
}
