/*
 * Reset-password page built on the shared account form: the user types an account, requests a code
 * for it, then submits account, code and new password. onSendCode validates the account and asks
 * OauthNetApi for a code, passing the region's phone code and the account's login type. onNext
 * checks account, code and password in that order and stops at the first failure with a toast. It
 * then hands the user manager a UserInfo carrying the code, and success ends the page with
 * RESULT_OK.
 */
package com.veldevan.iot.aep.oa.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.veldevan.comm.util.RegexUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.model.UserInfo;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iot.aep.oa.core.net.OACodeTips;
import com.veldevan.iot.aep.oa.core.net.OauthNetApi;
import com.veldevan.iot.login.R;

/**
 * 重置密码: a code is sent to the account, and the code with a new password sets the password.
 */
public class IMIResetPasswordActivity extends AccountFormActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, IMIResetPasswordActivity.class);
    }

    @Override
    protected void initForm() {
        // The code row and password field that the base form shows are kept; only the texts
        // change.
        mTitle.setText(R.string.imi_account_reset_password);
        mTips.setText(R.string.account_text_reset_password_rule);
        mNext.setText(R.string.ok_button);
    }

    @Override
    protected void onSendCode(String account) {
        // Checked before any request, so a malformed email never triggers a code send.
        if (!isAccountValid(account)) {
            ToastUtil.showMessage(activity(), R.string.imi_account_format_error);
            return;
        }
        showXqProgressDialog();
        OauthNetApi.getInstance().sendValidateCode(account, getCountryCode(), loginTypeOf(account), new ILCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                cancelXqProgressDialog();
                // Moves focus to the code field so the user can type the code as soon as it is
                // sent.
                mCodeInput.requestFocus();
            }

            @Override
            public void onFailed(ILException e) {
                cancelXqProgressDialog();
                // Code-send errors go through checkMobileCodeError, while the final step's errors
                // use showOACodeTips.
                OACodeTips.checkMobileCodeError(activity(), e.getCode(), e.getInfo());
            }
        });
    }

    @Override
    protected void onNext() {
        String account = getAccount();
        String code = getCode();
        String password = getPassword();
        if (!isAccountValid(account)) {
            ToastUtil.showMessage(activity(), R.string.imi_account_format_error);
            return;
        }
        // Only emptiness is checked here; whether the code is right is left to the server.
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showMessage(activity(), R.string.account_logout_code_not_sent);
            return;
        }
        if (!RegexUtils.isPassword(password)) {
            ToastUtil.showMessage(activity(), R.string.imi_sdk_open_account_text_register_password_rule);
            return;
        }
        UserInfo userInfo = userOf(account);
        // The code travels inside the UserInfo rather than as its own argument.
        userInfo.setValidateCode(code);
        showXqProgressDialog();
        // The user manager takes the new password second and the region's phone code third.
        IndependentHelper.getCommUser().updateUserPassword3(userInfo, password, getCountryCode(), new ILCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                cancelXqProgressDialog();
                ToastUtil.showMessage(activity(), R.string.action_success);
                // An empty Intent comes back with RESULT_OK, so the caller gets no extra data.
                setResult(Activity.RESULT_OK, new Intent());
                finish();
            }

            @Override
            public void onFailed(ILException e) {
                cancelXqProgressDialog();
                OACodeTips.showOACodeTips(activity(), e.getCode(), e.getInfo());
            }
        });
    }
}
