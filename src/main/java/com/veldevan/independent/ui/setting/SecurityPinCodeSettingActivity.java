/*
 * Settings screen for a device's security PIN. handleIntent takes the DeviceInfo from the
 * "key_device_deviceinfo" extra and finishes the screen if it is missing. initData subscribes a
 * property listener with the device's change manager, and onDestroy removes it again. onResume
 * sets the row titles and enables the change-PIN row from isSetPinCode, and a click on either row
 * opens the open-PIN flow or the close/update flow.
 */
package com.veldevan.independent.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.R;
import com.veldevan.independent.ui.verify.CloseUpdateVerifyPinActivity;
import com.veldevan.independent.ui.verify.OpenVerifyPinActivity;
import com.veldevan.iot.manager.properties.DeviceInfoChangeManager;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class SecurityPinCodeSettingActivity extends BaseImiActivity implements View.OnClickListener {


    private SettingsItemView mSecurityOpenPwd;
    private SettingsItemView mSecurityClosePwd;
    private View mReturn;
    private XQProgressDialog mXQProgressDialog;


    private void cancelXqProgressDialog() {
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
    }

    private DeviceInfo mDeviceInfo;

    /**
     * The extra key must match the one read in handleIntent.
     */
    public static Intent createIntent(Context context, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, SecurityPinCodeSettingActivity.class);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        return intent;
    }


    /**
     * Cancels any dialog still held before creating a new non-cancelable one, so mXQProgressDialog
     * holds at most one.
     */
    private void showXqProgressDialog(String text) {
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
        mXQProgressDialog = new XQProgressDialog(this);
        mXQProgressDialog.setCancelable(false);
        mXQProgressDialog.setMessage(text);
        mXQProgressDialog.show();
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_security_pincode_setting;
    }

    @Override
    public void initView() {


        TextView tvTitle = findView(R.id.title_bar_title);
        tvTitle.setText(R.string.comm_setting_verify);


        mSecurityOpenPwd = findView(R.id.security_open_pwd);

        mSecurityClosePwd = findView(R.id.security_close_pwd);


        mReturn = findView(R.id.title_bar_return);


    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {
        // Dereferences mDeviceInfo, so handleIntent must already have set it; onDestroy must
        // remove this same listener instance.
        DeviceInfoChangeManager.getInstance(mDeviceInfo.getDeviceId()).addPropertyChangeListener(devicePropertyListener);

    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public void setListener() {
        mReturn.setOnClickListener(this);
        mSecurityOpenPwd.setOnClickListener(this);
        mSecurityClosePwd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mReturn) {
            finish();
            return;
        }
        if (v == mSecurityOpenPwd) {

            // With a PIN set, this row leads to the close/update verification screen; otherwise it
            // leads to the screen that opens a PIN.
            startActivity(mDeviceInfo.isSetPinCode() ? CloseUpdateVerifyPinActivity.createIntent(activity(),mDeviceInfo) : OpenVerifyPinActivity.createIntent(activity(),mDeviceInfo));
            return;
        }
        if (v == mSecurityClosePwd) {
            // onResume keeps this row disabled while no PIN is set.
            startActivity(CloseUpdateVerifyPinActivity.createUpdateIntent(activity(),mDeviceInfo));
            return;
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        DeviceInfoChangeManager.getInstance(mDeviceInfo.getDeviceId()).removePropertyChangeListener(devicePropertyListener);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the PIN screens redraws the rows from the
        // current mDeviceInfo.
        if (!mDeviceInfo.isSetPinCode()) {
            mSecurityOpenPwd.setTitle(getResources().getString(R.string.device_more_security_pw_open_main));
            mSecurityOpenPwd.setSubTitle(getResources().getString(R.string.device_more_security_pw_open_sub));
        } else {
            mSecurityOpenPwd.setTitle(getResources().getString(R.string.device_more_security_pw_close));
        }
        mSecurityClosePwd.setEnabled(mDeviceInfo.isSetPinCode());

    }

    @Override
    protected void handleIntent(Intent intent) {
        this.mDeviceInfo = intent.getParcelableExtra("key_device_deviceinfo");


        if(this.mDeviceInfo == null) {
            finish();
            return;
        }
    }



    /**
     * Hands each property event, together with the held DeviceInfo, to the device's change manager
     * for parsing.
     */
    PropertyChangeListener devicePropertyListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent event) {
            DeviceInfoChangeManager.getInstance(mDeviceInfo.getDeviceId()).parseDevicePropertyChangeEvent(event,mDeviceInfo);
        }

    };


}
