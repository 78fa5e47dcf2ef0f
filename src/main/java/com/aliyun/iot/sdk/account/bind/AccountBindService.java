/*
 * Links the signed-in IoT user to a third-party account and manages that link. bindAccount first
 * runs the OpenAuthService flow to get an auth code, then bindAuthCode posts that code with the
 * configured app id to the bind API. queryBindedAccount and unBindAccount call the thirdparty get
 * and unbind APIs, keyed by the auth service's type. Every outcome reaches the caller's Callback
 * as parsed fastjson data or as a code and message, and every listener may be null. The singleton
 * also holds the DeviceTransService that getService hands out.
 */
package com.aliyun.iot.sdk.account.bind;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.OpenAuthTask;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTUIThreadCallback;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;

public class AccountBindService {

    /**
     * Decides which account provider is used: its auth() yields the auth code, and its getType()
     * is sent as accountType.
     */
    private OpenAuthService authService;

    /**
     * Single DeviceTransService shared by all callers of getService.
     */
    private DeviceTransService deviceTransService;

    /**
     * Private so that instances come only from getInstance.
     */
    private AccountBindService() {
        authService = new AlipayOpenAuthService();
        deviceTransService = new DeviceTransService();
    }

    private static AccountBindService instance;

    /**
     * Lazily creates the shared instance; the second null check inside the lock stops two threads
     * that both saw null from each building one.
     */
    public static AccountBindService getInstance() {
        if(instance == null) {
            synchronized (AccountBindService.class) {
                if(instance == null) instance = new AccountBindService();
            }
        }
        return instance;
    }

    /**
     * The listener is told once: by bindAuthCode when auth succeeds, or directly with the auth
     * result code and memo for any other code.
     */
    public void bindAccount(FragmentActivity fragmentActivity, final Callback<JSONObject> listener) {
        authService.auth(fragmentActivity, new OpenAuthTask.Callback() {
            @Override
            public void onResult(int resultCode, String memo, Bundle bundle) {
                // Only 9000 counts as a successful authorization; the auth_code from the bundle is
                // then exchanged on the server.
                if(resultCode == 9000) {
                    bindAuthCode(bundle.getString("auth_code"), listener);
                } else {
                    if(listener != null) {
                        listener.onFailure(resultCode, memo, null);
                    }
                }
            }
        });
    }

    /**
     * Matches the exact class only: DeviceTransService.class returns the shared instance, while
     * null or any other class returns null.
     */
    public <T> T getService(Class<T> clazz) {
        if(clazz == null) return null;
        if(clazz == DeviceTransService.class) {
            return (T) deviceTransService;
        }
        return null;
    }

    /**
     * Fetches the third-party account currently linked for this provider's accountType.
     */
    public void queryBindedAccount(final Callback<JSONObject> listener) {
        IoTRequest request = new IoTRequestBuilder()
                .setPath("/account/thirdparty/get")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.5")
                .setAuthType("iotAuth")
                .addParam("accountType", authService.getType())
                .build();

        new IoTAPIClientFactory().getClient().send(request, new IoTUIThreadCallback(new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                if(listener != null) {
                    // Transport errors are reported as code 400 with the exception attached.
                    listener.onFailure(400, e.getMessage(), e);
                }
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                if(response.getCode() != 200) {
                    if(listener != null) {
                        listener.onFailure(response.getCode(), response.getMessage(), null);
                    }
                    return;
                }
                Object data = response.getData();
                JSONObject res = new JSONObject();
                // A 200 response whose data is not an org.json.JSONObject, including null data,
                // still succeeds with an empty JSONObject.
                if(data instanceof org.json.JSONObject) {
                    res = JSON.parseObject(data.toString());
                }
                if(listener != null) {
                    listener.onSuccess(res);
                }
            }
        }));
    }

    /**
     * Removes the link for this provider's accountType; unlike queryBindedAccount, a 200 response
     * with null data is a failure here.
     */
    public void unBindAccount(final Callback<JSONObject> listener) {
        IoTRequest request = new IoTRequestBuilder()
                .setPath("/account/thirdparty/unbind")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.5")
                .setAuthType("iotAuth")
                .addParam("accountType", authService.getType())
                .build();

        new IoTAPIClientFactory().getClient().send(request, new IoTUIThreadCallback(new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                if(listener != null) {
                    // Unlike queryBindedAccount, the exception itself is not passed on, only its
                    // message.
                    listener.onFailure(400, e.getMessage(), null);
                }
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                if(response.getCode() == 200 && response.getData() != null) {
                    if(listener != null) {
                        listener.onSuccess(JSON.parseObject(response.getData().toString()));
                    }
                } else {
                    if(listener != null) {
                        listener.onFailure(response.getCode(), response.getMessage(), null);
                    }
                }
            }
        }));
    }

    /**
     * Exchanges the auth code for a binding, using the app id from AuthConfigManager, which must
     * be set through setAppID beforehand.
     */
    private void bindAuthCode(String authCode, final Callback<JSONObject> listener) {
        // Catches a missing auth_code in the bundle, whether null or empty, and fails with 4000
        // without any network call.
        if(TextUtils.isEmpty(authCode)) {
            if(listener != null) {
                listener.onFailure(4000, "error", null);
            }
            return;
        }

        IoTRequest request = new IoTRequestBuilder()
                .setPath("/user/account/alipay/bind")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.0")
                .setAuthType("iotAuth")
                .addParam("authCode", authCode)
                .addParam("appId", AuthConfigManager.getInstance().getAppId())
                .build();

        new IoTAPIClientFactory().getClient().send(request, new IoTUIThreadCallback(new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                if(listener != null) {
                    listener.onFailure(400, e.getMessage(), null);
                }
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                // Success needs both code 200 and non-null data; the data's string form is
                // reparsed as fastjson.
                if(response.getCode() != 200 || response.getData() == null) {
                    if(listener != null) {
                        listener.onFailure(response.getCode(), response.getMessage(), null);
                    }
                } else {
                    if(listener != null) {
                        listener.onSuccess(JSON.parseObject(response.getData().toString()));
                    }
                }
            }
        }));
    }
}
