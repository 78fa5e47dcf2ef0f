/*
 * Plain holder for an auth session: uid, authCode, an access token and a refresh token, each token
 * paired with an expires_time value and an expires_timestamp. Only the timestamps, read as epoch
 * milliseconds against System.currentTimeMillis, decide expiry, and an expired refresh token makes
 * the access token count as expired too.
 */
package com.veldevan.netkit.model;

import android.util.Log;

public class ILAuthInfo {

    public String uid;
    /**
     * 登录成功的authCode
     */
    public String authCode;
    /**
     * 授权时间
     */
    public String currentUtcDate;
    /**
     * iot token
     */
    public String token;
    /**
     * iot token 过期的时间
     */
    public long token_expires_time;
    /**
     * Epoch-millisecond instant read by isIotTokenExpire; the default 0 always reads as expired.
     */
    public long token_expires_timestamp;
    /**
     * refresh_token 刷新token
     */
    public String refresh_token;
    /**
     * refresh_token 过期时间
     */
    public long refresh_token_expires_time;
    public long refresh_token_expires_timestamp;

    public ILAuthInfo() {
    }

    /**
     * Blanks both tokens and zeroes the two *_time fields but keeps both *_timestamp fields, so
     * the expiry checks still read the old timestamps.
     */
    public void clear() {
        token = "";
        refresh_token = "";
        token_expires_time = 0;
        refresh_token_expires_time = 0;
    }

    /**
     * iot token 是否过期  true 过期
     */
    public boolean isIotTokenExpire() {
        Log.d("TAG", "isIotTokenExpire: token_expires_timestamp " + token_expires_timestamp);
        // An instant equal to now already counts as expired; e.g. timestamp 5000 with now 5000
        // returns true.
        if (isRefreshTokenExpire() || this.token_expires_timestamp <= System.currentTimeMillis()) {
            return true;
        }
        return false;
    }

    /**
     * refresh token 是否过期 true 过期
     */
    public boolean isRefreshTokenExpire() {
        Log.d("TAG", "isRefreshTokenExpire: refresh_token_expires_timestamp " + refresh_token_expires_timestamp);
        return this.refresh_token_expires_timestamp <= System.currentTimeMillis();
    }

    @Override
    public String toString() {
        // The label reads TokenData rather than the class name, and token values appear in full.
        return "TokenData{" +
                "uid='" + uid + '\'' +
                ", authCode='" + authCode + '\'' +
                ", currentUtcDate='" + currentUtcDate + '\'' +
                ", token='" + token + '\'' +
                ", token_expires_time=" + token_expires_time +
                ", token_expires_timestamp=" + token_expires_timestamp +
                ", refresh_token='" + refresh_token + '\'' +
                ", refresh_token_expires_time=" + refresh_token_expires_time +
                ", refresh_token_expires_timestamp=" + refresh_token_expires_timestamp +
                '}';
    }

    /**
     * Leaves both *_time fields at 0 and uid, authCode, currentUtcDate null; expiry still works
     * since it needs only timestamps.
     */
    public ILAuthInfo(String token, long token_expires_timestamp, String refresh_token, long refresh_token_expires_timestamp) {
        this.token = token;
        this.token_expires_timestamp = token_expires_timestamp;
        this.refresh_token = refresh_token;
        this.refresh_token_expires_timestamp = refresh_token_expires_timestamp;
    }

    public ILAuthInfo(String token, long token_expires_time, long token_expires_timestamp, String refresh_token, long refresh_token_expires_time, long refresh_token_expires_timestamp) {
        this.token = token;
        this.token_expires_time = token_expires_time;
        this.refresh_token_expires_time = refresh_token_expires_time;
        this.token_expires_timestamp = token_expires_timestamp;
        this.refresh_token = refresh_token;
        this.refresh_token_expires_timestamp = refresh_token_expires_timestamp;
    }
}
