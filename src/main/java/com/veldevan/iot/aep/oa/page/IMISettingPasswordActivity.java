/*
 * Set-password page for a signed-in user: the form shows only the password and its repeat. onNext
 * checks the password rule, then that both entries match, before passing the current user and the
 * password to the user manager. The progress dialog covers the request. Success shows a toast and
 * ends with RESULT_OK; failure shows the server's message.
 */
package com.veldevan.iot.aep.oa.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.veldevan.comm.util.RegexUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.model.UserInfo;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iot.aep.oa.core.net.OACodeTips;
import com.veldevan.iot.login.R;

/**
 * 设置密码: the signed-in user, who has none yet, sets a password (typed twice).
 */
public class IMISettingPasswordActivity extends AccountFormActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, IMISettingPasswordActivity.class);
    }

    @Override
    protected void initForm() {
        mTitle.setText(R.string.imi_sdk_openaccount_pwd_no_set_tips_title);
        mTips.setText(R.string.imi_sdk_open_account_text_register_password_rule);
        // No account or code is asked for, because onNext takes the current user from the user
        // manager.
        mAccountInput.setVisibility(View.GONE);
        mCodeRoot.setVisibility(View.GONE);
        // The base form hides this field, and this page needs it for the repeat entry.
        mPasswordAgainEdit.setVisibility(View.VISIBLE);
        mNext.setText(R.string.ok_button);
    }

    @Override
    protected void onNext() {
        String password = getPassword();
        if (!RegexUtils.isPassword(password)) {
            ToastUtil.showMessage(activity(), R.string.imi_sdk_open_account_text_register_password_rule);
            return;
        }
        // Compared exactly and without trimming, as getPassword is: "abc123 " and "abc123" do not
        // match.
        if (!TextUtils.equals(password, mPasswordAgainEdit.getText().toString())) {
            ToastUtil.showMessage(activity(), R.string.device_more_add_pin_error);
            return;
        }
        // The user comes from the user manager at submit time, not from any field.
        UserInfo user = IndependentHelper.getCommUser().getUser();
        showXqProgressDialog();
        IndependentHelper.getCommUser().setPassword(user, password, new ILCallback<String>() {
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
