/*
 * Checks the device's current four-digit PIN before the PIN is either turned off or changed. The
 * PIN typed on the keypad from DevicePinActivity goes to checkPinCode, and only a reply of "0"
 * counts as a match. The verify type read from the launch intent picks what follows. The update
 * type hands the verified PIN to OpenVerifyPinActivity as the old PIN so a new one can be entered.
 * Any other value calls setPinCode with an empty new PIN and the verified PIN as old, then fires a
 * change saying the device no longer has a PIN.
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

/**
 * 关闭 或者 修改密码的时候  先验证PIN码
 */
public class CloseUpdateVerifyPinActivity extends DevicePinActivity {

    /**
     * Extra key for the verify type. When it is absent, handleIntent reads 0, which selects the
     * turn-off path.
     */
    public static final String INTENT_KEY_VERIFY_TYPE = "intent_key_verify_type";

    /**
     * Set once in handleIntent. UPDATE_PWD selects the change flow, and any other value selects
     * the turn-off flow.
     */
    private int mVerifyType;

    public static final int UPDATE_PWD = 101;

    /**
     * Builds an intent without a verify type, so the screen runs the turn-off flow. The device
     * extra key must match the one DevicePinActivity.handleIntent reads.
     */
    public static Intent createIntent(Context context, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, CloseUpdateVerifyPinActivity.class);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        return intent;
    }

    /**
     * Tags the intent with UPDATE_PWD, so a correct PIN leads on to entering a new one.
     */
    public static Intent createUpdateIntent(Context context, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, CloseUpdateVerifyPinActivity.class);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        intent.putExtra(INTENT_KEY_VERIFY_TYPE, UPDATE_PWD);
        return intent;
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // Falls back to 0 for intents built by createIntent.
        mVerifyType = intent.getIntExtra(INTENT_KEY_VERIFY_TYPE, 0);
    }

    @Override
    public void initView() {
        super.initView();
        updateTitleDesc(getResources().getString(R.string.device_more_verify_pin_desc));
    }

    @Override
    public void showError() {
        super.showError();
        updateTitleDesc(getResources().getString(R.string.device_more_verify_pin_error));
    }

    @Override
    protected void onPinComplete(String pin) {
        showLoadingDialog();
        IndependentHelper.getCommDeviceManager().checkPinCode(mDeviceInfo, pin, new ILCallback<String>() {

            @Override
            public void onFailed(ILException exception) {
                // A failed check call closes the screen with RESULT_CANCELED instead of offering
                // another try.
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void onSuccess(String data) {
                // Only the exact reply "0" counts as a correct PIN. Any other reply, including
                // null, takes the error branch.
                if (TextUtils.equals(data, "0")) {
                    if (mVerifyType == UPDATE_PWD) {

                        // The verified PIN becomes the old PIN that OpenVerifyPinActivity sends to
                        // setPinCode with the new one. This screen finishes without setting a
                        // result.
                        Intent intent = OpenVerifyPinActivity.createIntent(activity(), mDeviceInfo, pin);
                        startActivity(intent);
                        finish();
                    } else {
                        // 关闭设备PIN码
                        IndependentHelper.getCommDeviceManager().setPinCode(mDeviceInfo, "", pin, new ILCallback<String>() {
                            // A failed turn-off call keeps the screen open, with a toast, and
                            // removes the loading dialog.
                            @Override
                            public void onFailed(ILException exception) {
                                dismissLoadingDialog();
                                ToastUtil.showMessage(activity(), R.string.action_fail);
                            }

                            @Override
                            public void onSuccess(String data) {
                                dismissLoadingDialog();
                                if (!TextUtils.equals(data, "0")) {
                                    ToastUtil.showMessage(activity(), R.string.action_fail);
                                    return;
                                }
                                // Fires only after a "0" reply, telling listeners for this device
                                // id that isSetPinCode went from true to false.
                                DeviceInfoChangeManager.getInstance(mDeviceInfo.getDeviceId()).firePropertyChange("isSetPinCode", true, false);
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    }
                } else {
                    // A wrong PIN keeps the screen open and shows the input error with the error
                    // title text.
                    dismissLoadingDialog();
                    showError();
                }
            }
        });
    }
}
