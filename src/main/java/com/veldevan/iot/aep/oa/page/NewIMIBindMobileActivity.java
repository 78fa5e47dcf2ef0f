/*
 * Bind page: the user enters a phone number or email, requests a code for it, and submits both; no
 * password is asked. onSendCode validates the account before OauthNetApi sends the code. onNext
 * rejects an invalid account or an empty code with one shared message. It then passes a UserInfo
 * for the account, the code, the region's phone code and the login type to bindAccount, and
 * success ends the page with RESULT_OK.
 */
package com.veldevan.iot.aep.oa.page;

import android.app.Activity;
import android.text.TextUtils;

import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iot.aep.oa.core.net.OACodeTips;
import com.veldevan.iot.aep.oa.core.net.OauthNetApi;
import com.veldevan.iot.login.R;

/**
 * 绑定手机号: the signed-in user binds a phone number (or email) with a code sent to it.
 */
public class NewIMIBindMobileActivity extends AccountFormActivity {

    @Override
    protected void initForm() {
        mTitle.setText(R.string.use_new_phone_binding);
        // Binding needs no password, so the field the base form shows is hidden.
        mPasswordEdit.setVisibility(android.view.View.GONE);
        mNext.setText(R.string.ok_button);
    }

    @Override
    protected void onSendCode(String account) {
        if (!isAccountValid(account)) {
            ToastUtil.showMessage(activity(), R.string.imi_account_format_error);
            return;
        }
        showXqProgressDialog();
        OauthNetApi.getInstance().sendValidateCode(account, getCountryCode(), loginTypeOf(account), new ILCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                // Nothing else happens on success; unlike the reset page, focus stays where it
                // was.
                cancelXqProgressDialog();
            }

            @Override
            public void onFailed(ILException e) {
                cancelXqProgressDialog();
                OACodeTips.checkMobileCodeError(activity(), e.getCode(), e.getInfo());
            }
        });
    }

    @Override
    protected void onNext() {
        String account = getAccount();
        String code = getCode();
        // Both failures share the format-error toast, so an empty code is reported to the user as
        // a bad account.
        if (!isAccountValid(account) || TextUtils.isEmpty(code)) {
            ToastUtil.showMessage(activity(), R.string.imi_account_format_error);
            return;
        }
        showXqProgressDialog();
        // The user manager takes the code second and the region's phone code third.
        IndependentHelper.getCommUser().bindAccount(userOf(account), code, getCountryCode(), loginTypeOf(account), new ILCallback<String>() {
            @Override
            public void onSuccess(String data) {
                cancelXqProgressDialog();
                ToastUtil.showMessage(activity(), R.string.action_success);
                setResult(Activity.RESULT_OK);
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
