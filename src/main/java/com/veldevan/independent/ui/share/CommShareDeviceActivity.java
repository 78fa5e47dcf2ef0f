/*
 * Shares one device with another account, entered as a phone number or email together with an area
 * code. The device comes from the intent built by createIntent, and finish is called if it is
 * missing. initView shows the device icon and the current area, and the area box opens a chooser
 * whose result replaces mAppCountry. Pressing OK first looks up the account by the entered text
 * and area code, then shares the device with the returned user ID. A non-cancelable progress
 * dialog covers both calls, and on success the activity returns RESULT_OK and finishes.
 */
package com.veldevan.independent.ui.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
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
import com.veldevan.independent.R;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.common.iot.protocol.listener.IMemberCallback;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.independent.utils.IotPlatformUtils;
import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.third_base.model.ILIotCountry;
import com.fentaria.loglib.Ilog;
import com.fentaria.view.ImiMessageEditView;
import com.fentaria.view.base.SelectBox;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import java.text.MessageFormat;

public class CommShareDeviceActivity extends BaseImiActivity implements View.OnClickListener {
    /**
     * This request code links the area chooser launch to its handling in onActivityResult.
     */
    public static final int REQUEST_SERVE_CHOOSE_CODE = 2001;
    /**
     * The extra in the chooser's result that holds the chosen country's abbreviation.
     */
    public static final String KEY_COUNTRY_RESULT = "key_country_result";

    private DeviceInfo mDeviceInfo;
    private ImageView mDeviceIcon;
    private View mReturn;
    private TextView mOKBtn;
    private ImiMessageEditView mShareUidEdit;
    private SelectBox mSelectBox;
    private XQProgressDialog mXQProgressDialog;
    /**
     * The extra key used here must match the one read in handleIntent.
     */
    public static Intent createIntent(Context context, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, CommShareDeviceActivity.class);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_comm_share_mi;
    }

    @Override
    protected void handleIntent(Intent intent) {
        // Without a device, the icon lookup in initView and the share call have nothing to work
        // with.
        mDeviceInfo = intent.getParcelableExtra("key_device_deviceinfo");
        if (mDeviceInfo == null) {
            finish();
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        TextView textView = findView(R.id.title_bar_title);
        textView.setText(R.string.share_mi_user_id);

        mReturn = findView(R.id.title_bar_return);
        mDeviceIcon = findView(R.id.device_share_icon);
        mOKBtn = findView(R.id.share_ok_btn);
        mShareUidEdit = findView(R.id.share_uid_edit);
        String iconUrl;
        // If isAL is true for the model, the icon URL comes from the device itself. Otherwise it
        // comes from the model entry in the IMI server configuration.
        if (IotPlatformUtils.isAL(mDeviceInfo.getModel())) {
            iconUrl = mDeviceInfo.getIconUrl();
        } else {
            iconUrl = IMIServerConfigApi.getInstance().getIMIModels().getModel(mDeviceInfo.getModel()).getModelIcon();
        }

        mSelectBox = findViewById(R.id.area_choose);
        mSelectBox.setOnSelectClick(new SelectBox.onSelectClick() {
            @Override
            public void onSelect() {
                Bundle bundle = new Bundle();
                // The result comes back through onActivityResult with REQUEST_SERVE_CHOOSE_CODE.
                Router.getInstance().toUrlForResult(activity(), "link://app/pages/toCodeChoose", REQUEST_SERVE_CHOOSE_CODE, bundle);
            }
        });

        // The hint joins the two labels with "/", since either a phone number or an email is
        // accepted.
        mShareUidEdit.setHint(getResources().getString(R.string.account_phone) + "/" + getResources().getString(R.string.email_text));
        ImageUtils.getInstance().display(mDeviceIcon, iconUrl, R.drawable.device_bg_default, R.drawable.device_bg_default);
        //初始化区域
        initRegionCode();
    }

    /**
     * This default instance is replaced in initRegionCode, possibly by null.
     */
    private ILIotCountry mAppCountry = new ILIotCountry();

    /**
     * 初始化区域
     */
    private void initRegionCode() {
        // This can be null. In that case the box keeps its text, and shareDevice later asks the
        // user to choose an area.
        ILIotCountry appCountry = ImiSDKManager.getInstance().getCodeCountry(activity());
        mAppCountry = appCountry;
        if (appCountry != null) {
            // For example, an area named Foo with code 44 is shown as "Foo+44".
            mSelectBox.setMessage(MessageFormat.format("{0}+{1}", appCountry.getAreaName(), appCountry.getCode()));
        } else {
            Ilog.e(TAG, " appCountry ==null ");
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser leaves the current area in place.
        if (resultCode == RESULT_OK)
            switch (requestCode) {
                case REQUEST_SERVE_CHOOSE_CODE://选择区域后返回
                    // Only RESULT_OK replies with this request code reach here.
                    onActivityResultUpdateRegion(data);
            }
    }

    private void onActivityResultUpdateRegion(Intent data) {
        if (data == null) {
            return;
        }
        String value = data.getStringExtra(KEY_COUNTRY_RESULT);
        // The lookup result may be null, for example when the data lacks the extra. shareDevice
        // then rejects the share for having no area code.
        this.mAppCountry = ImiSDKManager.getInstance().getAppCountryMgr().getBeanByAbbreviation(value);
    }


    @Override
    public void onClick(View v) {
        if (v == mReturn) {
            finish();
        } else if (v == mOKBtn) {
            // The raw text is sent as entered, so any formatting is left to the account lookup.
            shareDevice(mShareUidEdit.getText().toString());
        }
    }

    @Override
    public void setListener() {
        mReturn.setOnClickListener(this);
        mOKBtn.setOnClickListener(this);
        mShareUidEdit.setEditTextListener(new ImiMessageEditView.IEditTextListener() {
            @Override
            public void onIsEmptyText(boolean isEmpty) {
                // OK is enabled only while the input is non-empty, so shareDevice does not run on
                // an empty field through the button.
                mOKBtn.setEnabled(!isEmpty);
            }
        });
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    private void shareDevice(String uid) {
        // A null country or an empty code stops the share with a prompt before any request is
        // made.
        String areaCode = mAppCountry == null ? null : mAppCountry.getCode();
        if (TextUtils.isEmpty(areaCode)) {
            ToastUtil.showMessage(activity(), R.string.imi_login_select_area);
            return;
        }
        // The dialog is shown before the lookup, and every callback path below cancels it.
        showXqProgressDialog(getString(R.string.wait_text));
        IndependentHelper.getCommUser().getUserInfo(uid, areaCode, new ILCallback<UserInfo>() {
            @Override
            public void onFailed(ILException e) {
                // Code -8 from the lookup means an invalid account. Any other code shows the
                // generic failure message.
                if (e.getCode() == -8) {
                    ToastUtil.showMessage(activity(), R.string.share_user_uid_is_invalid);
                } else {
                    ToastUtil.showMessage(activity(), R.string.share_user_fail);
                }
                cancelXqProgressDialog();
            }

            @Override
            public void onSuccess(UserInfo userInfo) {
                // The share uses the user ID returned by the lookup, not the typed phone number or
                // email.
                IndependentHelper.getCommMemberManger().shareDevice(mDeviceInfo.getDeviceId(), userInfo.getUserID(), new IMemberCallback<String>() {
                    @Override
                    public void onFailed(int errorcode, String errorMsg) {
                        cancelXqProgressDialog();
                        // Known share errors map to specific messages: -11 already shared, -8
                        // invalid account, -12 waiting, and -13 sharing with oneself.
                        if (errorcode == -11) {
                            ToastUtil.showMessage(activity(), R.string.share_device_share_already);
                        } else if (errorcode == -8) {
                            ToastUtil.showMessage(activity(), R.string.share_user_uid_is_invalid);
                        } else if (errorcode == -12) {
                            ToastUtil.showMessage(activity(), R.string.share_user_alar_share_wait);
                        } else if (errorcode == -13) {
                            ToastUtil.showMessage(activity(), R.string.share_user_uid_is_self);
                        } else {
                            // Unknown codes append the server's message to the generic failure
                            // text.
                            ToastUtil.showMessage(activity(), getString(R.string.share_user_fail) + ": " + errorMsg);
                        }
                    }

                    @Override
                    public void onSuccess(String s) {
                        cancelXqProgressDialog();
                        ToastUtil.showMessage(activity(), R.string.share_user_success);
                        // RESULT_OK lets the calling screen know that the share succeeded.
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        });
    }

    @Override
    protected void initActivityNeed() {
    }

    private void showXqProgressDialog(String message) {
        // Any dialog still open is cancelled first, so only one is ever tracked.
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
        mXQProgressDialog = new XQProgressDialog(this);
        // It is non-cancelable, so the user cannot dismiss it while a request is pending.
        mXQProgressDialog.setCancelable(false);
        mXQProgressDialog.setMessage(message);
        mXQProgressDialog.show();
    }

    private void cancelXqProgressDialog() {
        // Repeated calls are harmless, because the field is cleared after cancelling.
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
    }
}
