/*
 * Change-password page for the signed-in user. It reuses the reset flow and only replaces the
 * title and fills in and locks the account.
 */
package com.veldevan.iot.aep.oa.page;

import android.content.Context;
import android.content.Intent;

import com.veldevan.iot.login.R;
import com.veldevan.sdk.login.IMIPeople;
import com.veldevan.sdk.login.LoginComponent;
import com.veldevan.sdk.login.LoginPlatform;

/**
 * 修改密码: the signed-in user changes the password with a code sent to the account.
 */
public class IMISettingNewPasswordActivity extends IMIResetPasswordActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, IMISettingNewPasswordActivity.class);
    }

    @Override
    protected void initForm() {
        // super runs first so its tip and button texts are in place before the title is replaced.
        super.initForm();
        mTitle.setText(R.string.account_pwd_name_hint_v2);
        LoginComponent component = LoginPlatform.getInstance().getLoginComponent();
        IMIPeople people = component == null ? null : component.getIMIPeople();
        if (people != null) {
            // The email wins when non-empty, otherwise the phone number is shown. The field is
            // then locked so the code goes to the signed-in account.
            String account = people.getUserEmail().isEmpty() ? people.getUserPhone() : people.getUserEmail();
            mAccountInput.setText(account);
            mAccountInput.setEnabled(false);
        }
    }
}
