/*
 * Base for single-form account pages. initView binds the shared layout's widgets, hides the
 * repeat-password field and the agreement box, then calls the subclass's initForm to adjust the
 * form. setListener sends the back button to finish, the send-code button to onSendCode with the
 * trimmed account, and the next button to onNext. Subclasses read input through getAccount,
 * getCode and getPassword, and build a UserInfo with userOf. They wrap each request in
 * showXqProgressDialog and cancelXqProgressDialog, which share the one dialog field.
 */
package com.veldevan.iot.aep.oa.page;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.util.RegexUtils;
import com.veldevan.common.iot.model.UserInfo;
import com.veldevan.common.iot.protocol.IUserManager;
import com.veldevan.iot.login.R;
import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.third_base.model.ILIotCountry;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

/**
 * The account pages that ask for an account, a code sent to it and a password: each page shows
 * the fields it needs and says what its code and next button do. An account with "@" is an
 * email, any other a phone number of the chosen region.
 */
public abstract class AccountFormActivity extends BaseImiActivity implements View.OnClickListener {

    protected TextView mTitle;
    protected TextView mTips;
    protected EditText mAccountInput;
    protected View mCodeRoot;
    protected EditText mCodeInput;
    protected Button mSendCode;
    protected EditText mPasswordEdit;
    protected EditText mPasswordAgainEdit;
    protected CheckBox mAgreeCheck;
    protected Button mNext;
    /**
     * Holds at most one progress dialog at a time, and is null when none is showing.
     */
    private XQProgressDialog mXQProgressDialog;

    @Override
    public int getLayoutId() {
        return R.layout.imi_account_form;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    public void initView() {
        mTitle = findView(R.id.title_bar_title);
        mTips = findView(R.id.account_tips);
        mAccountInput = findView(R.id.account_input);
        mCodeRoot = findView(R.id.code_root);
        mCodeInput = findView(R.id.code_input);
        mSendCode = findView(R.id.send_code);
        mPasswordEdit = findView(R.id.password_edit);
        mPasswordAgainEdit = findView(R.id.password_again_edit);
        mAgreeCheck = findView(R.id.agree_check);
        mNext = findView(R.id.next);
        // Both fields are hidden here, before initForm runs, so a subclass that needs one must
        // make it visible there.
        mPasswordAgainEdit.setVisibility(View.GONE);
        mAgreeCheck.setVisibility(View.GONE);
        // Runs last, so the subclass sees every view bound and the default visibilities already
        // applied.
        initForm();
    }

    /**
     * Sets the title and shows or hides the fields of this page.
     */
    protected abstract void initForm();

    /**
     * The send-code button was pressed for this account.
     */
    protected void onSendCode(String account) {

    }

    /**
     * The next button was pressed.
     */
    protected abstract void onNext();

    @Override
    public void initData() {

    }

    @Override
    public void setListener() {
        findView(R.id.title_bar_return).setOnClickListener(this);
        mSendCode.setOnClickListener(this);
        mNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_return) {
            finish();
        } else if (id == R.id.send_code) {
            // The account is read when the button is clicked, so a page that filled and locked the
            // field sends that prefilled value.
            onSendCode(getAccount());
        } else if (id == R.id.next) {
            onNext();
        }
    }

    protected String getAccount() {
        return mAccountInput.getText().toString().trim();
    }

    protected String getCode() {
        return mCodeInput.getText().toString().trim();
    }

    protected String getPassword() {
        // Not trimmed: spaces count as part of the password and are judged by each page's password
        // rule.
        return mPasswordEdit.getText().toString();
    }

    protected static IUserManager.LoginType loginTypeOf(String account) {
        return account.contains("@") ? IUserManager.LoginType.Email : IUserManager.LoginType.Phone;
    }

    /**
     * The user of an account: its phone number or email and its login type.
     */
    protected static UserInfo userOf(String account) {
        UserInfo userInfo = new UserInfo();
        IUserManager.LoginType type = loginTypeOf(account);
        userInfo.setType(type);
        // Only one of mobile or email is set, matching the type chosen by loginTypeOf.
        if (type == IUserManager.LoginType.Phone) {
            userInfo.setMobile(account);
        } else {
            userInfo.setEmail(account);
        }
        return userInfo;
    }

    /**
     * The chosen region's phone code, empty when none is chosen.
     */
    protected String getCountryCode() {
        ILIotCountry country = ImiSDKManager.getInstance().getCodeCountry(this);
        return country == null ? "" : country.getCode();
    }

    protected String getDomainAbbreviation() {
        ILIotCountry country = ImiSDKManager.getInstance().getCodeCountry(this);
        // Uses the same lookup as getCountryCode but returns the region's domain abbreviation, or
        // an empty string when no region is chosen.
        return country == null ? "" : country.getDomainAbbreviation();
    }

    /**
     * An email must look like one and a phone number may not be empty.
     */
    protected boolean isAccountValid(String account) {
        if (TextUtils.isEmpty(account)) {
            return false;
        }
        // A phone account passes whenever it is non-empty, so "12ab" passes as a phone number. Any
        // account with "@" must also satisfy RegexUtils.checkEmail.
        return loginTypeOf(account) == IUserManager.LoginType.Phone || RegexUtils.checkEmail(account);
    }

    protected void showXqProgressDialog() {
        // Cancelling first keeps a single dialog: a second call while one is showing replaces it
        // instead of leaving the old one on screen.
        cancelXqProgressDialog();
        mXQProgressDialog = new XQProgressDialog(this);
        mXQProgressDialog.setMessage(getResources().getString(R.string.wait_text));
        // The dialog is not cancelable, so it stays until code calls cancelXqProgressDialog; every
        // request callback must do so on each outcome.
        mXQProgressDialog.setCancelable(false);
        mXQProgressDialog.show();
    }

    protected void cancelXqProgressDialog() {
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            // Cleared so a repeated cancel does nothing.
            mXQProgressDialog = null;
        }
    }
}
