/*
 * Builds small JSON strings that describe login, registration, password-reset and authorization
 * outcomes, and defines constant event names to label them. toErrorJsonString makes the base
 * object holding errorCode and errorDes. The account and authCode variants add one field to that
 * object and serialize it. The total-time variant builds its own object with totalTime and account
 * instead.
 */
package com.veldevan.iot.constant;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginStatistics {
    public static final String IMIPingServerResult_S = "IMIPingServerResult";
    public static final String IMILoginByPwdError_S = "IMILoginByPwdError";
    public static final String IMILoginByEmailCodeError_S = "IMILoginByEmailCodeError";
    public static final String IMILoginByPhoneCodeError_S = "IMILoginByPhoneCodeError";
    public static final String IMIRegistByPhoneError_S = "IMIRegistByPhoneError";
    public static final String IMIRegistByEmailError_S = "IMIRegistByEmailError";
    public static final String IMIResetPwdByEmailError_S = "IMIResetPwdByEmailError";
    public static final String IMIResetPwdByPhoneError_S = "IMIResetPwdByPhoneError";
    public static final String IMIAccountCheckAndBindError_S = "IMIAccountCheckAndBindError";
    public static final String IMIGetUserInfoError_S = "IMIGetUserInfoError";
    public static final String AliAuthError = "AliAuthError";
    public static final String AliRefreshTokenError = "AliRefreshTokenError";
    public static final String AliAuthTotalTime = "AliAuthTotalTime";
    public static final String AliRefreshTokenTotalTime_S = "AliRefreshTokenTotalTime";
    public static final String IMIGetTick = "getTick";

    /**
     * Adds account to the error object. A null account drops the key, since org.json put with a
     * null value removes the mapping. For account "a", code "1" and info "x", the result holds
     * errorCode "1", errorDes "x" and account "a", all as strings.
     */
    public static String toDataJsonStringWithAccount(String account, String errCode, String errorInfo) {
        JSONObject json = toErrorJsonString(errCode, errorInfo);
        try {
            json.put("account", account);
        } catch (JSONException e) {
            // A JSONException is only printed, so the method still returns the JSON built up to
            // that point.
            e.printStackTrace();
        }
        return json.toString();
    }

    public static String toDataJsonStringWithAuthCode(String authCode, String errCode, String errorInfo) {
        JSONObject json = toErrorJsonString(errCode, errorInfo);
        try {
            json.put("authCode", authCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static String toDataJsonStringWithTotalTime(String totalTime, String account) {
        JSONObject json = new JSONObject();
        try {
            json.put("totalTime", totalTime);
            json.put("account", account);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static JSONObject toErrorJsonString(String errCode, String errorInfo) {
        JSONObject json = new JSONObject();
        try {
            json.put("errorCode", errCode);
            json.put("errorDes", errorInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
