/*
 * Base screen for entering a four-digit device PIN on a soft keyboard. handleIntent reads the
 * DeviceInfo, initView finds the description, input and keyboard views, and setListener makes this
 * class the keyboard's click listener. Digits collect in the input view, and once four are held,
 * the subclass's onPinComplete runs 100 ms later on the main thread. Subclasses wrap their device
 * calls in showLoadingDialog and dismissLoadingDialog and use showError, resetInput and
 * updateTitleDesc to drive the screen.
 */
package com.veldevan.independent.ui.verify;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.R;
import com.fentaria.view.verify.PinInputView;
import com.fentaria.view.verify.PinSoftKeyboard;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

public abstract class DevicePinActivity extends BaseImiActivity implements PinSoftKeyboard.OnPinSoftKeyboardClickListener {

    private TextView vDesc;
    private PinInputView vPinInputView;
    private PinSoftKeyboard vPinSoftKeyboard;
    private XQProgressDialog vLoadingDialog;


    /**
     * Read from the "key_device_deviceinfo" extra. Subclasses pass it to device manager calls and
     * use its device id for change events.
     */
    public DeviceInfo mDeviceInfo;

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_pin;
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    protected void handleIntent(Intent intent) {
        // Subclasses call this through super before reading their own extras.
        mDeviceInfo = (DeviceInfo) intent.getParcelableExtra("key_device_deviceinfo");
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        vDesc = (TextView) findView(R.id.xiaomi_sm_pin_inputs_desc);
        vPinInputView = (PinInputView) findView(R.id.xiaomi_sm_pin_inputs);
        vPinSoftKeyboard = (PinSoftKeyboard) findView(R.id.xiaomi_sm_pin_softkeyboard);
    }

    /**
     * Does nothing when no dialog has been created yet.
     */
    protected void dismissLoadingDialog() {
        if (null != vLoadingDialog) {
            vLoadingDialog.dismiss();
        }
    }

    protected abstract void onPinComplete(String pin);

    /**
     * Each call builds a new dialog, and only when isValid() holds. vLoadingDialog keeps only the
     * latest one.
     */
    protected void showLoadingDialog() {
        if (isValid()) {
            vLoadingDialog = new XQProgressDialog(DevicePinActivity.this);
            vLoadingDialog.setMessage(getString(R.string.device_more_security_loading_operation));
            vLoadingDialog.show();
        }
    }

    @Override
    public void onBackClick() {
        // The keyboard's back key closes the screen with RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onDeleteClick() {
        vPinInputView.delete();
    }

    @Override
    public void onNumberClick(int key) {
        // The returned string is treated as the PIN typed so far.
        final String pin = vPinInputView.add(key);
        // Completion fires only at exactly four characters, for example when the fourth digit is
        // pressed.
        if (pin.length() == 4) {
            Handler mHandler = new Handler(getMainLooper());
            // onPinComplete runs later on the main looper rather than inside this click callback.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onPinComplete(pin);
                }
            }, 100);
        }
    }

    public void resetInput() {
        if (null != vPinInputView) {
            vPinInputView.reset();
        }
    }

    @Override
    public void setListener() {
        vPinSoftKeyboard.setClickListener(this);

        findView(R.id.title_bar_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void showError() {
        if (null != vPinInputView) {
            vPinInputView.showError();
        }
    }

    public void updateTitleDesc(String desc) {
        // Needs initView to have run first, because vDesc is assigned there.
        vDesc.setText(desc);
    }

    final void onRetryClick() {

    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
