/*
 * Connects the LoginComponent flow to the device-cloud account layer. loginImpl takes one of two
 * routes. With an auth code, it signs in through LoginBusiness and reports the outcome at once.
 * Without one, it starts the login page, and the outcome comes back later through
 * onActivityResult, which the hosting Activity must forward. getIMIPeople copies the user
 * manager's UserInfo into the IMIAccount and IMIPeople shape. logoutImpl hands the logout to the
 * same user manager and reports its answer.
 */
package com.veldevan.iotplan.telvelia.iot.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.veldevan.comm.sdk.SDKType;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.model.UserInfo;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.iot.ILIotKit;
import com.veldevan.iot.aep.oa.page.mainlogin.newLoginPage.activity.NewImiLoginActivity;
import com.veldevan.sdk.login.IMIAccount;
import com.veldevan.sdk.login.IMIPeople;
import com.veldevan.sdk.login.LoginComponent;

/**
 * The app's own login component (SDK type TYPE_AL_LIVING). A login with the auth code that the
 * account server handed out ("result_auth_code" in the bundle) signs in to the device cloud with
 * it; a login without one opens the login page for a result. The person is read from the cached
 * user of the user manager.
 */
public class TelveLiaLoginImpl extends LoginComponent {

    /**
     * Bundle key that loginImpl reads; a non-empty string under it selects the direct sign-in
     * route.
     */
    public static final String KEY_RESULT_AUTH_CODE = "result_auth_code";

    public TelveLiaLoginImpl() {
        // Gives this component the TYPE_AL_LIVING value as its SDK type in LoginComponent.
        super(SDKType.TYPE_AL_LIVING.value());
    }

    @Override
    public IMIPeople getIMIPeople() {
        // Null comes back both when the user manager reports no login and when it holds no cached
        // user, so callers cannot tell the two cases apart.
        if (!ILIotKit.getUserManager().isLogin()) {
            return null;
        }
        UserInfo user = ILIotKit.getUserManager().getUser();
        if (user == null) {
            return null;
        }
        IMIAccount account = new IMIAccount();
        account.setUserID(user.getUserID());
        // The display name prefers the nickname, and a null or empty nickname falls back to the
        // user name: nickname "" and user name "u123" gives "u123".
        account.setUserName(TextUtils.isEmpty(user.getNickName()) ? user.getUserName() : user.getNickName());
        account.setIcon(user.getIconUrl());
        IMIPeople people = new IMIPeople();
        people.setImiAccount(account);
        people.setUserPhone(user.getMobile());
        people.setUserEmail(user.getEmail());
        people.setCountryCode(user.getCountryCode());
        people.setAbbreviation(user.getAbbreviation());
        people.setDomainAbbreviation(user.getDomainAbbreviation());
        people.setThirdUserInfos(user.getThirdUserInfos());
        people.setWhitelist(user.isWhitelist());
        return people;
    }

    @Override
    public void loginImpl(Context context, Bundle bundle) {
        // A null bundle, a missing key and an empty string all lead to the login-page route.
        String authCode = bundle == null ? null : bundle.getString(KEY_RESULT_AUTH_CODE);
        if (TextUtils.isEmpty(authCode)) {
            // No code yet: the login page gets it and answers through onActivityResult.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(NewImiLoginActivity.createIntent(context), ICommApi.REQUEST_LOGIN);
            } else {
                // A plain Context cannot receive an activity result, and Android requires
                // FLAG_ACTIVITY_NEW_TASK to start an activity from outside an Activity.
                Intent intent = NewImiLoginActivity.createIntent(context);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            // Nothing is reported here; this route only ends through onActivityResult.
            return;
        }
        // On success, the same auth code is handed to sendSuccess. On failure, the cloud's message
        // and code are forwarded, note the order message then code.
        LoginBusiness.authCodeLogin(authCode, new ILoginCallback() {
            @Override
            public void onLoginSuccess() {
                sendSuccess(authCode);
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                sendError(msg, code);
            }
        });
    }

    @Override
    public void logoutImpl() {
        // The user manager's result string goes to sendSuccess unchanged; a failure carries the
        // ILException's message and code.
        ILIotKit.getUserManager().logout(new ILCallback<String>() {
            @Override
            public void onSuccess(String result) {
                sendSuccess(result);
            }

            @Override
            public void onFailed(ILException e) {
                sendError(e.getMessage(), e.getCode());
            }
        });
    }

    @Override
    public void registerImpl() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Results of other requests are ignored, so a host can forward all of its results here.
        if (requestCode != ICommApi.REQUEST_LOGIN) {
            return;
        }
        // Any other result code counts as a cancel rather than an error; success here carries no
        // data, unlike the auth-code route.
        if (resultCode == ICommApi.RESULT_LOGIN_SUCCESS) {
            sendSuccess(null);
        } else {
            sendCancel();
        }
    }
}
