// Stand-in for the Alibaba IoT platform SDK (login): the platform session. Signing in with an
// auth code sends "account/authCodeLogin" (API 1.0.0, param authCode) through the API client; the
// handler's answer 200 opens the session. Signing out closes it and drops the IoT credential.
// Callbacks arrive on the main thread.
package com.aliyun.iot.aep.sdk.login;

import android.os.Handler;
import android.os.Looper;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;

public class LoginBusiness {

    public static final String PATH_AUTH_CODE_LOGIN = "account/authCodeLogin";

    private static volatile boolean login;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static boolean isLogin() {
        return login;
    }

    public static void authCodeLogin(String authCode, final ILoginCallback callback) {
        if (authCode == null || authCode.isEmpty()) {
            MAIN.post(() -> callback.onLoginFailed(-1, "authCode is empty"));
            return;
        }
        IoTRequest request = new IoTRequestBuilder().setPath(PATH_AUTH_CODE_LOGIN).setApiVersion("1.0.0")
                .addParam("authCode", authCode).build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest r, Exception e) {
                MAIN.post(() -> callback.onLoginFailed(-1, String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(IoTRequest r, IoTResponse response) {
                if (response.getCode() == 200) {
                    login = true;
                    MAIN.post(callback::onLoginSuccess);
                } else {
                    MAIN.post(() -> callback.onLoginFailed(response.getCode(), response.getMessage()));
                }
            }
        });
    }

    public static void logout(final ILogoutCallback callback) {
        login = false;
        IoTCredentialManageImpl.getInstance(null).clear();
        if (callback != null) {
            MAIN.post(callback::onLogoutSuccess);
        }
    }
}
