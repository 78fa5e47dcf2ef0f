/*
 * A registration form built on the shared account form. initForm hides the code row and shows the
 * repeat-password field and the agreement box. onNext checks the input and opens
 * RegistAuthActivity for a result. When that page returns OK, register creates the account through
 * the user manager, and signIn then logs in with the auth code the registration returned. A
 * progress dialog opened in register stays up through both network calls and closes when either
 * one fails, is cancelled, or the login succeeds.
 */
package com.veldevan.iot.aep.oa.page.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veldevan.comm.util.RegexUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.model.UserInfo;
import com.veldevan.common.model.BaseBean;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iot.aep.oa.core.net.OACodeTips;
import com.veldevan.iot.aep.oa.page.AccountFormActivity;
import com.veldevan.iot.login.R;
import com.veldevan.iot.model.LoginByPwdResult;
import com.veldevan.sdk.ComponentListener;
import com.veldevan.sdk.login.LoginComponent;
import com.veldevan.sdk.login.LoginPlatform;

/**
 * 注册: the account and its password; the code sent to the account is checked on the
 * RegistAuthActivity page; then the account is registered and signed in.
 */
public class NewRegistActivity extends AccountFormActivity {

    /**
     * Marks the RegistAuthActivity result so onActivityResult can tell it apart from other
     * results; any other request code is ignored.
     */
    private static final int REQUEST_AUTH_CODE = 1101;

    public static Intent createIntent(Context context) {
        return new Intent(context, NewRegistActivity.class);
    }

    @Override
    protected void initForm() {
        mTitle.setText(R.string.imi_account_register);
        // The code row stays hidden because the code is entered on the RegistAuthActivity page,
        // not on this form.
        mCodeRoot.setVisibility(View.GONE);
        mPasswordAgainEdit.setVisibility(View.VISIBLE);
        mAgreeCheck.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onNext() {
        String account = getAccount();
        String password = getPassword();
        // The checks run in a fixed order, and the first one that fails shows its toast and
        // returns, so the user sees one message at a time.
        if (!isAccountValid(account)) {
            ToastUtil.showMessage(activity(), R.string.imi_account_format_error);
            return;
        }
        if (!RegexUtils.isPassword(password)) {
            ToastUtil.showMessage(activity(), R.string.imi_sdk_open_account_text_register_password_rule);
            return;
        }
        // TextUtils.equals also counts two nulls as equal; here the password is compared with the
        // confirmation field's text.
        if (!TextUtils.equals(password, mPasswordAgainEdit.getText().toString())) {
            ToastUtil.showMessage(activity(), R.string.device_more_add_pin_error);
            return;
        }
        if (!mAgreeCheck.isChecked()) {
            ToastUtil.showMessage(activity(), R.string.imi_please_read_and_agree);
            return;
        }
        // The account and region settings travel to the auth page as extras, but register later
        // reads the account again from this form, not from the result.
        Intent intent = new Intent(activity(), RegistAuthActivity.class);
        intent.putExtra("regist_account", account);
        intent.putExtra("sim_code", getCountryCode());
        intent.putExtra("domain_abbreviation", getDomainAbbreviation());
        intent.putExtra("login_type", loginTypeOf(account));
        startActivityForResult(intent, REQUEST_AUTH_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or data-less result leaves the form untouched; the "auth_code" extra may
        // still be null, and it is passed on as is.
        if (requestCode == REQUEST_AUTH_CODE && resultCode == Activity.RESULT_OK && data != null) {
            register(data.getStringExtra("auth_code"));
        }
    }

    private void register(String code) {
        String account = getAccount();
        UserInfo userInfo = userOf(account);
        // userOf builds the user from the account text, and the domain is added afterwards.
        userInfo.setDomainAbbreviation(getDomainAbbreviation());
        // The dialog is not closed when register succeeds, because signIn continues under it; only
        // the failure paths below close it.
        showXqProgressDialog();
        // The user manager takes the password second, the code third and the region's phone code
        // fourth.
        IndependentHelper.getCommUser().register(userInfo, getPassword(), code, getCountryCode(), loginTypeOf(account), new ILCallback<BaseBean>() {
            @Override
            public void onSuccess(BaseBean result) {
                // The result is cast to LoginByPwdResult, so the user manager must deliver that
                // type here or the cast throws.
                signIn(((LoginByPwdResult) result).getAuthCode());
            }

            @Override
            public void onFailed(ILException e) {
                cancelXqProgressDialog();
                // The error's code and info are turned into a user message by OACodeTips.
                OACodeTips.showOACodeTips(activity(), e.getCode(), e.getInfo());
            }
        });
    }

    /**
     * Signs the new account in to the device cloud with the auth code the registration gave.
     */
    private void signIn(String authCode) {
        Bundle bundle = new Bundle();
        // The registration's auth code goes to the login component under "result_auth_code".
        bundle.putString("result_auth_code", authCode);
        LoginPlatform.getInstance().getLoginComponent().login(activity(), bundle, new ComponentListener<String>() {
            @Override
            public void onSuccess(String result) {
                cancelXqProgressDialog();
                // The local broadcast tells in-process listeners about the login. The result code
                // is meant for the caller, such as TelveLiaHostApi, which starts this page with
                // REQUEST_REGIST.
                LocalBroadcastManager.getInstance(activity()).sendBroadcast(new Intent(LoginComponent.ACTION_LOGIN_SUCCESS));
                setResult(ICommApi.RESULT_LOGIN_SUCCESS);
                finish();
            }

            @Override
            public void onError(String message, int code) {
                cancelXqProgressDialog();
                OACodeTips.showALLoginErrorTips(activity(), code, message);
            }

            @Override
            public void onLoading() {

            }

            @Override
            public void onCancel() {
                // Cancelling only closes the dialog; the account is already registered and the
                // form stays open.
                cancelXqProgressDialog();
            }
        });
    }
}
