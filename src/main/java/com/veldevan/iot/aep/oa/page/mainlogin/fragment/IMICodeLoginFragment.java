/*
 * Login page where the user enters a phone number or email plus an SMS code. The send button in
 * the code box calls sendOverSeasValidateCode with the selected country code and, on success,
 * starts the box's countdown. The next button, through doNext, calls loginUser with the code; the
 * auth code it returns is passed in a bundle to the login component. Its success broadcasts
 * ACTION_login_success, sets result 101 and finishes the activity, and a password-reset result
 * with state -10002 does the same. The enabled state of the send button is recomputed by a text
 * watcher each time text changes, and loginType is forced back to Email on every resume.
 */
package com.veldevan.iot.aep.oa.page.mainlogin.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veldevan.base.IFragmentBundleCallback;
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
import com.veldevan.iot.aep.oa.hotkey.ALPhoneNumberAuth;
import com.veldevan.iot.aep.oa.page.IMIResetPasswordActivity;
import com.veldevan.iot.aep.utils.NetworkCheckOnClickListener;
import com.veldevan.iot.aep.widget.ImiSmsCodeInputBox;
import com.veldevan.iot.login.R;
import com.veldevan.iot.model.LoginByPwdResult;
import com.veldevan.sdk.ComponentListener;
import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.sdk.login.LoginPlatform;
import com.veldevan.third_base.model.ILIotCountry;
import com.fentaria.view.ImiNextStepButtonWatcher;
import com.fentaria.view.base.IMIInputBoxWithClear;

import java.lang.reflect.Field;

public class IMICodeLoginFragment extends IMIAccountFragmentTemplate implements View.OnClickListener, IFragmentBundleCallback {

    private final int CHINA_PHONE_LENGTH = 11;
    private final int PHONE_MIN_LENGTH = 11;

    private Button mHotKeyLogin;
    protected ImiSmsCodeInputBox smsCodeInputBox;
    protected IMIInputBoxWithClear loginIdInputBox;
    protected TextView resetPasswordView;

    private Button send;

    @Override
    protected void initFragmentNeed() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.imi_sdk_openaccount_fragment_code_login;
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void handleBundle(Bundle bundle) {

    }

    @Override
    protected void initData() {

    }

    /**
     * While the countdown runs, the timer owns the button, so this returns early. Otherwise the
     * check is chosen by loginType.
     */
    protected void updateSendButtonState() {
        if (smsCodeInputBox.isRunningTimer()) {
            return;
        }

        if (this.loginType == IUserManager.LoginType.Phone) {
            checkPhoneLength(send);
        } else {
            checkEmailLength(send);
        }
    }

    /**
     * Acts only when the button shows the "get code" or "resend" text, so any other label is left
     * alone. When it does act, it enables the button and sets the accent colour without looking at
     * the input length.
     */
    private void checkPhoneLength(Button sendButton) {
        boolean isSendCodeText = TextUtils.equals(sendButton.getText().toString(), getResources().getString(R.string.imi_account_text_sms_code_get));
        boolean isResendCodeText = TextUtils.equals(sendButton.getText().toString(), getResources().getString(R.string.imi_account_text_re_sms_code_get));
        if (!isSendCodeText && !isResendCodeText) {
            return;
        }
        boolean isEnabled = false;
        int length = loginIdInputBox.getEditText().getText().toString().length();
        isEnabled = true;
        sendButton.setTextColor(ContextCompat.getColor(getActivity(),
                R.color.common_colorAccent));
        sendButton.setEnabled(isEnabled);
    }

    /**
     * Enabled with the accent colour when the id field is not empty by RegexUtils.isNotEmpty,
     * otherwise disabled and grey. For example, "" leaves it disabled and "a@b" enables it.
     */
    private void checkEmailLength(Button sendButton) {
        boolean isEnabled = false;
        if (RegexUtils.isNotEmpty(loginIdInputBox.getEditText().getText().toString())) {
            isEnabled = true;
        }
        if (isEnabled) {
            sendButton.setTextColor(ContextCompat.getColor(activity(),
                    R.color.common_colorAccent));
        } else {
            sendButton.setTextColor(Color.parseColor("#B2B2B2"));
        }
        sendButton.setEnabled(isEnabled);
    }

    /**
     * Both fields are registered so the next button follows the id and the code together, and the
     * password row is hidden because this page uses a code in its place.
     */
    protected void setupNextStepWatcher() {
        getNextStepButtonWatcher()
                .addEditTexts(loginIdInputBox.getEditText(),
                        smsCodeInputBox.getEditText());
        findView(R.id.password_root).setVisibility(View.GONE);
    }

    @Override
    public void handleArguments(Bundle bundle) {
        // The "arg2" value fills the id field, and the code field is cleared so an old code is not
        // reused.
        String phone = bundle.getString("arg2");
        loginIdInputBox.getEditText().setText(phone);
        smsCodeInputBox.getEditText().setText("");
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        int what = msg.what;
    }

    protected void initResetAndHotKeyButtons() {
        resetPasswordView = (TextView) findView(R.id.reset_password);
        // INVISIBLE keeps the link's layout space, and its click listener is still attached.
        resetPasswordView.setVisibility(View.INVISIBLE);
        resetPasswordView.setOnClickListener(view ->
                startActivityForResult(
                        IMIResetPasswordActivity.createIntent(activity()),
                        IMIPasswordLoginFragment.REQUEST_CODE_RESET_PASSWORD));

        mHotKeyLogin = (Button) findView(R.id.next_hot_key_login);
        mHotKeyLogin.setOnClickListener(view -> {
            // When the one-key environment check fails, only a toast is shown and no dialog is
            // opened.
            if (!ALPhoneNumberAuth.getInstance().checkEnvAvailable()) {
                ToastUtil.showMessage(hostActivity, R.string.not_support_one_key_login);
                return;
            }
            ALPhoneNumberAuth.getInstance().showDialog();
        });
    }

    /**
     * The ids used here must exist in this layout and inside the code box. The next-step watcher
     * is registered before the send-button watcher is attached, and send is looked up only after
     * the listeners are in place.
     */
    protected void initLoginViews() {
        loginIdInputBox = (IMIInputBoxWithClear) findView(R.id.login_id);
        loginIdInputBox.setShowClearBtn(true);
        loginIdInputBox.getEditText().setHintTextColor(getResources().getColor(R.color.class_M));
        loginIdInputBox.getEditText().setTextSize(17f);

        smsCodeInputBox = (ImiSmsCodeInputBox) findView(R.id.sms_code_input_box);
        smsCodeInputBox.getEditText().setEllipsize(TextUtils.TruncateAt.END);

        smsCodeInputBox.getInputBoxWithClear().getClearTextView().setEnabled(false);
        if (loginType == IUserManager.LoginType.Phone) {
            loginIdInputBox.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            loginIdInputBox.getEditText().setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
        }

        smsCodeInputBox.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        setupNextStepWatcher();
        ImiNextStepButtonWatcher nextStepButtonWatcher = getNextStepButtonWatcher();
        // The same watcher listens to both boxes, and its inner TextWatcher below recomputes the
        // send button on every change.
        smsCodeInputBox.getInputBoxWithClear().addTextChangedListener(nextStepButtonWatcher);
        loginIdInputBox.addTextChangedListener(nextStepButtonWatcher);
        nextStepButtonWatcher.setTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSendButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        setSendCodeListener();

        smsCodeInputBox.findViewById(R.id.left_icon).setVisibility(View.GONE);
        // Hides the second child of the code box, if it has one.
        View v = smsCodeInputBox.getChildAt(1);
        if (v != null) {
            v.setVisibility(View.GONE);
        }

        EditText editText = smsCodeInputBox.getEditText();
        if (editText != null) {
            // The cursor is styled through reflection and the text size is in dp, so it scales
            // with screen density.
            setCursorDrawableColor(editText, CPResourceUtil.getDrawableId(activity(), "et_cursor_color"));
            editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            editText.setTextColor(Color.BLACK);
        }

        send = (Button) smsCodeInputBox.findViewById(R.id.send);
        if (send != null) {
            //设置验证码
            send.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            updateSendButtonState();

            //设置绘制
            send.setMaxLines(2);
            // Caps the button at 30% of the screen width, so a 1080 px wide screen gives at most
            // 324 px, and a longer label wraps onto the second allowed line.
            int maxWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.3f);
            send.setMaxWidth(maxWidth);
            send.setTextAlignment(View.TEXT_ALIGNMENT_INHERIT);
            send.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            send.setText(R.string.imi_account_text_sms_code_get);

            // This assumes the button's parent is a LinearLayout with LinearLayout params. If that
            // cast or any other step fails, the exception is logged and the default layout stays.
            try {
                LinearLayout parent = (LinearLayout) send.getParent();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) parent.getLayoutParams();
                layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                // Adds 5 dp on each side, converted to pixels by convertDp2Px.
                layoutParams.setMargins(convertDp2Px(5f), 0, convertDp2Px(5f), 0);
                parent.setLayoutParams(layoutParams);
                parent.setGravity(Gravity.END);
            } catch (Exception e) {
                Log.i("", "can't change sms text width");
            }
        }

        loginIdInputBox.findViewById(R.id.left_icon).setVisibility(View.GONE);
    }

    @Override
    public void initView() {
        // super.initView must run first so loginType and the next button are set before these
        // views are built.
        super.initView();
        initLoginViews();
    }

    public int convertDp2Px(float dp) {
        // The result is truncated to an int, so 5 dp at density 2.75 is 13.75 px and becomes 13.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, activity().getResources().getDisplayMetrics());
    }

    protected void setSendCodeListener() {
        // The request is sent from afterCheck. A trimmed empty id only shows a toast, and an empty
        // country code is sent when no country is selected.
        smsCodeInputBox.addSendClickListener(new NetworkCheckOnClickListener() {
            @Override
            public void afterCheck(View v) {
                final String inputtedPhoneNumber = loginIdInputBox.getEditText().getText().toString().trim();
                if (TextUtils.isEmpty(inputtedPhoneNumber)) {
                    ToastUtil.showMessage(activity(), R.string.imi_account_input_mobile);
                    return;
                }

                showXqProgressDialog();
                String contryCode = "";
                ILIotCountry codeCountry = ImiSDKManager.getInstance().getCodeCountry(getActivity());
                if (codeCountry != null) {
                    contryCode = codeCountry.getCode();
                }
                IndependentHelper.getCommUser().sendOverSeasValidateCode(inputtedPhoneNumber, contryCode, new ILCallback<String>() {
                    @Override
                    public void onFailed(ILException e) {
                        // A failure shows the error tip and removes the progress dialog; the
                        // countdown is not started.
                        OACodeTips.showOACodeTips(activity(), e.getCode(), e.getInfo());
                        cancelXqProgressDialog();
                    }

                    @Override
                    public void onSuccess(String o) {
                        // The countdown starts only after the server accepts the request, and
                        // updateSendButtonState skips its checks while it runs.
                        smsCodeInputBox.getEditText().requestFocus();
                        smsCodeInputBox.startTimer(activity());
                        cancelXqProgressDialog();

                    }
                });
            }
        });
    }

    @Deprecated
    public void setCursorDrawableColor(EditText editText, int color) {

        try {
            // Writes the resource id into TextView's private cursor field. Any reflection error is
            // printed and ignored, and the cursor then keeps its default look.
            Field fCursorDrawableRes =
                    TextView.class.getDeclaredField("mCursorDrawableRes");
            fCursorDrawableRes.setAccessible(true);
            fCursorDrawableRes.set(editText, color);

        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK are ignored, as are reset results without data.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case IMIPasswordLoginFragment.REQUEST_CODE_RESET_PASSWORD:
                if (data == null) {
                    return;
                }
                // A missing extra reads as -1. Only -10002 runs the same broadcast, result 101 and
                // finish steps as a normal login success.
                int resultCodeState = data.getIntExtra("result_code_state", -1);
                if (-10002 == resultCodeState) {
                    LocalBroadcastManager.getInstance(activity()).sendBroadcast(new Intent("ACTION_login_success"));
                    activity().setResult(101);
                    activity().finish();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs after the base onResume, which has already set loginType and refreshed the
        // hint.
        updateInputType();
    }

    protected void updateInputType() {
        // The type is forced to Email before the branch, so the email input type is the one
        // applied.
        this.loginType = IUserManager.LoginType.Email;
        if (this.loginType == IUserManager.LoginType.Phone) {
            loginIdInputBox.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            loginIdInputBox.getEditText().setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
        }

    }

    /**
     * Returns null when the box, its field or its text is absent, otherwise the raw text, which is
     * not trimmed.
     */
    public String getInputText() {
        if (loginIdInputBox != null && loginIdInputBox.getEditText() != null && loginIdInputBox.getEditText().getText() != null) {
            return loginIdInputBox.getEditText().getText().toString();
        }
        return null;
    }

    @Override
    protected void updateLoginHint() {
        super.updateLoginHint();
        // This runs on every resume, so the reset and hot-key views are looked up and their
        // listeners replaced each time.
        initResetAndHotKeyButtons();
        loginIdInputBox.getEditText().setHint(getResources().getString(R.string.account_phone_v2) + "/" +
                getResources().getString(R.string.email_text)
        );

        // The one-key login button is shown only for phone login.
        if (loginType == IUserManager.LoginType.Phone) {
            mHotKeyLogin.setVisibility(View.VISIBLE);
        } else {
            mHotKeyLogin.setVisibility(View.GONE);
        }
    }

    /**
     * Overridable step between getting the auth code and starting the login component.
     */
    protected void onAuthCodeObtained(String authCode) {
        authCodeSuccess(authCode);
    }

    @Override
    protected String getNextButtonText() {
        return getResources().getString(R.string.imi_account_text_sms_login_btn);
    }

    private void authCodeSuccess(String authCode) {
        Bundle bundle = new Bundle();
        // The login component reads the code under the "result_auth_code" key.
        bundle.putString("result_auth_code", authCode);
        startLogin(bundle);
    }

    @Override
    public void doNext(Button next) {
        super.doNext(next);
        String id = loginIdInputBox.getEditText().getText().toString().trim();
        // This field holds the SMS code, which loginUser receives as its code argument while the
        // password argument is "".
        String newPassword = smsCodeInputBox.getEditText().getText().toString().trim();
        ILIotCountry codeCountry = ImiSDKManager.getInstance().getCodeCountry(getActivity());
        // The dialog stays open through the whole chain and is cancelled by a failure here or by
        // the login component callbacks.
        showXqProgressDialog();
        hideKeyboard();

        UserInfo userInfo = new UserInfo();
        // The trimmed id is stored as the mobile number or as the email, depending on loginType.
        if (loginType == IUserManager.LoginType.Phone) {
            userInfo.setMobile(id);
        } else {
            userInfo.setEmail(id);
        }

        String countryCode = codeCountry != null ? codeCountry.getCode() : "";
        IndependentHelper.getCommUser().loginUser(
                userInfo, "", countryCode, newPassword, loginType, new ILCallback<BaseBean>() {
                    @Override
                    public void onFailed(ILException e) {
                        // Callbacks that arrive after the fragment is detached are dropped,
                        // because activity() and resources would no longer be usable.
                        if (!isAdded()) {
                            return;
                        }
                        cancelXqProgressDialog();
                        // Error code 10004 cancels the dialog without showing a tip, while every
                        // other code shows OACodeTips.
                        if (e.getCode() != 10004) {
                            OACodeTips.showOACodeTips(activity(), e.getCode(), e.getInfo());
                        }
                    }

                    @Override
                    public void onSuccess(BaseBean baseBean) {
                        if (!isAdded()) {
                            return;
                        }
                        // The result is expected to be a LoginByPwdResult; another BaseBean type
                        // here would throw ClassCastException.
                        LoginByPwdResult loginByPwdResult = (LoginByPwdResult) baseBean;
                        String authcode = loginByPwdResult.getAuthCode();
                        loginByPwdResult.getUid();

                        onAuthCodeObtained(authcode);
                    }
                });
    }

    private void startLogin(Bundle bundle) {
        // Cancel, error and success each remove the progress dialog, while onLoading leaves it up.
        LoginPlatform.getInstance().getLoginComponent().login(activity(), bundle, new ComponentListener<String>() {

            @Override
            public void onCancel() {
                cancelXqProgressDialog();
                ToastUtil.showMessage(activity(), R.string.launcher_login_cancel);
            }

            @Override
            public void onError(String msg, int code) {
                cancelXqProgressDialog();
                OACodeTips.showALLoginErrorTips(activity(), code, msg);
            }

            @Override
            public void onSuccess(String msg) {
                cancelXqProgressDialog();
                // The success broadcast goes out before setResult(101) and finish, so local
                // listeners hear it while the activity is still alive.
                LocalBroadcastManager.getInstance(activity()).sendBroadcast(new Intent("ACTION_login_success"));
                activity().setResult(101);
                activity().finish();
            }

            @Override
            public void onLoading() {

            }
        });
    }

}
