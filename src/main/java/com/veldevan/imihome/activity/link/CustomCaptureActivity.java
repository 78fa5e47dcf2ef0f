/*
 * Runs a QR scanning screen on top of a capture base class, adding a title bar, a flashlight
 * toggle and an add-self entry. onCreate reads an optional model description from the launch
 * intent and hides the manual-bind view when that description is missing or uses the WN_QR link
 * type. Add-self taps go through toWaitConnectActivity, which rejects a model with no name and
 * sends an IPC031 sub-device with no Wi-Fi gateway to the empty-gateway tip page. Otherwise it
 * opens the host FastLink page and closes the scanner.
 */
package com.veldevan.imihome.activity.link;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StyleRes;
import androidx.fragment.app.Fragment;

import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.iot.model.enums.ILLinkType;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.R;
import com.veldevan.imihome.activity.link.lowpower.EmptyGateWayTipActivity;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.sdk.utils.TitleBarUtil;

import zalritec.camera.CameraManager;

/**
 * 自定义扫码Activity
 *
 */
public class CustomCaptureActivity extends zalritec.ui.CaptureActivity implements View.OnClickListener {
    private final static String TAG = CustomCaptureActivity.class.getSimpleName();

    private LinearLayout mLlFlashLight;
    private ImageView mIvFlashLight;
    private TextView mTvFlashLight;
    private TextView mAddSelf;
    /**
     * Model from the "key_device_modelInfosBean" extra. It is null when the caller sent none, as
     * with createIntent and both start overloads, and add-self taps then do nothing.
     */
    private ILModels.ModelInfosBean modelInfosBean;

    /**
     * Camera light state as this screen tracks it. It starts false, so the first tap calls
     * openLight.
     */
    private boolean isOpen = false;

    /**
     * Uses a fixed theme style under the same theme key that the start overloads fill with the
     * caller's theme.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, CustomCaptureActivity.class);
        intent.putExtra("com.xuexiang.zalritec.ui.KEY_CAPTURE_THEME", R.style.ZalriTecTheme);
        return intent;
    }

    @Override
    protected int i() {
        return R.layout.activity_custom_capture;
    }

    @Override
    protected void m() {

    }

    @Override
    protected void n() {

    }

    @Override
    protected void h() {
        // Only the return button is wired here; the flashlight and add-self views get this
        // listener in onCreate.
        findViewById(R.id.title_bar_return).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_return:
                finish();
                break;
            case R.id.scan_flash_light: {
                openFlash();
                break;
            }
            case R.id.add_self: {
                // WN_QR models are skipped, matching onCreate, which hides the manual-bind view
                // for them.
                if (modelInfosBean != null
                        && modelInfosBean.getLinkType() !=
                        ILLinkType.WN_QR) {
                    toWaitConnectActivity();
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        modelInfosBean = getIntent().getParcelableExtra(
                "key_device_modelInfosBean");

        View titleBar = findViewById(R.id.title_bar);

        findViewById(R.id.title_bar_more).setVisibility(View.GONE);
        /**
         * 沉浸式状态栏
         */
        TitleBarUtil.immersive(this, titleBar, false);

        TextView tvTitle = findViewById(R.id.title_bar_title);
        tvTitle.setText(getResources().getString(R.string.scan_qr_code_add_device));

        mLlFlashLight = (LinearLayout) findViewById(R.id.scan_flash_light);
        mIvFlashLight = (ImageView) findViewById(R.id.iv_flash);
        mTvFlashLight = (TextView) findViewById(R.id.tv_flash);
        mAddSelf = (TextView) findViewById(R.id.add_self);
        View hand = findViewById(R.id.hand_bind_device);
        if (modelInfosBean == null ||
                modelInfosBean.getLinkType() == ILLinkType.WN_QR) {
            hand.setVisibility(View.GONE);
        }

        mLlFlashLight.setOnClickListener(this);
        mAddSelf.setOnClickListener(this);

    }


    public static void start(Activity activity, int requestCode, @StyleRes int themeId) {
        Intent intent = new Intent(activity, CustomCaptureActivity.class);
        intent.putExtra("com.xuexiang.zalritec.ui.KEY_CAPTURE_THEME", themeId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The intent is built from the fragment's context but started through the fragment, so the
     * result is delivered to the fragment's onActivityResult.
     */
    public static void start(Fragment fragment, int requestCode, @StyleRes int themeId) {
        Intent intent = new Intent(fragment.getContext(), CustomCaptureActivity.class);
        intent.putExtra("com.xuexiang.zalritec.ui.KEY_CAPTURE_THEME", themeId);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Switches the light through the CameraManager singleton and swaps the icon between flash_on
     * and flash_off, then flips isOpen so the next tap does the opposite.
     */
    private void openFlash() {
        if (isOpen) {
            CameraManager.get().offLight();
            mIvFlashLight.setImageResource(R.drawable.flash_on);
        } else {
            CameraManager.get().openLight();
            mIvFlashLight.setImageResource(R.drawable.flash_off);
        }
        isOpen = !isOpen;
    }

    /**
     * Ends on the host FastLink page, not a separate wait screen. Both early returns keep the
     * scanner open: a blank model shows a toast, and a gateway-less IPC031 sub-device opens the
     * tip page on top of it.
     */
    private void toWaitConnectActivity() {
        Log.d(TAG, "toWaitConnectActivity: " + modelInfosBean.getModel());
        if (TextUtils.isEmpty(modelInfosBean.getModel())) {
            ToastUtil.showMessage(this, R.string.cont_connect_device);
            return;
        }
        // The gateway list is only queried for IPC031 sub-devices, because && stops at the first
        // false operand.
        if (modelInfosBean.isSubDeviceIPC031() && IndependentHelper.getCommDeviceManager().getOWGateWayWifiList("wifi").isEmpty()) {
            startActivity(EmptyGateWayTipActivity.createIntent(this, modelInfosBean));
            return;
        }
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setModel(modelInfosBean.getModel());
        deviceInfo.setName(modelInfosBean.getModelName());
        deviceInfo.setIconUrl(modelInfosBean.getModelIcon());
        // getIsLocalConnect is an int flag, and only the value 1 counts as local.
        deviceInfo.setIsLocalConnect(modelInfosBean.getIsLocalConnect() == 1);
        deviceInfo.setDeviceName(null);
        deviceInfo.setAddress(null);
        IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.FastLink, this, deviceInfo);
        // Closing the scanner means that going back from the FastLink page does not return here.
        finish();
    }
}
