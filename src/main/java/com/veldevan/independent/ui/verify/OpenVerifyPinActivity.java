/*
 * Sets a new four-digit device PIN by asking for it twice. The first complete entry is stored and
 * the input cleared, and the second entry must equal it. setPinCode then sends the new PIN
 * together with the old one from the launch intent, or an empty old PIN when none was given. A "0"
 * reply marks the device as having a PIN and closes with RESULT_OK. A mismatch or any other reply
 * shows the error and clears the stored first entry.
 */
package com.veldevan.independent.ui.verify;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.R;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iot.manager.properties.DeviceInfoChangeManager;

public class OpenVerifyPinActivity extends DevicePinActivity {
    public static final String INTENT_KEY_OLD_PWD = "intent_key_old_pwd";
    /**
     * First entry of the new PIN. When it is empty, the next complete entry is taken as the first.
     */
    private String mOnePwd;
    /**
     * Old PIN sent to setPinCode. It stays empty when the intent carries none.
     */
    private String mOldPwd = "";


    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        mOldPwd = intent.getStringExtra(INTENT_KEY_OLD_PWD);
        // Turns a missing extra (null) into "".
        if (TextUtils.isEmpty(mOldPwd)) {
            mOldPwd = "";
        }
    }

    @Override
    public void initView() {
        super.initView();
        updateTitleDesc(getResources().getString(R.string.device_more_add_pin_desc1));
    }

    @Override
    public void showError() {
        super.showError();
        updateTitleDesc(getResources().getString(R.string.device_more_add_pin_error));
        // Clearing the first entry restarts the two-step entry. For example, 1234 followed by 1235
        // fails, and the next four digits count as a new first entry.
        mOnePwd = "";
    }

    /**
     * Carries no old PIN, so handleIntent leaves mOldPwd as "".
     */
    public static Intent createIntent(Context context, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, OpenVerifyPinActivity.class);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        return intent;
    }

    /**
     * CloseUpdateVerifyPinActivity uses this after checking the current PIN, which it passes as
     * oldPwd.
     */
    public static Intent createIntent(Context context, DeviceInfo deviceInfo, String oldPwd) {
        Intent intent = new Intent(context, OpenVerifyPinActivity.class);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        intent.putExtra(INTENT_KEY_OLD_PWD, oldPwd);
        return intent;
    }

    @Override
    protected void onPinComplete(final String pin) {
        if (TextUtils.isEmpty(mOnePwd)) {
            mOnePwd = pin;
            // Clears the input so the confirming entry starts empty.
            resetInput();
            updateTitleDesc(getResources().getString(R.string.device_more_add_pin_desc2));
        } else {
            if (TextUtils.equals(pin, mOnePwd)) {
                showLoadingDialog();
                IndependentHelper.getCommDeviceManager().setPinCode(mDeviceInfo, mOnePwd, mOldPwd, new ILCallback<String>() {

                    @Override
                    public void onFailed(ILException exception) {
                        ToastUtil.showMessage(activity(), R.string.action_fail);
                        dismissLoadingDialog();
                        // Any failed setPinCode call closes the screen as cancelled.
                        setResult(RESULT_CANCELED);
                        finish();
                    }

                    @Override
                    public void onSuccess(String data) {
                        dismissLoadingDialog();
                        if (TextUtils.equals(data, "0")) {
                            // Tells listeners for this device id that isSetPinCode went from false
                            // to true.
                            DeviceInfoChangeManager.getInstance(mDeviceInfo.getDeviceId()).firePropertyChange("isSetPinCode", false, true);
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            showError();
                        }
                    }
                });
            } else {
                showError();
            }
        }
    }
}
