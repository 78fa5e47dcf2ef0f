/*
 * A LoginComponent that links the signed-in user to a third-party account through the IoT API
 * gateway. loginImpl starts an OAuth activity for a result, and onActivityResult turns the
 * returned auth code or error into sendSuccess, sendError or sendCancel. getLoginState asks the
 * gateway for the current binding and reports it as bound only when three identifying fields are
 * all non-empty. logoutImpl sends an unbind request and reports its outcome the same way.
 */
package com.veldevan.iotplan.telvelia.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.veldevan.comm.sdk.SDKType;
import com.veldevan.sdk.login.IMIPeople;
import com.veldevan.sdk.login.LoginComponent;

import org.json.JSONObject;

public class ALMJLoginImpl extends LoginComponent {
    private final String TAG = "ALMJLoginImpl";

    /**
     * onActivityResult acts only on OK results carrying this request code.
     */
    public static final int REQUEST_CODE_TAOBAO_AUTH = 1002;

    public ALMJLoginImpl() {
        super(SDKType.TYPE_AL_LIVING_MJ.value());
    }

    @Override
    public void registerImpl() {

    }

    //解绑
    private void doUnBind(IoTCallback callback) {
        // Differs from getBindState only in its path; version, auth type and accountType are the
        // same.
        IoTRequestBuilder builder = new IoTRequestBuilder();
        builder.setPath("/account/thirdparty/unbind");
        builder.setApiVersion("1.0.5");
        builder.setAuthType("iotAuth");
        builder.addParam("accountType", "TAOBAO");

        IoTRequest request = builder.build();
        // A new client is obtained from a fresh factory on each call, and the reply goes to
        // callback.
        new IoTAPIClientFactory().getClient().send(request, callback);
    }

    public void getBindState(IoTCallback callback) {
        IoTRequestBuilder builder = new IoTRequestBuilder();
        builder.setPath("/account/thirdparty/get");
        builder.setApiVersion("1.0.5");
        builder.setAuthType("iotAuth");
        builder.addParam("accountType", "TAOBAO");

        IoTRequest request = builder.build();
        new IoTAPIClientFactory().getClient().send(request, callback);
    }

    @Override
    public void getLoginState(ILoginState loginState) {
        // The base implementation runs first; the answer to loginState comes from the gateway
        // reply.
        super.getLoginState(loginState);
        getBindState(new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                // Transport or gateway failures go to onFail with code -1 and never to
                // onLoginState.
                loginState.onFail(-1, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                try {
                    // If data is null or not a JSONObject, the exception is caught below and
                    // reported as not bound.
                    JSONObject data = (JSONObject) ioTResponse.getData();
                    String accountId = data.optString("accountId");
                    String accountType = data.optString("accountType");
                    String linkIndentityId = data.optString("linkIndentityId");

                    boolean isLogin = false;
                    // For example, accountId "a1" and accountType "T" with an empty
                    // linkIndentityId still give false.
                    if (!TextUtils.isEmpty(accountId) && !TextUtils.isEmpty(accountType) && !TextUtils.isEmpty(linkIndentityId)) {
                        isLogin = true;
                    }
                    loginState.onLoginState(isLogin);
                } catch (Exception e) {
                    loginState.onLoginState(false);
                }
            }
        });
    }

    @Override
    public IMIPeople getIMIPeople() {
        return null;
    }

    @Override
    public void loginImpl(Context context, Bundle loginData) {
        // The flow is started for a result, so it needs an Activity; any other context only prints
        // a stack trace, and no listener callback follows.
        if (context instanceof Activity){
            Intent intent = TaobaoOauthActivity.createIntent(context);
            ((Activity)context).startActivityForResult(intent, REQUEST_CODE_TAOBAO_AUTH);
        } else {
            try {
                throw new IllegalAccessException("context muse be activity Context");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void logoutImpl() {
        doUnBind(new IoTCallback() {

            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                // The failure message is reported with code -1.
                sendError(e.getLocalizedMessage(), -1);
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                sendSuccess(ioTResponse.getMessage());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result is reported as a cancel before requestCode is checked, so this applies
        // to other request codes as well.
        if (resultCode != Activity.RESULT_OK) {
            sendCancel();
            return;
        }

        if (data == null) {
            // An OK result without data sends no callback at all.
            return;
        }

        if (requestCode == REQUEST_CODE_TAOBAO_AUTH){
            String authCode = data.getStringExtra("auth_code");
            // A missing error_code defaults to -1, which counts as an error; auth_code is then
            // passed as the error message. For example, auth_code "x" with no error_code gives
            // sendError("x", -1).
            int errorCode = data.getIntExtra("error_code", -1);

            if (errorCode != 0) {
                sendError(authCode, errorCode);
            } else {
                sendSuccess(authCode);
            }

        }
    }
}
