/*
 * Asks for the device PIN and reports whether it matched. The completed PIN goes to checkPinCode.
 * A "0" reply sends the local broadcast "ACTION_verify_pin_success" and closes with RESULT_OK. Any
 * other reply shows the error and keeps the screen open, and a failed call shows a toast and
 * closes with RESULT_CANCELED.
 */
package com.veldevan.independent.ui.verify;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.R;
import com.veldevan.independent.utils.IndependentHelper;

public class VerifyPinActivity extends DevicePinActivity {

    /**
     * Only the device extra is set, and DevicePinActivity.handleIntent reads it back under the
     * same key.
     */
    public static Intent createIntent(Context context, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, VerifyPinActivity.class);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        return intent;
    }


    @Override
    public void initView() {
        super.initView();
        updateTitleDesc(getResources().getString(R.string.device_more_verify_enter_device_desc));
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
                // A failed check call ends the screen instead of offering another try.
                ToastUtil.showMessage(activity(), R.string.action_fail);
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void onSuccess(String data) {
                dismissLoadingDialog();
                // Only the exact reply "0" counts as a match.
                if (TextUtils.equals(data, "0")) {
                    // Receivers registered with LocalBroadcastManager in this process hear of the
                    // success, apart from the activity result.
                    LocalBroadcastManager.getInstance(activity()).sendBroadcast(new Intent("ACTION_verify_pin_success"));
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // The screen stays open for another try, with the title switched to the error
                    // text.
                    showError();
                }
            }
        });
    }
}
