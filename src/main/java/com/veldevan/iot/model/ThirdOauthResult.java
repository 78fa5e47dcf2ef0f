/*
 * Holds the result of a third-party login: user id, union id, authorization code, an error
 * message, whether a phone number is bound, and access and refresh tokens with expiry values.
 * Getters for token, refresh token and union id read null as "". toTokenData packs the token
 * fields into an ILAuthInfo, or returns null when there is no token. transformBeanInfo does
 * nothing, so values come only from setters or public field writes.
 */
package com.veldevan.iot.model;

import android.text.TextUtils;

import com.veldevan.common.model.BaseBean;
import com.veldevan.netkit.model.ILAuthInfo;

public class ThirdOauthResult extends BaseBean {


    private String uid; //	用户id
    private String unionId;
    private String authCode; // 授权Code
    private String msg;// 错误信息

    /**
     * Defaults to false, so a result that was never set reads as not bound.
     */
    private boolean bindTel; // 第三方登录后是否已绑定手机号， true为已绑定，false 为未绑定

    public String token;  //授权码 token

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long token_expires_time; //token 过期时间
    /**
     * This field and refresh_token_expires_timestamp have no accessors. They are reached only
     * through the public fields and toTokenData.
     */
    public long token_expires_timestamp; //具体时间
    public String refresh_token;//刷新token
    public long refresh_token_expires_time;//刷新token 过期时间
    public long refresh_token_expires_timestamp;//具体时间

    public String getAuthCode() {
        return authCode;
    }

    public boolean isBindTel() {
        return bindTel;
    }

    public String getRefresh_token() {
        return refresh_token == null ? "" : refresh_token;
    }

    public long getRefresh_token_expires_time() {
        return refresh_token_expires_time;
    }

    public String getToken() {
        return token == null ? "" : token;
    }

    public long getToken_expires_time() {
        return token_expires_time;
    }

    public String getUid() {
        return uid;
    }

    public String getUnionId() {
        // Reads null as "", so callers get an empty string rather than null.
        return unionId == null ? "" : unionId;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setBindTel(boolean bindTel) {
        this.bindTel = bindTel;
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

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public ILAuthInfo toTokenData() {
        // A null or "" token gives null even when a refresh token is present. The refresh token
        // itself is passed on unchecked.
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        // Argument order is the token, its expiry time and timestamp, then the refresh token, its
        // expiry time and timestamp.
        return new ILAuthInfo(token, token_expires_time, token_expires_timestamp, refresh_token, refresh_token_expires_time, refresh_token_expires_timestamp);
    }

    @Override
    public void transformBeanInfo(Object response) {

    }
}
