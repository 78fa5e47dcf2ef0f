/*
 * Password login screen built on the code-login fragment: it keeps the parent's account box and
 * next-step watcher, swaps the SMS code area for a password box, and sets the account hint and
 * keyboard by login type. On Next it checks the password format, shows a progress dialog, fills a
 * UserInfo with the account as mobile or email, and calls the common user login with the SDK's
 * country code. Success passes the returned auth code to onAuthCodeObtained; failure shows a
 * dialog for code 10004 or a tip for any other code. mPasswordInputBox is set only in
 * setupNextStepWatcher, so initLoginViews and handleArguments need that call to have run first.
 */
package com.veldevan.iot.aep.oa.page.mainlogin.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.aliyun.iot.aep.component.router.Router;
import com.veldevan.comm.util.CPResourceUtil;
import com.veldevan.comm.util.RegexUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.model.UserInfo;
import com.veldevan.common.iot.protocol.IUserManager;
import com.veldevan.common.model.BaseBean;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iot.aep.oa.core.net.OACodeTips;
import com.veldevan.iot.login.R;
import com.veldevan.iot.model.LoginByPwdResult;
import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.third_base.model.ILIotCountry;
import com.fentaria.view.ImiDialog;
import com.fentaria.view.NextStepButtonWatcher;
import com.fentaria.view.base.PasswordInputBox;

import java.lang.reflect.Field;

/**
 * 密码登录
 */
public class IMIPasswordLoginFragment extends IMICodeLoginFragment {
    public static final int REQUEST_CODE_RESET_PASSWORD = 1005;
    /**
     * Null until setupNextStepWatcher looks it up by the name "password_input".
     */
    private PasswordInputBox mPasswordInputBox;

    @Override
    protected String getNextButtonText() {
        return getResources().getString(R.string.imi_account_login);
    }

    @Override
    public void doNext(Button nextButton) {
        // The account is trimmed but the password is not, so spaces typed in a password are sent
        // as they are.
        String account = loginIdInputBox.getEditText().getText().toString().trim();
        String Password = mPasswordInputBox.getEditText().getText().toString();
        final ILIotCountry iotCountry = ImiSDKManager.getInstance().getCodeCountry(getActivity());
        hideKeyboard();
        // Only the password format is checked before the request; an invalid password stops here
        // without showing the progress dialog.
        if (!RegexUtils.isPassword(Password)) {
            ToastUtil.showMessage(activity(), R.string.imi_sdk_open_account_text_register_password_rule);
            return;
        }
        showXqProgressDialog();
        UserInfo userInfo = new UserInfo();
        // Phone login puts the account in the mobile field; any other login type puts it in the
        // email field.
        if (loginType == IUserManager.LoginType.Phone) {
            userInfo.setMobile(account);
        } else {
            userInfo.setEmail(account);
        }
        IndependentHelper.getCommUser().loginUser(userInfo, Password, iotCountry.getCode(), "", loginType, new ILCallback<BaseBean>() {
            @Override
            public void onFailed(ILException exception) {
                // The login answers asynchronously and may arrive after the fragment is detached,
                // when activity() and dialogs can no longer be used.
                if (!isAdded()) {
                    return;
                }
                cancelXqProgressDialog();
                // Code 10004 gets its own dialog; every other code is mapped to a message by
                // OACodeTips.
                if (exception.getCode() == 10004) {
                    showUserNotFoundDialog();
                } else {
                    OACodeTips.showOACodeTips(activity(), exception.getCode(), exception.getInfo());
                }
            }

            @Override
            public void onSuccess(BaseBean obj) {
                if (!isAdded()) {
                    return;
                }
                // The cast assumes a password login always delivers a LoginByPwdResult; any other
                // BaseBean throws ClassCastException here.
                LoginByPwdResult loginByPwdParams = (LoginByPwdResult) obj;
                String authCode = loginByPwdParams.getAuthCode();
                String uid = loginByPwdParams.getUid();
                onAuthCodeObtained(authCode);
            }
        });
    }

    @Override
    protected void initResetAndHotKeyButtons() {
        super.initResetAndHotKeyButtons();
        // Runs after the parent's setup so the reset-password link ends up visible in this mode.
        resetPasswordView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void updateInputType() {
        if (loginType == IUserManager.LoginType.Phone) {
            // Phone login gets a numeric keyboard; email login gets a text keyboard with the email
            // variation.
            loginIdInputBox.getEditText().setInputType(EditorInfo.TYPE_CLASS_NUMBER);
        } else {
            loginIdInputBox.getEditText().setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
    }

    @Override
    protected void setupNextStepWatcher() {
        mPasswordInputBox = findView("password_input");
        mPasswordInputBox.getEditText().setEllipsize(TextUtils.TruncateAt.END);
        getNextStepButtonWatcher().addEditTexts(loginIdInputBox.getEditText(), mPasswordInputBox.getEditText());
        // Shows the password row and removes the SMS code row from layout.
        findView(R.id.password_root).setVisibility(View.VISIBLE);
        findView(R.id.sms_code_root).setVisibility(View.GONE);
    }

    @Override
    public void handleArguments(Bundle bundle) {
        super.handleArguments(bundle);
        // Clears any password typed earlier each time new arguments are handled.
        mPasswordInputBox.getEditText().setText("");
    }

    @Override
    protected void initLoginViews() {
        super.initLoginViews();
        NextStepButtonWatcher mNextStepButtonWatcher = getNextStepButtonWatcher();
        mNextStepButtonWatcher.addEditTexts(mPasswordInputBox.getEditText());
        smsCodeInputBox.getEditText().setInputType(EditorInfo.TYPE_CLASS_NUMBER);
        // Text changes in the password box update the Next button through the shared watcher.
        mPasswordInputBox.getInputBoxWithClear().addTextChangedListener(mNextStepButtonWatcher);
        View leftIcon = mPasswordInputBox.findViewById(R.id.left_icon);
        if (leftIcon != null) {
            leftIcon.setVisibility(View.GONE);
        }
        EditText iptView = mPasswordInputBox.findViewById(R.id.input);
        if (iptView != null) {
            // The value written is a drawable resource id found by name, not a color.
            setCursorDrawableColor(iptView, CPResourceUtil.getDrawableId(activity(), "et_cursor_color"));
            iptView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            iptView.setTextColor(Color.BLACK);
        }
    }

    @Override
    public void setCursorDrawableColor(EditText input, int color) {
        try {
            // Reflection on a private TextView field; any failure is only printed and the cursor
            // keeps its default look.
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(input, color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void updateSendButtonState() {
    }

    @Override
    protected void updateLoginHint() {
        super.updateLoginHint();
        EditText editText = loginIdInputBox.getEditText();
        if (loginType == IUserManager.LoginType.Phone) {
            editText.setHint(R.string.account_pwd_name_hint_v2);
        } else {
            // Non-phone mode shows the phone and email labels joined by "/".
            editText.setHint(getResources().getString(R.string.account_phone_v2) + "/" + getResources().getString(R.string.email_text));
        }
    }

    private void doShowSetPwd() {
        // Dialog whose OK opens the settingPassword page through the router; cancel does nothing.
        ImiDialog dialog = ImiDialog.show(activity());
        dialog.setTitleText(R.string.imi_sdk_openaccount_pwd_no_set_tips_title);
        dialog.setPositiveButton(R.string.open_setting);
        dialog.setOnClickDecisionListener(new ImiDialog.OnClickDecisionListener() {
            @Override
            public void onClickCancel(View view) {

            }

            @Override
            public void onClickOk(View view) {
                Router.getInstance().toUrl(activity(), "link://account/pages/settingPassword");
            }
        });
    }

    /**
     * 账号未注册
     */
    private void showUserNotFoundDialog() {
        // Single-button dialog; both listeners are empty.
        ImiDialog dialog = ImiDialog.show(activity());
        dialog.setTitleText(R.string.account_login_auth_code_no_password);
        dialog.setCancelButtonShow(false);
        dialog.setOnClickDecisionListener(new ImiDialog.OnClickDecisionListener() {

            @Override
            public void onClickCancel(View view) {

            }

            @Override
            public void onClickOk(View view) {

            }
        });
    }
}
