/*
 * Registration screen where the user enters the verification code sent to a new account. initData
 * reads the account, country number, domain and login type from the launching Intent and sends a
 * code at once, unless a send to the same account less than 60 seconds ago lets it resume that
 * countdown. The last send time lives in the static TimeUtils.LAST_COUNT_TIME and the account it
 * went to in shared preferences; sendCode writes both and handleSendCode reads them. Next checks
 * the typed code with the server. On success it clears the timestamp, returns the code as a
 * RESULT_OK result and finishes. The screen also builds the license and privacy link text, while
 * the agreement row stays hidden.
 */
package com.veldevan.iot.aep.oa.page.register;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.util.SharePreUtil;
import com.veldevan.comm.util.TimeUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.protocol.IUserManager;
import com.veldevan.independent.utils.ExperiencePrivacyUtils;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iot.aep.oa.core.net.OACodeTips;
import com.veldevan.iot.aep.oa.core.net.OauthNetApi;
import com.veldevan.iot.aep.utils.AccountStringUtil;
import com.veldevan.iot.constant.ILOACode;
import com.veldevan.iot.login.R;
import com.veldevan.sdk.ImiSDKManager;
import com.fentaria.view.ImiDialogV2;
import com.fentaria.view.ImiNextStepButtonWatcher;
import com.fentaria.view.base.SmsCodeWidget;
import com.fentaria.view.guideview.DimenUtil;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import java.text.MessageFormat;

/**
 *  注册验证码界面
 */
public class RegistAuthActivity extends BaseImiActivity implements View.OnClickListener {
    private String account;
    /**
     * Country number; shown after "+" in the sent-to hint and passed with both the send and the
     * check requests.
     */
    private String simCode;
    private SmsCodeWidget smsCodeWidget;
    private TextView tvAuthCodeHint;
    private Button btnNext;
    private String domainAbbreviation;
    private IUserManager.LoginType loginType;
    /**
     * Tracks the code field and drives the enabled state of btnNext; wired up in setListener.
     */
    private final ImiNextStepButtonWatcher mNextStepButtonWatcher = new ImiNextStepButtonWatcher();
    private Button mSend;
    private CheckBox ivAgreeCb; //隐私协议
    private View mLlAgreeWrap;
    private TextView mLoginTips;  //隐私协议提示
    /**
     * Starts from ImiSDKManager.isAllRegion() and afterwards follows the checkbox.
     */
    private boolean isAgree = ImiSDKManager.getInstance().isAllRegion();

    /**
     * At most one progress dialog exists; show and cancel replace or clear it on the UI thread.
     */
    private XQProgressDialog mXQProgressDialog;

    @Override
    public int getLayoutId() {
        return R.layout.module_account_acitivity_register_auth;
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // Without an Intent every field stays null and no code is sent.
        if (intent == null) {
            return;
        }
        account = intent.getStringExtra("regist_account");
        simCode = intent.getStringExtra("sim_code");
        domainAbbreviation = intent.getStringExtra("domain_abbreviation");
        loginType = (IUserManager.LoginType) intent.getSerializableExtra("login_type");
        // Uses smsCodeWidget and tvAuthCodeHint, so initView must have run before initData.
        handleSendCode();
    }

    @Override
    public void initView() {
        // INVISIBLE hides the title bar but keeps its space in the layout.
        findView(R.id.title_bar).setVisibility(View.INVISIBLE);
        smsCodeWidget = findViewById(R.id.sms_code_widget);
        mLoginTips = findViewById(R.id.login_tips);
        ivAgreeCb = findViewById(R.id.ivAgree);
        btnNext = findViewById(R.id.next);
        tvAuthCodeHint = findViewById(R.id.pwd_register_title);
        ivAgreeCb.setChecked(isAgree);
        mLlAgreeWrap = findViewById(R.id.ll_agree_wrap);
        // The agreement row is hidden, though its checkbox is still set and listened to.
        mLlAgreeWrap.setVisibility(View.GONE);
        initSmsCodeView();
        initSpanText();
        initCheckedChangeListener();
    }

    @Override
    public void setListener() {
        findView(R.id.back).setOnClickListener(this);
        btnNext.setOnClickListener(this);
        smsCodeWidget.getInputBoxWithClear().addTextChangedListener(mNextStepButtonWatcher);
        // Registers the code field with the watcher, then gives it the button it controls.
        mNextStepButtonWatcher.addEditTexts(smsCodeWidget.getEditText());
        mNextStepButtonWatcher.setNextStepButton(btnNext);
    }

    private void initCheckedChangeListener() {
        ivAgreeCb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            isAgree = isChecked;
        });
    }
    private void initSmsCodeView() {
        mSend = findViewById(R.id.send);
        addSendListener();
    }

    private void addSendListener() {
        // A tap on the widget's send control always requests a new code; the countdown check in
        // handleSendCode applies only on entry.
        smsCodeWidget.addSendClickListener(view -> {
            sendCode();
        });
    }

    private void handleBtnNext() {
        String code = smsCodeWidget.getEditText().getText().toString();
        // No progress dialog is shown here; cancelXqProgressDialog does nothing when none exists.
        IndependentHelper.getCommUser().checkRegistAuthCode(code, account, simCode, loginType, new ILCallback<Object>() {

            @Override
            public void onFailed(ILException e) {
                cancelXqProgressDialog();
                // A phone-format error for an account containing "@" is remapped to the email code
                // before the tip is chosen.
                if (e.getCode() == ILOACode.ERROR_PHONE_FORMAT && account.contains("@")) {
                    e.setErrCode(ILOACode.EXPIRED_CODE_EMAIL_FORMAT);
                }
                OACodeTips.showOACodeTips(activity(), e.getCode(), e.getInfo());
            }

            @Override
            public void onSuccess(Object baseBean) {
                // Clearing the timestamp makes the next visit to this screen send a fresh code
                // instead of resuming a countdown.
                TimeUtils.LAST_COUNT_TIME = 0L;
                cancelXqProgressDialog();
                Intent intent = new Intent();
                intent.putExtra("auth_code", code);
                setResult(RESULT_OK, intent);
                // Runs the watcher once more with the current text before the activity finishes.
                mNextStepButtonWatcher.afterTextChanged(smsCodeWidget.getEditText().getText());
                finish();
            }
        });
    }

    private void handleSendCode() {
        long nowTime = System.currentTimeMillis();
        long lastTime = TimeUtils.LAST_COUNT_TIME;
        // A zero timestamp means no send has been recorded, so a code is sent.
        if (lastTime > 0) {
            String lastAccount = SharePreUtil.getString(getApplication(), "regist_auth_account", "");
            // A countdown recorded for a different account is ignored and a new code is sent.
            if (lastAccount.equals(account)) {
                // Integer seconds left of the 60-second window: sent 20000 ms ago gives 60 - 20 =
                // 40; 75000 ms ago gives -15, so a new code is sent.
                long canSendTime = 60 - ((nowTime - lastTime) / 1000);
                // Exactly 60 (elapsed under one second) or more (clock moved back) also falls
                // through to a new send.
                if (canSendTime > 0 && canSendTime < 60) {
                    smsCodeWidget.startTimer((int) canSendTime);
                    showAuthCodeHint(loginType, simCode);
                    return;
                }
            }
        }
        sendCode();
    }

    private void sendCode() {
        // An empty or null account shows a toast and makes no request.
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showMessage(activity(), R.string.imi_account_input_mobile);
            return;
        }
        showXqProgressDialog();
        OauthNetApi.getInstance().sendValidateCodeRegister(account, domainAbbreviation, simCode,
                loginType, new ILCallback<Object>() {
                    @Override
                    public void onFailed(ILException e) {
                        cancelXqProgressDialog();
                        OACodeTips.checkMobileCodeError(activity(), e.getCode(), e.getDisplayMsg());
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        // Records the send time and account that handleSendCode reads on the next
                        // visit.
                        TimeUtils.LAST_COUNT_TIME = System.currentTimeMillis();
                        SharePreUtil.putString(RegistAuthActivity.this.getApplication(), "regist_auth_account", account);
                        smsCodeWidget.getEditText().requestFocus();
                        // Sixty seconds, matching the window handleSendCode resumes.
                        smsCodeWidget.startTimer(60);
                        cancelXqProgressDialog();
                        showAuthCodeHint(loginType, simCode);
                    }
                });
    }

    @Override
    public BasePresenter getPresenter() {
        // No presenter; this screen calls the network helpers directly.
        return null;
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected void initActivityNeed() {

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.next) {
            handleBtnNext();
        }
    }

    /**
     * 显示验证码已发送至的账号，手机号前加国家码
     */
    private void showAuthCodeHint(IUserManager.LoginType loginType, String countryNumber) {
        if (loginType == IUserManager.LoginType.Phone) {
            // Phone accounts read as the sent-to text, then "+", the country number and a tab,
            // then the masked account; email accounts get a tab before the masked account.
            tvAuthCodeHint.setText(MessageFormat.format("{0}{1}{2}",
                    getResources().getString(R.string.imi_has_been_sent_verification_code_to),
                    "+" + countryNumber + "\t", AccountStringUtil.hideAccountString(account)));
        } else {
            tvAuthCodeHint.setText(MessageFormat.format("{0}{1}",
                    getResources().getString(R.string.imi_has_been_sent_verification_code_to),
                    "\t" + AccountStringUtil.hideAccountString(account)));
        }
        tvAuthCodeHint.setTextColor(ContextCompat.getColor(this, R.color.select_text));
        // setTextSize(float) takes scaled pixels, so this is 12sp.
        tvAuthCodeHint.setTextSize(12);
    }

    protected void showXqProgressDialog() {
        // Network callbacks call this, so the work is posted to the UI thread; any dialog still
        // open is cancelled first so only one shows.
        runOnUiThread(() -> {
            if (mXQProgressDialog != null) {
                mXQProgressDialog.cancel();
                mXQProgressDialog = null;
            }
            mXQProgressDialog = new XQProgressDialog(activity());
            mXQProgressDialog.setMessage(getResources().getString(R.string.wait_text));
            mXQProgressDialog.setCancelable(false);
            mXQProgressDialog.show();
        });
    }

    protected void cancelXqProgressDialog() {
        runOnUiThread(() -> {
            if (mXQProgressDialog != null) {
                mXQProgressDialog.cancel();
                mXQProgressDialog = null;
            }
        });
    }
    private void initSpanText() {
        String tip1 = getResources().getString(R.string.imi_account_term_prefix);
        String tip2 = getResources().getString(R.string.launcher_license_btn);
        String tip3 = getResources().getString(R.string.launcher_privacy_btn);
        String tip4 = getResources().getString(R.string.login_of_local_number);
        // Builds prefix, license label, "&", privacy label; tip4 is read but not added to the
        // text.
        String sourceString = tip1 + tip2 + "&" + tip3;
        SpannableString spanableInfo = new SpannableString(sourceString);
        int licenseStart = tip1.length();
        // The + 1 skips the "&": with a 5-char prefix and 4-char license label, license spans 5 to
        // 9, "&" sits at 9, privacy starts at 10.
        int privacyStart = tip1.length() + tip2.length() + 1;
        int licenseEnd = tip2.length() + licenseStart;
        int privacyEnd = tip3.length() + privacyStart;
        // Sets a 10sp size over the whole string before the link spans are added.
        spanableInfo.setSpan(new AbsoluteSizeSpan(DimenUtil.sp2px(activity(), 10)), 0, spanableInfo.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                ExperiencePrivacyUtils.startLicenseActivity(activity(), tip2);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.main_color));
                // Links take the main color without an underline.
                ds.setUnderlineText(false);

            }
        }, licenseStart, licenseEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spanableInfo.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                ExperiencePrivacyUtils.startPrivacyActivity(activity(), tip3);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.main_color));
                ds.setUnderlineText(false);

            }
        }, privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mLoginTips.setText(spanableInfo);
        // LinkMovementMethod is needed for the ClickableSpan taps to reach onClick.
        mLoginTips.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (smsCodeWidget != null) {
            // Stops the countdown so it does not run on after the activity is destroyed.
            smsCodeWidget.cancelTimer();
        }
    }

    private void showAgreeDialog() {
        // Builds the same prefix, license, "&", privacy layout as initSpanText, at 15sp with
        // new_main_color, and shows it as the title of a dialog.
        String tip1 = getResources().getString(R.string.imi_please_read_and_agree);
        String tip2 = getResources().getString(R.string.launcher_license_btn);
        String tip3 = getResources().getString(R.string.launcher_privacy_btn);
        String sourceString = tip1 + tip2 + "&" + tip3;
        SpannableString spanableInfo = new SpannableString(sourceString);
        int licenseStart = tip1.length();
        int privacyStart = tip1.length() + tip2.length() + 1;
        int licenseEnd = tip2.length() + licenseStart;
        int privacyEnd = tip3.length() + privacyStart;
        spanableInfo.setSpan(new AbsoluteSizeSpan(DimenUtil.sp2px(activity(), 15)), 0, spanableInfo.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                ExperiencePrivacyUtils.startLicenseActivity(activity(), tip2);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.new_main_color));
                ds.setUnderlineText(false);

            }
        }, licenseStart, licenseEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spanableInfo.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                ExperiencePrivacyUtils.startPrivacyActivity(activity(), tip3);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.new_main_color));
                ds.setUnderlineText(false);

            }
        }, privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ImiDialogV2 dialog = ImiDialogV2.show(activity());
        dialog.getTitleView().setText(spanableInfo);
        dialog.getTitleView().setGravity(Gravity.START);
        // Only the positive button is shown, and both listeners are empty.
        dialog.setCancelButtonShow(false);
        dialog.setPositiveButton(R.string.know_button);

        // Without this the links in the dialog title would not respond to taps.
        dialog.getTitleView().setMovementMethod(LinkMovementMethod.getInstance());
        dialog.setOnClickDecisionListener(new ImiDialogV2.OnClickDecisionListener() {
            @Override
            public void onClickCancel(View view) {

            }

            @Override
            public void onClickOk(View view) {

            }
        });
    }
}
