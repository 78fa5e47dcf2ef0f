/*
 * Lets the user share one device by typing the recipient's account and choosing a country or area
 * code, then looks that account up and moves on to a follow-up share screen. The device arrives as
 * a parcelable extra built by createIntent and read in handleIntent. initView shows the device's
 * icon and nickname, and initData preloads the app's own country into mSharedUserCountryInfo.
 * Pressing OK passes the typed account and the selected code to getUserInfo, whose success path
 * starts either the child-device list or the confirm screen for a result. A RESULT_OK from that
 * screen closes this one with RESULT_OK, while a result from the code picker replaces the selected
 * country.
 */
package com.veldevan.independent.ui.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.aliyun.iot.aep.component.router.Router;
import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.model.UserInfo;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.model.enums.DeviceType;
import com.veldevan.independent.R;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.independent.utils.IotPlatformUtils;
import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.third_base.model.ILIotCountry;
import com.fentaria.loglib.Ilog;
import com.fentaria.view.base.IMIInputBoxWithClear;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import java.text.MessageFormat;
import java.util.List;

/**
 * 根据id 分享设备
 */
public class CommShareDeviceActivityV2 extends BaseImiActivity
        implements View.OnClickListener {
    /**
     * Extra key under which the code picker returns the chosen country's abbreviation, read in
     * onActivityResultUpdateRegion.
     */
    public static final String KEY_COUNTRY_RESULT = "key_country_result";

    /**
     * Request code for both follow-up share screens; a RESULT_OK under it finishes this activity
     * with RESULT_OK too.
     */
    public static final int REQUEST_CODE_SHARE_DEVICE = 1001;

    /**
     * Request code for the code-picker route opened by tapping mLlCodeSelectContent.
     */
    public static final int REQUEST_SERVE_CHOOSE_CODE = 2001;


    private View mReturn;

    private Button mOKBtn;

    private ImageView mDeviceIcon;

    private TextView mTvDeviceName;

    private ImageView mCloseChoose;
    /**
     * Shows the selected area as "name+code", for example "Canada+1".
     */
    private TextView mCodeChoose;

    private LinearLayout mLlCodeSelectContent;

    /**
     * 区号
     */
    private ILIotCountry mSharedUserCountryInfo = new ILIotCountry();

    private DeviceInfo mDeviceInfo; //设备信息

    private IMIInputBoxWithClear mShareAccount;


    private XQProgressDialog mXQProgressDialog;

    /**
     * Puts the device under "key_device_deviceinfo", the same key handleIntent reads back.
     */
    public static Intent createIntent(Context context, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, CommShareDeviceActivityV2.class);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_new_comm_share_mi;
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    protected void handleIntent(Intent intent) {
        mDeviceInfo = intent.getParcelableExtra("key_device_deviceinfo");
        // Without a device there is nothing to share, so the screen closes.
        if (null == mDeviceInfo) {
            finish();
        }

    }

    @Override
    public void initData() {
        initRegionCode();
    }

    @Override
    public void setListener() {
        mReturn.setOnClickListener(this);
        mOKBtn.setOnClickListener(this);
        mLlCodeSelectContent.setOnClickListener(this);
        mCloseChoose.setOnClickListener(this);

        // Keeps the OK button enabled only while the account box holds at least one character;
        // clearing the box disables it again.
        mShareAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mOKBtn.setEnabled(s.length() > 0);
            }
        });
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.title_bar_title)).setText(R.string.share_mi_user_id);
        mReturn = findView(R.id.title_bar_return);
        mDeviceIcon = findView(R.id.device_share_icon);
        mCloseChoose = (ImageView) findView(R.id.close_choose);
        mCloseChoose.setVisibility(View.GONE);
        mOKBtn = findView(R.id.share_ok_btn);
        mLlCodeSelectContent = findView(R.id.ll_code_select_content);
        mCodeChoose = (TextView) findView(R.id.code_choose);
        mTvDeviceName = findView(R.id.tv_device_name);

        mShareAccount = findView(R.id.share_account);
        mShareAccount.setShowClearBtn(true);
        // Text input with the email-address variation, so the keyboard suits account names typed
        // as emails.
        mShareAccount.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        String iconUrl = "";
        // The icon source depends on the model: models accepted by IotPlatformUtils.isAL use the
        // device's own icon URL, and all others take the icon from the server model configuration
        // for that model. In both cases device_bg_default is passed to display for both fallback
        // images.
        if (IotPlatformUtils.isAL(mDeviceInfo.getModel())) {
            iconUrl = mDeviceInfo.getIconUrl();
        } else {
            iconUrl = IMIServerConfigApi.getInstance().getIMIModels().getModel(mDeviceInfo.getModel()).getModelIcon();
        }

        ImageUtils.getInstance().display(mDeviceIcon, iconUrl, R.drawable.device_bg_default, R.drawable.device_bg_default);
        mTvDeviceName.setText(mDeviceInfo.getNickName());
    }

    @Override
    public void onClick(View v) {
        if (v == mReturn) {
            finish();
        } else if (v == mOKBtn) {
            getUserInfo(mShareAccount.getEditText().getText().toString());
        } else if (v == mLlCodeSelectContent) {
            Bundle bundle = new Bundle();
            // An empty bundle is passed; the picker answers through onActivityResult under
            // REQUEST_SERVE_CHOOSE_CODE.
            Router.getInstance().toUrlForResult(activity(), "link://app/pages/toCodeChoose", REQUEST_SERVE_CHOOSE_CODE, bundle);
        }
    }

    /**
     * Checks the account, then the selected country, then its code. Each failed check shows a
     * toast and returns before any request is made. Only when all three pass does it show a
     * non-cancelable wait dialog and query the account together with its area code.
     */
    private void getUserInfo(final String account) {
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showMessage(activity(), R.string.imi_account_format_error);
            return;
        }
        // Null when neither initRegionCode nor the picker produced a country.
        if (mSharedUserCountryInfo == null) {
            ToastUtil.showMessage(activity(), R.string.imi_login_select_area);
            return;
        }

        String accountCode = mSharedUserCountryInfo.getCode();
        if (TextUtils.isEmpty(accountCode)) {
            ToastUtil.showMessage(activity(), R.string.imi_login_select_area);
            return;
        }

        showXqProgressDialog(getString(R.string.wait_text));
        IndependentHelper.getCommUser().getUserInfo(account, accountCode, new ILCallback<UserInfo>() {
            @Override
            public void onFailed(ILException e) {
                // Error code -8 gets the invalid-user-id message and every other code gets the
                // generic failure toast; the wait dialog is dismissed in both cases.
                if (e.getCode() == -8) {
                    ToastUtil.showMessage(activity(), R.string.share_user_uid_is_invalid);
                } else {
                    ToastUtil.showMessage(activity(), R.string.share_user_fail);
                }

                cancelXqProgressDialog();
            }

            @Override
            public void onSuccess(UserInfo userInfo) {
                cancelXqProgressDialog();

                if (mDeviceInfo != null) {
                    if (userInfo != null) {
                        // Stores the typed account as the user name, so the next screen shows what
                        // the user entered.
                        userInfo.setUserName(account);
                    }
                    List<DeviceInfo> subDevList = IndependentHelper.getCommDeviceManager().getSubDevList(mDeviceInfo.getDeviceId());
                    // A gateway camera with at least one sub-device goes to the child-device list,
                    // where its sub-devices can be chosen. Any other device type, or a gateway
                    // whose sub-device list is null or empty, goes straight to the confirm screen.
                    // Both screens are started under REQUEST_CODE_SHARE_DEVICE.
                    if (mDeviceInfo.getDeviceType() == DeviceType.GATEWAY_CAMERA && subDevList != null && subDevList.size() > 0) {
                        Intent intent = ShareChildrenDeviceListActivity.createIntent(activity(), mDeviceInfo, userInfo);
                        startActivityForResult(intent, REQUEST_CODE_SHARE_DEVICE);
                    } else {
                        Intent intent = ShareDeviceConfirmActivity.createIntent(activity(), mDeviceInfo, userInfo);
                        startActivityForResult(intent, REQUEST_CODE_SHARE_DEVICE);
                    }
                }

            }
        });
    }

    /**
     * Any earlier dialog is cancelled before a new one is made, so the field refers to at most one
     * dialog. It is non-cancelable so it stays up until the request answers.
     */
    private void showXqProgressDialog(String msg) {
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }

        mXQProgressDialog = new XQProgressDialog(this);
        mXQProgressDialog.setCancelable(false);
        mXQProgressDialog.setMessage(msg);
        mXQProgressDialog.show();
    }

    private void cancelXqProgressDialog() {
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored for both request codes, so the current area selection
        // stays as it was.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_SHARE_DEVICE:
                setResult(RESULT_OK);
                finish();
                break;

            case REQUEST_SERVE_CHOOSE_CODE:
                onActivityResultUpdateRegion(data);
                break;
        }

    }


    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * app 国家信息
     */
    private void initRegionCode() {
        // The default area comes from the app's own country setting.
        ILIotCountry appCountry = ImiSDKManager.getInstance().getCodeCountry(activity());
        mSharedUserCountryInfo = appCountry;
        if (appCountry != null) {
            mCodeChoose.setText(MessageFormat.format("{0}+{1}", appCountry.getAreaName(), mSharedUserCountryInfo.getCode()));
        } else {
            // In this case mSharedUserCountryInfo is null, so getUserInfo will ask the user to
            // pick an area first.
            Ilog.e(TAG, " appCountry ==null ");
        }
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * @param data country code request
     */
    private void onActivityResultUpdateRegion(Intent data) {
        // Without data the current selection is kept.
        if (null == data) return;
        String countryAbbr = data.getStringExtra(KEY_COUNTRY_RESULT);
        // When the lookup gives null, the selection is cleared and getUserInfo will ask for an
        // area again, while the label keeps its previous text.
        ILIotCountry appCountry = ImiSDKManager.getInstance().getAppCountryMgr().getBeanByAbbreviation(countryAbbr);
        mSharedUserCountryInfo = appCountry;
        if (appCountry != null) {
            mCodeChoose.setText(MessageFormat.format("{0}+{1}", appCountry.getAreaName(), mSharedUserCountryInfo.getCode()));
        } else {
            Ilog.e(TAG, " appCountry ==null ");
        }
    }

}
