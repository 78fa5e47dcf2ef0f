/*
 * Static access point for two token managers that callers install by assigning the public fields.
 * Until a field is set, its getters return an empty string instead of calling through, so a read
 * never touches a null manager. It also turns an auth JSON string into an ILAuthInfo.
 */
package com.veldevan.netkit.token;

import com.veldevan.common.utils.ILJsonUtils;
import com.veldevan.netkit.model.ILAuthInfo;
import com.veldevan.netkit.token.message.ITokenManager;

/**
 * <p>
 *  获取token  管理类
 */
public class TokenUtils {


    public static ITokenManager aliTokenManager;
    public static ILTokenManager telveLiaTokenManager;

    public static String getAliToken() {
        if (aliTokenManager == null) {
            return "";
        }
        return aliTokenManager.getToken();
    }

    public static String getIdentityId() {
        if (aliTokenManager == null) {
            return "";
        }
        return aliTokenManager.getIdentityId();
    }

    public static String getTelveLiaToken() {
        if (telveLiaTokenManager == null) {
            return "";
        }
        return telveLiaTokenManager.getToken();
    }


    public static  ILAuthInfo parseTokenJson(String authJson){
        // Null input returns null without parsing. Any other text goes to ILJsonUtils.fromJson,
        // and its result is returned unchanged.
        if (authJson == null){
            return null;
        }

        ILAuthInfo iLAuthInfo = ILJsonUtils.fromJson(authJson, ILAuthInfo.class);
        return iLAuthInfo;
    }
}
