/*
 * Runs the uid login as a chain of asynchronous steps, each started from the previous one's
 * success callback. First the uid and a millisecond timestamp are turned into a Security value.
 * That value feeds a request to oauth/sdk/login, whose token is stored and whose authCode is
 * passed to LoginBusiness.authCodeLogin. After that login succeeds, the IoT credential is
 * refreshed, and finally oauth/sdk/checkAndBind returns the user info handed to the caller. Every
 * failure ends in onLoginFailed. Failures after the LoginBusiness login started, meaning the login
 * itself or checkAndBind, also post a logout so no half-finished session remains.
 */
package com.veldevan.auth.c;

import android.app.Application;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import androidx.annotation.NonNull;

import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialListener;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManage;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageError;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData;
import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.veldevan.auth.b.AuthParams;
import com.veldevan.auth.callback.ILoginCallback;
import com.veldevan.auth.d.LoginService;
import com.veldevan.auth.e.SecurityHelper;
import com.veldevan.auth.model.ILUserInfo;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.utils.ILCheckUtils;
import com.veldevan.common.utils.ILJsonUtils;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.veldevan.netkit.model.ILAuthInfo;
import com.veldevan.netkit.token.TokenUtils;
import com.veldevan.security.Security;
import com.fentaria.loglib.Ilog;

/**
 * 登陆实现类
 */
public class LoginImpl implements LoginService {

    static final String TAG = "a";

    /**
     * Fire-and-forget logout. Success is ignored and failure is only logged, so callers never
     * learn whether the session was actually cleared.
     */
    final void logout() {
        logoutOnMainThread(new ILogoutCallback() {
            @Override
            public void onLogoutSuccess() {
            }

            @Override
            public void onLogoutFailed(int i, String s) {
                Ilog.e(TAG, " doLogout  onLogoutFailed code" + i + "info  " + s);
            }
        });
    }

    /**
     * Last step of the chain, reached only after the credential refresh succeeds. The body carries
     * only the appId.
     */
    final void checkAndBind(final String appId, final ILoginCallback callback) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put(AuthParams.KEY_APP_ID, appId);
        ILNetItem request = new ILNetItem.Builder()
                .apiUrl("oauth/sdk/checkAndBind")
                .params(ILJsonUtils.parseMap2JSON(params))
                .create();

        ILNetKit.getDefault().request(request, new ILRequestCallback() {

            @Override
            public void onFailed(ILException e) {
                Log.e(TAG, "CheckAndBind onFailed: " + e.toString());
                // The caller is told first. The logout that follows is only posted to the main
                // thread, so it completes after this callback returns.
                callback.onLoginFailed(e.getCode(), e.getMessage());
                logout();
            }

            @Override
            public void onSuccess(String checkAndBind) {
                Ilog.i(TAG, "CheckAndBind response: " + checkAndBind);
                // The result is null when the response has no parseable "userInfo". onLoginSuccess
                // is still called, in that case with null.
                ILUserInfo userInfo = parseUserInfo(checkAndBind);
                callback.onLoginSuccess(userInfo);
            }
        });
    }

    private void logoutOnMainThread(final ILogoutCallback callback) {
        // Posting to the main-thread handler makes LoginBusiness.logout always run on the main
        // thread, even though it is triggered from network callbacks.
        ThreadPool.MainThreadHandler.getInstance().post(() -> logoutBusiness(callback));
    }

    @Override
    public void loginWithAuthCode(String authCode, @NonNull ILoginCallback callback) {
        if (TextUtils.equals("test", authCode)) {
            callback.onLoginSuccess(null);
        } else {
            callback.onLoginFailed(-1001, "auth code error.");
        }
    }

    @Override
    public void loginWithUid(String uid, ILoginCallback callback) {
        // A null or empty uid fails at once with code -1, before any Security lookup or network
        // call.
        if (TextUtils.isEmpty(uid)) {
            callback.onLoginFailed(-1, "thirdUid is required.");
            return;
        }
        // One timestamp string feeds both the nonce and the request body. For example, uid "u1"
        // and timestamp "123" give the nonce "u1+123" and timestamp=123.
        String timestamp = String.valueOf(System.currentTimeMillis());
        Security security = SecurityHelper.createSecurity(uid, timestamp);
        // createSecurity returns null when reading the security asset throws IOException. That
        // case is thrown to the caller as an unchecked exception instead of going to the callback.
        if (security == null) {
            throw new IllegalArgumentException("获取安全图片异常，请检查图片名称及存储位置.");
        }

        final String appID = security.getAppID();
        String appKey = security.getAppKey();
        Ilog.i(TAG, "appId :" + appID);

        // 通过接口获取 登陆授权码
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put(AuthParams.KEY_APP_ID, appID);
        params.put(AuthParams.KEY_TIMESTAMP, timestamp);
        params.put(AuthParams.KEY_THIRD_UID, uid);
        params.put(AuthParams.KEY_SIGN, appKey);

        // appID is passed separately so it reaches checkAndBind at the end of the chain.
        requestLogin(params, appID, callback);
    }

    private void requestLogin(ArrayMap<String, Object> params, final String appId, final ILoginCallback callback) {
        ILNetItem request = new ILNetItem.Builder()
                .apiUrl("oauth/sdk/login")
                .params(ILJsonUtils.parseMap2JSON(params))
                .create();
        // 获取接口返回 authCode
        ILNetKit.getDefault().request(request, new ILRequestCallback() {

            @Override
            public void onSuccess(String result) {
                Ilog.i(TAG, "login response received");
                ILAuthInfo tokenInfo = TokenUtils.parseTokenJson(result);
                // A missing token or an empty authCode counts as failure with code -10000. Nothing
                // is stored in that case and the chain stops.
                if (tokenInfo == null || TextUtils.isEmpty(tokenInfo.authCode)) {
                    callback.onLoginFailed(-10000, "parse authInfo fail.");
                } else {
                    // The token is stored before the LoginBusiness login, so it stays stored even
                    // if a later step fails.
                    TokenUtils.telveLiaTokenManager.setToken(tokenInfo);
                    authCodeLogin(tokenInfo.authCode, appId, callback);
                }
            }

            @Override
            public void onFailed(ILException e) {
                Log.e(TAG, e.toString());
                callback.onLoginFailed(e.getCode(), e.getMessage());
            }
        });
    }

    private void authCodeLogin(String authCode, String appId, final ILoginCallback callback) {
        // 使用授权码登陆
        LoginBusiness.authCodeLogin(authCode, new IoTLoginCallback(this, callback, appId));
    }

    private ILUserInfo parseUserInfo(String json) {
        // User fields come from the nested "userInfo" object, while bind, state and password are
        // read from the top level of the same response. The extra fields are set only when the
        // nested object parses.
        ILUserInfo userInfo = ILJsonUtils.fromJson(ILJsonUtils.parseResultString(json, "userInfo"), ILUserInfo.class);
        if (userInfo != null) {
            userInfo.setBind(ILJsonUtils.parseJsonBoolean(json, "bind"));
            userInfo.setState(ILJsonUtils.parseJsonInt(json, "state"));
            userInfo.setPassword(ILJsonUtils.parseJsonBoolean(json, "password"));
        }
        return userInfo;
    }

    private static void logoutBusiness(ILogoutCallback callback) {
        LoginBusiness.logout(callback);
    }


    /**
     * apl 登陆结果回调
     */
    class IoTLoginCallback implements com.aliyun.iot.aep.sdk.login.ILoginCallback {

        final ILoginCallback callback;
        final LoginImpl loginImpl;
        final String appId;

        /**
         * Carries the caller's callback, the owning LoginImpl and the appId through the
         * asynchronous LoginBusiness and credential steps.
         */
        IoTLoginCallback(LoginImpl impl, ILoginCallback loginCallback, String appId) {
            this.loginImpl = impl;
            this.callback = loginCallback;
            this.appId = appId;
        }

        @Override
        public void onLoginFailed(int i, String s) {
            Log.e(TAG, "onLoginFailed code: " + i + ", errorMsg: " + s);
            callback.onLoginFailed(i, s);
            // The LoginBusiness login failed, so a logout is posted after reporting the failure.
            loginImpl.logout();
        }

        @Override
        public void onLoginSuccess() {
            Ilog.i(TAG, "LoginBusiness onLoginSuccess !");

            // BaseApp.getContext() is cast to Application. A context of any other type throws
            // ClassCastException here.
            IoTCredentialManage ioTCredentialManage = IoTCredentialManageImpl.getInstance((Application) BaseApp.getContext());
            if (ioTCredentialManage != null) {
                ioTCredentialManage.asyncRefreshIoTCredential(new CredentialRefreshListener(this));
            } else {
                // This path reports code -1001 and does not call logout.
                callback.onLoginFailed(-1001, "IoTCredentialManage NULL");
            }
        }

        /**
         * Reaches the caller's callback, the appId and the LoginImpl through the enclosing
         * IoTLoginCallback it was given.
         */
        class CredentialRefreshListener implements IoTCredentialListener {

            final IoTLoginCallback ioTLoginCallback;

            CredentialRefreshListener(IoTLoginCallback selfLoginCallback) {
                this.ioTLoginCallback = selfLoginCallback;
            }

            @Override
            public void onRefreshIoTCredentialFailed(IoTCredentialManageError ioTCredentialManageError) {
                // Reports the credential error code and the text of its detail. This path posts no
                // logout.
                ioTLoginCallback.callback.onLoginFailed(ioTCredentialManageError.errorCode,
                        ioTCredentialManageError.detail.toString());
            }

            @Override
            public void onRefreshIoTCredentialSuccess(IoTCredentialData ioTCredentialData) {
                ILCheckUtils.checkNotNull(ioTCredentialData, "asyncRefreshIoTCredential ioTCredentialData is null.");
                Ilog.i(TAG, "asyncRefreshIoTCredential ioTCredentialData :" + ioTCredentialData.toString());
                // 请求绑定登陆后用户信息
                ioTLoginCallback.loginImpl.checkAndBind(ioTLoginCallback.appId, ioTLoginCallback.callback);
            }
        }

    }
}
