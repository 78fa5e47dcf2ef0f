// Stand-in for the Alibaba IoT platform SDK (credential manager). The credential comes from the
// device cloud stand-in: a refresh sends "account/credential/refresh" (API 1.0.0) through the API
// client, whose handler answers with {identityId, iotToken, iotTokenExpire, refreshToken,
// refreshTokenExpire} (lifetimes in seconds). Without a session (LoginBusiness) it fails.
package com.aliyun.iot.aep.sdk.credential.IotCredentialManager;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;

public class IoTCredentialManageImpl implements IoTCredentialManage {

    public static final String PATH_REFRESH = "account/credential/refresh";

    private static final IoTCredentialManageImpl INSTANCE = new IoTCredentialManageImpl();

    private volatile IoTCredentialData credential = new IoTCredentialData();
    private volatile IoTTokenInvalidListener invalidListener;

    public static IoTCredentialManageImpl getInstance(Application application) {
        return INSTANCE;
    }

    @Override
    public IoTCredentialData getIoTCredential() {
        return credential;
    }

    @Override
    public String getIoTIdentity() {
        return credential.identity;
    }

    @Override
    public void setIotTokenInvalidListener(IoTTokenInvalidListener listener) {
        this.invalidListener = listener;
    }

    /** The cloud rejected the token: the listener set last is told. */
    public void onIoTTokenInvalid() {
        IoTTokenInvalidListener listener = invalidListener;
        if (listener != null) {
            listener.onIoTTokenInvalid();
        }
    }

    /** Signing out drops the credential. */
    public void clear() {
        credential = new IoTCredentialData();
    }

    @Override
    public void asyncRefreshIoTCredential(final IoTCredentialListener listener) {
        if (!LoginBusiness.isLogin()) {
            listener.onRefreshIoTCredentialFailed(new IoTCredentialManageError(
                    IoTCredentialManageError.ERROR_NOT_LOGIN, "not logged in"));
            return;
        }
        IoTRequest request = new IoTRequestBuilder().setPath(PATH_REFRESH).setApiVersion("1.0.0")
                .setAuthType("iotAuth").addParam("refreshToken", credential.refreshToken).build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest r, Exception e) {
                listener.onRefreshIoTCredentialFailed(new IoTCredentialManageError(
                        IoTCredentialManageError.ERROR_REFRESH_FAILED, String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(IoTRequest r, IoTResponse response) {
                JSONObject data = response.getCode() == 200 && response.getData() != null
                        ? JSON.parseObject(String.valueOf(response.getData())) : null;
                if (data == null || data.getString("iotToken") == null) {
                    listener.onRefreshIoTCredentialFailed(new IoTCredentialManageError(
                            IoTCredentialManageError.ERROR_REFRESH_FAILED, response.getCode() + " " + response.getMessage()));
                    return;
                }
                long now = System.currentTimeMillis();
                IoTCredentialData c = new IoTCredentialData();
                c.identity = data.getString("identityId");
                c.iotToken = data.getString("iotToken");
                c.iotTokenCreateTime = now;
                c.iotTokenExpireTime = data.getLongValue("iotTokenExpire") * 1000L;
                c.refreshToken = data.getString("refreshToken");
                c.refreshTokenCreateTime = now;
                c.refreshTokenExpireTime = data.getLongValue("refreshTokenExpire") * 1000L;
                credential = c;
                listener.onRefreshIoTCredentialSuccess(c);
            }
        });
    }
}
