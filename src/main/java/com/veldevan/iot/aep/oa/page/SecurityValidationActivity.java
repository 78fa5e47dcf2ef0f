/*
 * Identity check before an account is closed. The caller passes the account name, and whether it
 * is a phone number, as extras that handleIntent stores. The form shows that name as the tip and
 * asks only for the code. onSendCode requests a closing code for the stored name. onNext checks
 * the code, then signs out through the login component, notifies logout listeners, clears the
 * cached accounts and opens the home page. The progress dialog stays up from the code check until
 * the sign-out succeeds, fails or is cancelled.
 */
package com.veldevan.iot.aep.oa.page;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iot.aep.oa.core.net.OACodeTips;
import com.veldevan.iot.aep.utils.IMILogoutManager;
import com.veldevan.iot.login.R;
import com.veldevan.iotplan.telvelia.iot.impl.TelveLiaHostApi;
import com.veldevan.iotplan.telvelia.iot.impl.bean.login.bean.LoginAccountCache;
import com.veldevan.sdk.ComponentListener;
import com.veldevan.sdk.login.LoginPlatform;

/**
 * 身份验证 before the account is closed: a code is sent to the account's phone number or email,
 * and with that code the account is closed, the user signed out and the home page opened.
 */
public class SecurityValidationActivity extends AccountFormActivity {

    /**
     * Extra keys shared by start and handleIntent; changing one without the other loses the value.
     */
    private static final String KEY_USER_NAME = "key_user_name";
    private static final String KEY_IS_PHONE = "key_is_phone_account";

    private String mUserName;
    /**
     * Defaults to false when the extra is missing, which makes onSendCode send an empty phone
     * code.
     */
    private boolean mIsPhoneAccount;

    /**
     * A static entry point, so callers always set both extras that handleIntent reads.
     */
    public static void start(Activity activity, String userName, boolean isPhoneAccount) {
        Intent intent = new Intent(activity, SecurityValidationActivity.class);
        intent.putExtra(KEY_USER_NAME, userName);
        intent.putExtra(KEY_IS_PHONE, isPhoneAccount);
        activity.startActivity(intent);
    }

    @Override
    protected void handleIntent(Intent intent) {
        // A missing extra leaves mUserName null; initForm shows this name as the tip, and
        // onSendCode sends it as the account.
        mUserName = intent.getStringExtra(KEY_USER_NAME);
        mIsPhoneAccount = intent.getBooleanExtra(KEY_IS_PHONE, false);
    }

    @Override
    protected void initForm() {
        mTitle.setText(R.string.comm_setting_verify);
        mTips.setText(mUserName);
        // The account field is hidden, so onSendCode ignores its account argument and uses the
        // stored name instead.
        mAccountInput.setVisibility(View.GONE);
        mPasswordEdit.setVisibility(View.GONE);
        mNext.setText(R.string.ok_button);
    }

    @Override
    protected void onSendCode(String account) {
        showXqProgressDialog();
        // Only a phone account needs the region's phone code.
        IndependentHelper.getCommUser().sendLogoutValidateCode(mUserName, mIsPhoneAccount ? getCountryCode() : "", new ILCallback<String>() {
            @Override
            public void onSuccess(String data) {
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
        String code = getCode();
        // Only emptiness is checked; the server decides whether the code is valid.
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showMessage(activity(), R.string.account_logout_code_not_sent);
            return;
        }
        showXqProgressDialog();
        IndependentHelper.getCommUser().logoutValidateCodeCheck(code, new ILCallback<String>() {
            @Override
            public void onSuccess(String data) {
                // Set before the sign-out starts, so it stays true even if the sign-out below
                // fails or is cancelled.
                TelveLiaHostApi.isLogout = true;
                LoginPlatform.getInstance().getLoginComponent().logout(new ComponentListener<String>() {
                    @Override
                    public void onLoading() {

                    }

                    @Override
                    public void onSuccess(String result) {
                        // Listeners hear of the sign-out before the account cache is cleared and
                        // the home page opened.
                        IMILogoutManager.getInstance().notifyLogout();
                        LoginAccountCache.clearAccountCache(SecurityValidationActivity.this);
                        // The dialog stays open until here, so it covers both the code check and
                        // the sign-out.
                        cancelXqProgressDialog();
                        IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.Home, activity());
                        finish();
                    }

                    @Override
                    public void onError(String msg, int code) {
                        // On error, and likewise on cancel, only the dialog closes: the page stays
                        // open and no message is shown.
                        cancelXqProgressDialog();
                    }

                    @Override
                    public void onCancel() {
                        cancelXqProgressDialog();
                    }
                });
            }

            @Override
            public void onFailed(ILException e) {
                cancelXqProgressDialog();
                OACodeTips.showOACodeTips(activity(), e.getCode(), e.getInfo());
            }
        });
    }
}
