// Stand-in for the carrier one-click sign-in SDK. There is no SIM card or carrier gateway here:
// the environment check answers unavailable, and a token request fails with that answer.
package com.mobile.auth.gatewayauth;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PhoneNumberAuthHelper {

    /** The answer code of "no carrier network here". */
    public static final String CODE_ENV_UNAVAILABLE = "600008";

    private static PhoneNumberAuthHelper instance;

    private TokenResultListener listener;
    private AuthUIConfig uiConfig;
    private final List<AuthRegisterXmlConfig> xmlConfigs = new ArrayList<>();

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.listener = listener;
        return instance;
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public void setLoggerEnable(boolean enable) {
    }

    public void setAuthSDKInfo(String info) {
    }

    public String getCurrentCarrierName() {
        // Always empty here; the SDK names the SIM card's carrier.
        return "";
    }

    public void checkEnvAvailable(int type) {
        if (listener != null) {
            listener.onTokenFailed(unavailable());
        }
    }

    public boolean checkEnvAvailable() {
        return false;
    }

    public void accelerateLoginPage(int timeout, PreLoginResultListener l) {
        if (l != null) {
            l.onTokenFailed("", unavailable());
        }
    }

    public void getLoginToken(Context context, int timeout) {
        if (listener != null) {
            listener.onTokenFailed(unavailable());
        }
    }

    public void quitLoginPage() {
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        // Only stored: no sign-in page is drawn here, where the SDK styles its page with this
        // config.
        this.uiConfig = config;
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
        xmlConfigs.add(config);
    }

    public void removeAuthRegisterXmlConfig() {
        xmlConfigs.clear();
    }

    public void removeAuthRegisterViewConfig() {
    }

    private static String unavailable() {
        JSONObject o = new JSONObject();
        o.put("code", CODE_ENV_UNAVAILABLE);
        o.put("msg", "no carrier network");
        return o.toJSONString();
    }
}
