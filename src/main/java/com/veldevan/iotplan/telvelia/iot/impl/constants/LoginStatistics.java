/*
 * Defines string event keys and builds the JSON payload strings that go with them.
 * toErrorJsonString creates the base object with errorCode and errorDes; the account and authCode
 * builders add one more key to that object and serialise it, while the total-time builder starts a
 * fresh object with totalTime and account. Every builder catches JSONException itself, prints the
 * stack trace and returns whatever keys were added, so callers never see that exception.
 */
package com.veldevan.iotplan.telvelia.iot.impl.constants;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginStatistics {

    //获取tick
    public static final String IMIGetTick = "getTick";
    //ping Server 是否正常
    public static final String IMIPingServerResult_S = "IMIPingServerResult";
    //IMI密码登录错误
    public static final String IMILoginByPwdError_S = "IMILoginByPwdError";
    //IMI手机验证码登录错误
    public static final String IMILoginByPhoneCodeError_S = "IMILoginByPhoneCodeError";
    //IMI邮箱验证码登录错误
    public static final String IMILoginByEmailCodeError_S = "IMILoginByEmailCodeError";
    //IMI检查账号并绑定error
    public static final String IMIAccountCheckAndBindError_S = "IMIAccountCheckAndBindError";
    //IMI获取用户信息error
    public static final String IMIGetUserInfoError_S = "IMIGetUserInfoError";
    //IMI手机号注册错误
    public static final String IMIRegistByPhoneError_S = "IMIRegistByPhoneError";
    //IMI邮箱注册错误
    public static final String IMIRegistByEmailError_S = "IMIRegistByEmailError";
    //IMI通过手机号重置密码错误
    public static final String IMIResetPwdByPhoneError_S = "IMIResetPwdByPhoneError";
    //IMI通过邮箱重置密码错误
    public static final String IMIResetPwdByEmailError_S = "IMIResetPwdByEmailError";
    //ali授权的耗时
    public static final String AliAuthTotalTime = "AliAuthTotalTime";
    //ali 授权的错误码
    public static final String AliAuthError = "AliAuthError";
    //刷新ali token的错误码
    public static final String AliRefreshTokenError = "AliRefreshTokenError";
    //刷新ali token的耗时
    public static final String AliRefreshTokenTotalTime_S = "AliRefreshTokenTotalTime";

    /**
     * Builds on toErrorJsonString, so the output carries errorCode, errorDes and account; a null
     * account leaves that key out, since org.json's put removes a key given null.
     */
    public static String toDataJsonStringWithAccount(String account, String errorCode, String errorDes) {
        JSONObject json = toErrorJsonString(errorCode, errorDes);
        try {
            json.put("account", account);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static String toDataJsonStringWithAuthCode(String authCode, String errorCode, String errorDes) {
        JSONObject json = toErrorJsonString(errorCode, errorDes);
        try {
            json.put("authCode", authCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Does not start from the error object, so the result holds only totalTime and account;
     * totalTime arrives as a String and is stored as a JSON string, not a number.
     */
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

    /**
     * Returns the JSONObject itself rather than a string, so the builders above can add their key
     * before serialising it.
     */
    public static JSONObject toErrorJsonString(String errorCode, String errorDes) {
        JSONObject json = new JSONObject();
        try {
            json.put("errorCode", errorCode);
            json.put("errorDes", errorDes);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

}
