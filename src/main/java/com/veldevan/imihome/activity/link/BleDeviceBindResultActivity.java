/*
 * Shows the outcome of a Bluetooth device bind and lets the user act on it. The launcher passes
 * the result code, error code, error text, an optional custom message and a DeviceInfo through
 * createIntent, and handleIntent reads them back. initView draws the success or failure layout
 * from them. The main button then runs handleBindSuccess. On success it validates the typed name,
 * queries the device list, renames the device only if the name changed, and opens the device
 * through ImiHomeMainActivity. On failure it finishes or restarts fast link. A non-cancelable
 * progress dialog covers the asynchronous query and rename, and every callback path closes it.
 */
package com.veldevan.imihome.activity.link;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.iot.commonapp.base.channel.IMIChannelHelper;
import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.network.utils.NetWorkUtils;
import com.veldevan.comm.util.RegexUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.R;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.imihome.iview.bindfail.BindFailUIHelper;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.listener.MultiClickListener;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.independent.utils.IntentConstant;
import com.veldevan.link.telvelia.ILWDManager;
import com.fentaria.loglib.Ilog;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import java.util.List;

/**
 * 蓝牙设备绑定结果页
 */
public class BleDeviceBindResultActivity extends BaseImiActivity implements View.OnClickListener {

    /**
     * These extra keys are shared by both createIntent variants and handleIntent, so a key must be
     * renamed in all three places together.
     */
    private static final String BIND_RESULT_CODE = "bind_result_code";
    private static final String BIND_ERROR_CODE = "bind_error_code";
    private static final String BIND_RESULT_INFO = "bind_result_info";
    private static final String BIND_RESULT_APPEND_ERROR_INFO = "bind_result_append_error_info";

    /**
     * When true, a failed bind's retry button just finishes this screen instead of opening the
     * fast-link home page.
     */
    private boolean isFromRN;  //是否来源与RN的跳转
    DeviceInfo mDeviceInfo;

    /**
     * 错误信息
     */
    private String mBindErrorInfoText;
    /**
     * When non-empty, this custom message replaces the default text. On success it becomes the
     * warning line, and on failure it replaces the tip built by BindFailUIHelper.
     */
    private String mDiyErrorInfoText;

    /**
     * A value of 0 means the bind succeeded; initView and handleBindSuccess both branch on this.
     */
    private int mBindResultCode;
    private int bindErrorCode;

    private XQProgressDialog mXQProgressDialog;

    private EditText mEditDevName;
    private Button bind_success_use;
    private Button cancel_bind_btn;

    /**
     * This is the full launcher. It sets every extra, including the error code, the custom message
     * and the RN-origin flag.
     */
    public static Intent createIntent(Context context, int bindErrorCode, int bindResultCode, String bindInfoResult, DeviceInfo deviceInfo, String diyErrorMsg,
                                      boolean isFromRN) {
        Intent intent = new Intent(context, BleDeviceBindResultActivity.class);
        intent.putExtra(BIND_RESULT_CODE, bindResultCode);
        intent.putExtra(BIND_ERROR_CODE, bindErrorCode);
        intent.putExtra(BIND_RESULT_INFO, bindInfoResult);
        intent.putExtra(BIND_RESULT_APPEND_ERROR_INFO, diyErrorMsg);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        intent.putExtra(IntentConstant.INTENT_KEY_FROM_RN, isFromRN);
        return intent;
    }

    /**
     * This short launcher omits the error code, the custom message and the RN flag. handleIntent
     * therefore falls back to error code 1001, a null custom message and isFromRN false.
     */
    public static Intent createIntent(Context context, int bindResultCode, String bindInfoResult, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, BleDeviceBindResultActivity.class);
        intent.putExtra(BIND_RESULT_CODE, bindResultCode);
        intent.putExtra(BIND_RESULT_INFO, bindInfoResult);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        return intent;
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    protected void handleIntent(Intent intent) {
        isFromRN = intent.getBooleanExtra(IntentConstant.INTENT_KEY_FROM_RN,false);
        // If the result code extra is missing it defaults to 0, so the screen shows success.
        mBindResultCode = getIntent().getIntExtra(BIND_RESULT_CODE, 0);
        bindErrorCode = getIntent().getIntExtra(BIND_ERROR_CODE, 1001);
        mBindErrorInfoText = getIntent().getStringExtra(BIND_RESULT_INFO);
        mDiyErrorInfoText = getIntent().getStringExtra(BIND_RESULT_APPEND_ERROR_INFO);
        mDeviceInfo = (DeviceInfo) intent.getParcelableExtra("key_device_deviceinfo");
        // Both launchers put a DeviceInfo extra. This log line, the name prefill and the device id
        // lookups all read it without a null check.
        Ilog.i("BleDeviceBindResultActivity","mDeviceInfo"+mDeviceInfo.toString());
        Ilog.i("BleDeviceBindResultActivity","handleIntent"+intent.getExtras().toString());
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ble_bind_result_v2;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {
        // Arriving on this screen ends the bind flow, so the ILWDManager is released and the
        // common link's bind is stopped before the user acts.
        ILWDManager.getInstance().release();
        Ilog.i(TAG,"initData() stopBindDevice()#");
        IndependentHelper.getCommLink().stopBindDevice();
    }

    @Override
    public void initView() {
        findViewById(R.id.title_bar_return).setVisibility(View.GONE);
        ImageView state_icon = (ImageView) findView(R.id.state_icon);
        TextView iv_state_text = (TextView) findView(R.id.iv_state_text);
        bind_success_use = (Button) findView(R.id.bind_success_use);
        cancel_bind_btn = (Button) findView(R.id.cancel_bind_btn);

        mEditDevName = (EditText) findView(R.id.input_device_name);
        TextView binding_device_warning = (TextView) findView(R.id.binding_device_warning);
        Ilog.i("BleDeviceBindResultActivity"," mBindErrorCode " + mBindResultCode);
        // Success layout: the cancel button is hidden and the main button reads as "use device".
        // The name field is prefilled with the device's current name so the user can edit it.
        if (mBindResultCode == 0) {
            state_icon.setImageResource(R.drawable.icon_device_bind_success);
            iv_state_text.setText(getString(R.string.binding_device_success));

            cancel_bind_btn.setVisibility(View.GONE);
            bind_success_use.setText(getString(R.string.bind_result_success_btn));
            bind_success_use.setVisibility(View.VISIBLE);

            // 绑定成功
            mEditDevName.setVisibility(View.VISIBLE);
            mEditDevName.setText(mDeviceInfo.getName());

            // On success, the custom message goes in the warning text view; otherwise that view
            // keeps its layout text.
            if (!TextUtils.isEmpty(mDiyErrorInfoText)) {
                binding_device_warning.setText(mDiyErrorInfoText);
            }

        } else {
            mEditDevName.setVisibility(View.GONE);
            state_icon.setImageResource(R.drawable.icon_device_bind_fail);
            iv_state_text.setText(getString(R.string.binding_device_fail));

            cancel_bind_btn.setVisibility(View.VISIBLE);
            bind_success_use.setText(getString(R.string.binding_device_retry));
            bind_success_use.setVisibility(View.VISIBLE);

            TextView bind_fail_tips = (TextView) findViewById(R.id.bind_fail_tips);
            bind_fail_tips.setVisibility(View.VISIBLE);

            // The tip is always built from the error code, the result code and the error text, but
            // the custom message takes priority when it is present.
            String mainText = BindFailUIHelper.bleDevCommonFail(activity(), bindErrorCode, mBindResultCode, mBindErrorInfoText);
            if (!TextUtils.isEmpty(mDiyErrorInfoText)) {
                bind_fail_tips.setText(mDiyErrorInfoText);
            } else {
                bind_fail_tips.setText(mainText);
            }

        }
    }

    @Override
    public void setListener() {
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        cancel_bind_btn.setOnClickListener(this);

        // The one button serves both outcomes. handleBindSuccess decides between entering the
        // device and retrying from mBindResultCode.
        bind_success_use.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                handleBindSuccess();
            }
        });
    }

    /**
     * The checks run in a fixed order: an empty trimmed name, then the network, then a name that
     * RegexUtils.matcherText rejects. Each check shows its own toast and stops, so
     * goToDevicePlugin only ever gets a non-empty name that passed the checks. For example, "  "
     * trims to empty and shows the device_search_hint toast.
     */
    private void handleBindSuccess() {
        if (mBindResultCode == 0) {
            String newName = mEditDevName.getText().toString().trim();
            if (TextUtils.isEmpty(newName)) {
                ToastUtil.showMessage(activity(), R.string.device_search_hint);
                return;
            }
            if (!NetWorkUtils.isNetWorkAvailable()) {
                ToastUtil.showMessage(activity(), R.string.comm_network_error_retry);
                return;
            }
            if (RegexUtils.matcherText(newName)) {
                ToastUtil.showMessage(activity(), R.string.illegal_nickname);
                return;
            }
            goToDevicePlugin(newName);
        } else {
            // For a failed bind, an RN-launched screen just closes, returning to the RN caller.
            // Otherwise fast link is restarted with the same DeviceInfo so the bind can be
            // retried.
            if (isFromRN){
                finish();
            }else {
                IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.FastLink, activity(),mDeviceInfo);
            }
        }
    }

    /**
     * 跳转设备插件页面
     */
    private void goToDevicePlugin(String devNewName) {
        // The dialog stays up until one of the three callback paths below cancels it. If the query
        // itself fails, the user stays on this screen with the error message appended in brackets.
        showXqProgressDialog();
        // The id is captured once so the nested callbacks pass the same id to startDevice.
        final String deviceID = mDeviceInfo.getDeviceId();
        IndependentHelper.getCommDeviceManager().queryDeviceList(IMIChannelHelper.getRoomForImi(), new ILCallback<List<DeviceInfo>>() {
            @Override
            public void onSuccess(List<DeviceInfo> deviceInfos) {
                // A rename is requested only when the edited name differs from the DeviceInfo's
                // name. An unchanged name goes straight to the device.
                if (!TextUtils.equals(devNewName, mDeviceInfo.getName())) {
                    IndependentHelper.getCommDeviceManager().renameDevice(mDeviceInfo.getDeviceId(), devNewName, mDeviceInfo.isAli(), new ILCallback<String>() {
                        @Override
                        public void onSuccess(String s) {
                            cancelXqProgressDialog();
                            startDevice(deviceID);
                        }

                        @Override
                        public void onFailed(ILException e) {
                            cancelXqProgressDialog();
                            // Error code 30000 from the rename is shown with the same
                            // illegal-nickname message as the local check. Every other code shows
                            // a generic change-failed toast.
                            if (e.getCode() == 30000) {
                                ToastUtil.showMessage(activity(), R.string.illegal_nickname);
                            } else {
                                ToastUtil.showMessage(activity(), R.string.comm_change_failed);
                            }
                            // A failed rename still opens the device, because the bind itself
                            // succeeded and only the name change was lost.
                            startDevice(deviceID);
                        }
                    });
                } else {
                    cancelXqProgressDialog();
                    startDevice(deviceID);
                }
            }

            @Override
            public void onFailed(ILException e) {
                cancelXqProgressDialog();
                ToastUtil.showMessage(activity(), getResources().getString(R.string.comm_network_error_retry) + "(" + e.getMessage() + ")");
            }
        });
    }

    /**
     * Any earlier dialog is cancelled and dropped first, so at most one dialog is tracked in
     * mXQProgressDialog. It cannot be cancelled by the user, so only cancelXqProgressDialog closes
     * it.
     */
    private void showXqProgressDialog() {
        if (!isValid()) {
            return;
        }
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
        mXQProgressDialog = new XQProgressDialog(activity());
        mXQProgressDialog.setCancelable(false);
        mXQProgressDialog.setMessage(getString(R.string.wait_text));
        mXQProgressDialog.show();
    }

    final void cancelXqProgressDialog() {
        if (!isValid()) {
            return;
        }
        // The cancel is posted to the UI thread because it is called from ILCallback results.
        // isValid is checked again inside because the screen may have become invalid between
        // posting and running.
        runOnUiThread(() -> {
            if (!isValid()) {
                return;
            }
            if (mXQProgressDialog != null) {
                mXQProgressDialog.cancel();
                mXQProgressDialog = null;
            }
        });
    }

    /**
     * The looked-up DeviceInfo is only logged. ImiHomeMainActivity receives the action
     * "start_enter_device_id" and the id under "key_device_did" to open that device, and this
     * screen is not finished here.
     */
    final void startDevice(String deviceId) {
        DeviceInfo info = IndependentHelper.getCommDeviceManager().getDev(deviceId);
        Log.i(TAG,"queryDevice onSuccess: dev "+info);
        Intent intent = new Intent(activity(), ImiHomeMainActivity.class);
        intent.setAction("start_enter_device_id");
        intent.putExtra("key_device_did", deviceId);
        startActivity(intent);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Both the title-bar return and the cancel button just close this screen, without opening
        // another page.
        switch (v.getId()) {
            case R.id.title_bar_return:
            case R.id.cancel_bind_btn:
                //关闭绑定页面
                finish();
                break;
            case R.id.title_bar_feed_back:
                IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.Feedback, activity());
                break;
            default:
                break;
        }
    }
}
