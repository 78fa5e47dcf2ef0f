/*
 * First step of changing the phone number. The form is filled with the signed-in user's current
 * number or email and locked, a code is sent to it, and checkOldPhoneCode3 confirms the code. On
 * success the page starts IMICheckNewPhoneActivity for a result. Only when that step returns
 * RESULT_OK does this page end with RESULT_OK, so the caller sees success once the whole change is
 * done. Backing out of step two leaves this page open.
 */
package com.veldevan.iot.aep.oa.page.changemobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iot.aep.oa.core.net.OACodeTips;
import com.veldevan.iot.aep.oa.core.net.OauthNetApi;
import com.veldevan.iot.aep.oa.page.AccountFormActivity;
import com.veldevan.iot.login.R;
import com.veldevan.sdk.login.IMIPeople;
import com.veldevan.sdk.login.LoginComponent;
import com.veldevan.sdk.login.LoginPlatform;

/**
 * 修改手机号, step one: a code sent to the current phone number (or email) proves the user owns
 * it; then the new number is asked for.
 */
public class IMICheckOldPhoneActivity extends AccountFormActivity {

    /**
     * Request code matched in onActivityResult; it only has to differ from other requests this
     * activity starts.
     */
    private static final int REQUEST_NEW_PHONE = 2101;

    public static Intent createIntent(Context context) {
        return new Intent(context, IMICheckOldPhoneActivity.class);
    }

    @Override
    protected void initForm() {
        mTitle.setText(R.string.account_phone);
        mPasswordEdit.setVisibility(android.view.View.GONE);
        LoginComponent component = LoginPlatform.getInstance().getLoginComponent();
        IMIPeople people = component == null ? null : component.getIMIPeople();
        if (people != null) {
            // The phone number wins when non-empty, otherwise the email is used, which is the
            // reverse of the change-password page's order.
            String account = TextUtils.isEmpty(people.getUserPhone()) ? people.getUserEmail() : people.getUserPhone();
            mAccountInput.setText(account);
        }
        // Disabled even when no user was found, so the field then stays empty and cannot be typed
        // in.
        mAccountInput.setEnabled(false);
    }

    @Override
    protected void onSendCode(String account) {
        // No format check here, since the account comes from the locked field.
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
        // Only the code is checked, because the account was filled from the signed-in user.
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showMessage(activity(), R.string.account_logout_code_not_sent);
            return;
        }
        showXqProgressDialog();
        IndependentHelper.getCommUser().checkOldPhoneCode3(account, getCountryCode(), code, loginTypeOf(account), new ILCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                cancelXqProgressDialog();
                // This page stays open under step two so it can pass on that step's result.
                startActivityForResult(IMICheckNewPhoneActivity.createIntent(activity()), REQUEST_NEW_PHONE);
            }

            @Override
            public void onFailed(ILException e) {
                cancelXqProgressDialog();
                OACodeTips.showOACodeTips(activity(), e.getCode(), e.getInfo());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled step two, or any other request code, leaves this page as it is.
        if (requestCode == REQUEST_NEW_PHONE && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
