/*
 * Second step of changing the account's phone number: the user enters the new number or email,
 * requests a code for it, and submits both. onSendCode validates the account, then asks
 * OauthNetApi for a code with the region's phone code and login type. onNext rejects an invalid
 * account or an empty code with one message. It then calls checkNewPhoneCode3 with the account,
 * region phone code, code and type. RESULT_OK on success lets the first step close as well.
 */
package com.veldevan.iot.aep.oa.page.changemobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.BaseBean;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iot.aep.oa.core.net.OACodeTips;
import com.veldevan.iot.aep.oa.core.net.OauthNetApi;
import com.veldevan.iot.aep.oa.page.AccountFormActivity;
import com.veldevan.iot.login.R;

/**
 * 修改手机号, step two: the new phone number (or email) and the code sent to it replace the
 * account's old one.
 */
public class IMICheckNewPhoneActivity extends AccountFormActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, IMICheckNewPhoneActivity.class);
    }

    @Override
    protected void initForm() {
        mTitle.setText(R.string.use_new_phone_binding);
        // Only the account and code are needed, so the password field is hidden.
        mPasswordEdit.setVisibility(android.view.View.GONE);
        mNext.setText(R.string.ok_button);
    }

    @Override
    protected void onSendCode(String account) {
        // Validated before the dialog opens, so a bad account shows only a toast and sends no
        // request.
        if (!isAccountValid(account)) {
            ToastUtil.showMessage(activity(), R.string.imi_account_format_error);
            return;
        }
        showXqProgressDialog();
        OauthNetApi.getInstance().sendValidateCode(account, getCountryCode(), loginTypeOf(account), new ILCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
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
        // An empty code also gets the account-format toast, not the code-missing one.
        if (!isAccountValid(account) || TextUtils.isEmpty(code)) {
            ToastUtil.showMessage(activity(), R.string.imi_account_format_error);
            return;
        }
        showXqProgressDialog();
        // The argument order differs from bindAccount: here the region's phone code comes before
        // the code.
        IndependentHelper.getCommUser().checkNewPhoneCode3(account, getCountryCode(), code, loginTypeOf(account), new ILCallback<BaseBean>() {
            @Override
            public void onSuccess(BaseBean data) {
                cancelXqProgressDialog();
                ToastUtil.showMessage(activity(), R.string.action_success);
                // IMICheckOldPhoneActivity waits for this result before finishing itself.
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
