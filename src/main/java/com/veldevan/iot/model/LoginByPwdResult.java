/*
 * Holds the result of a password login: user id, authorization code, password-set state, and an
 * access and refresh token pair with their expiry values. The token fields are public and also
 * have getters that read null as "". toTokenData packs them into an ILAuthInfo, or returns null
 * when no token is present. transformBeanInfo does nothing, so every value comes from setters or
 * direct field writes.
 */
package com.veldevan.iot.model;

import android.text.TextUtils;

import com.veldevan.common.model.BaseBean;
import com.veldevan.netkit.model.ILAuthInfo;

public class LoginByPwdResult extends BaseBean {

    private String uid; //	用户id
    private String authCode; // 授权Code
    /**
     * Kept as an int, not a boolean, and the class gives no meaning to particular values.
     */
    private int isSetPwd; // 设置密码状态
    public String token;  //授权码 token
    public long token_expires_time; //token 过期时间
    /**
     * This field and refresh_token_expires_timestamp have no getter or setter. They must be
     * written through the public field and are read only by toString and toTokenData.
     */
    public long token_expires_timestamp; //具体时间
    public String refresh_token;//刷新token
    public long refresh_token_expires_time;//刷新token 过期时间
    public long refresh_token_expires_timestamp;//具体时间

    public String getAuthCode() {
        return authCode;
    }

    public int getIsSetPwd() {
        return isSetPwd;
    }

    public String getRefresh_token() {
        return refresh_token == null ? "" : refresh_token;
    }

    public long getRefresh_token_expires_time() {
        return refresh_token_expires_time;
    }

    public String getToken() {
        // Returns "" for a null token. toTokenData reads the field directly instead and treats
        // null and "" the same.
        return token == null ? "" : token;
    }

    public long getToken_expires_time() {
        return token_expires_time;
    }

    public String getUid() {
        return uid;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setIsSetPwd(int isSetPwd) {
        this.isSetPwd = isSetPwd;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public void setRefresh_token_expires_time(long refresh_token_expires_time) {
        this.refresh_token_expires_time = refresh_token_expires_time;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setToken_expires_time(long token_expires_time) {
        this.token_expires_time = token_expires_time;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        // Includes every field, both token strings among them.
        return "LoginByPwdResult{" +
                "uid='" + uid + '\'' +
                ", authCode='" + authCode + '\'' +
                ", isSetPwd=" + isSetPwd +
                ", token='" + token + '\'' +
                ", token_expires_time=" + token_expires_time +
                ", token_expires_timestamp=" + token_expires_timestamp +
                ", refresh_token='" + refresh_token + '\'' +
                ", refresh_token_expires_time=" + refresh_token_expires_time +
                ", refresh_token_expires_timestamp=" + refresh_token_expires_timestamp +
                '}';
    }

    public ILAuthInfo toTokenData() {
        // TextUtils.isEmpty is true for both null and "", so either gives null here. The refresh
        // token is not checked and may be passed on as null.
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        // Argument order is the token, its expiry time and timestamp, then the refresh token, its
        // expiry time and timestamp. Swapping any pair changes which value ILAuthInfo receives.
        return new ILAuthInfo(token, token_expires_time, token_expires_timestamp, refresh_token, refresh_token_expires_time, refresh_token_expires_timestamp);
    }

    @Override
    public void transformBeanInfo(Object response) {

    }
}
