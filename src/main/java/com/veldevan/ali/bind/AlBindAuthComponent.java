/*
 * Implements the bind component with the Aliyun account bind service. Bind needs a
 * FragmentActivity to run the authorization, while query and unbind need no page. Every cloud
 * reply goes through toBindInfo into sendSuccess, and every failure passes the service's message
 * and code to sendError. The Alipay app ID goes to AuthConfigManager when the component is built,
 * before any bind.
 */
package com.veldevan.ali.bind;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.sdk.account.bind.AccountBindService;
import com.aliyun.iot.sdk.account.bind.AuthConfigManager;
import com.aliyun.iot.sdk.account.bind.Callback;
import com.veldevan.sdk.ComponentType;
import com.veldevan.sdk.bind.BindComponent;
import com.veldevan.sdk.bind.BindInfo;

/**
 * 支付宝账号绑定：Alipay 授权拿到 auth code 后由云端绑定到当前账号，查询与解绑也走云端。
 */
public class AlBindAuthComponent extends BindComponent {

    private static final String ACCOUNT_TYPE = "ALIPAY";

    public AlBindAuthComponent(String name, String aliPayId) {
        super(ComponentType.BIND, name);
        // Set on the AuthConfigManager instance at construction, so it is in place before doBind
        // is called.
        AuthConfigManager.getInstance().setAppID(aliPayId);
    }

    /**
     * 授权需要页面，没有页面时直接报错
     */
    @Override
    protected void doBind() {
        sendError("bind needs an activity", -1);
    }

    @Override
    protected void doBind(Context context) {
        // Any other context, including null, falls back to doBind(), which reports error code −1.
        if (!(context instanceof FragmentActivity)) {
            doBind();
            return;
        }
        AccountBindService.getInstance().bindAccount((FragmentActivity) context, new BindCallback());
    }

    /**
     * 查询当前账号绑定的支付宝账号
     */
    @Override
    protected void loadData(String data) {
        // Reports the bound account through BindCallback, the same path a bind takes.
        AccountBindService.getInstance().queryBindedAccount(new BindCallback());
    }

    @Override
    protected void doUnBind() {
        AccountBindService.getInstance().unBindAccount(new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // Unbind success also goes through toBindInfo, so listeners receive a BindInfo in
                // every success case.
                sendSuccess(toBindInfo(data));
            }

            @Override
            public void onFailure(int code, String message, Exception ex) {
                sendError(message, code);
            }
        });
    }

    /**
     * The type defaults to ALIPAY and is replaced only by a non-null accountType; setOtherId isn't
     * called when data is null, and it gets null when the reply lacks accountId.
     */
    private static BindInfo toBindInfo(JSONObject data) {
        BindInfo info = new BindInfo();
        info.setOtherType(ACCOUNT_TYPE);
        if (data != null) {
            // the same fields the bound-account screen shows
            if (data.getString("accountType") != null) {
                info.setOtherType(data.getString("accountType"));
            }
            info.setOtherId(data.getString("accountId"));
        }
        return info;
    }

    /**
     * Shared by bind and query, both of which report a BindInfo on success.
     */
    private class BindCallback implements Callback<JSONObject> {
        @Override
        public void onSuccess(JSONObject data) {
            sendSuccess(toBindInfo(data));
        }

        @Override
        public void onFailure(int code, String message, Exception ex) {
            sendError(message, code);
        }
    }
}
