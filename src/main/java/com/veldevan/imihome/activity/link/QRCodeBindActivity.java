/*
 * Shows a QR code built from the Wi-Fi info and, when confirmed, moves on to the bind result
 * screen with the QR link type. handleIntent reads the Wi-Fi and device extras, then starts a new
 * thread that asks the link layer for a QR string. On success the string is rendered to a bitmap
 * and sent through the handler, and handleMessage places it on the image view. initView must run
 * before initListener, which uses the button and checkbox it finds. The next button is enabled
 * only while the wait-tips checkbox is checked.
 */
package com.veldevan.imihome.activity.link;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.base.BaseActivity;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.model.QRCodeBean;
import com.veldevan.common.iot.model.WifiInfo;
import com.veldevan.common.iot.model.enums.ILLinkType;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.R;
import com.veldevan.independent.utils.IndependentHelper;

import zalritec.ZalriTec;

public class QRCodeBindActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message code shared by the success callback and handleMessage; handleMessage ignores other
     * what values.
     */
    public static final int MSG_UPDATE_QR_CODE = 0x01;
    private CheckBox mCbWaitTips;
    private ImageView mIvQrCode;
    private Button mBtnNext;
    private WifiInfo mWifiInfo;
    private DeviceInfo mDeviceInfo;

    public static final String KEY_WIFI_INFO = "key_wifi_info";
    public static final String KEY_QR_CODE = "key_qr_code";
    public static final String KEY_BIND_KEY = "key_bind_key";

    @Override
    public int getLayoutId() {
        return R.layout.activity_qrcode_bind;
    }

    /**
     * The Wi-Fi info is read back with getSerializableExtra under KEY_WIFI_INFO. The device goes
     * under a literal key that handleIntent repeats.
     */
    public static Intent createIntent(Context context, WifiInfo wifiInfo, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, QRCodeBindActivity.class);
        intent.putExtra(KEY_WIFI_INFO, wifiInfo);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        return intent;
    }

    @Override
    public void handleIntent(Intent intent) {
        mDeviceInfo = intent.getParcelableExtra("key_device_deviceinfo");
        mWifiInfo = (WifiInfo) intent.getSerializableExtra(KEY_WIFI_INFO);
        Log.d(TAG, "handleIntent: " + mWifiInfo);
        // Without Wi-Fi info the screen is asked to close.
        if (mWifiInfo == null) {
            finish();
        }
        new Thread() {
            @Override
            public void run() {
                super.run();
                // getQrCodeStr reports back only through the callback. A failure shows the
                // loading-failed toast and leaves the image as laid out.
                IndependentHelper.getCommLink().getQrCodeStr(mWifiInfo, new ILCallback<QRCodeBean>() {
                    @Override
                    public void onFailed(ILException e) {
                        ToastUtil.showMessage(activity(), R.string.loading_failed);
                    }

                    @Override
                    public void onSuccess(QRCodeBean qrCodeBean) {
                        // The logo argument is null. The bitmap travels as msg.obj to
                        // handleMessage, which sets it on mIvQrCode, rather than being set on the
                        // view here.
                        Bitmap qrBitmap = ZalriTec.createQRCodeWithLogo(qrCodeBean.getQrCode(), null);
                        handler.obtainMessage(MSG_UPDATE_QR_CODE, qrBitmap).sendToTarget();
                    }
                });
            }
        }.start();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == MSG_UPDATE_QR_CODE) {
            mIvQrCode.setImageBitmap((Bitmap) msg.obj);
        }
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initListener() {
        super.initListener();
        findView(R.id.title_bar_return).setOnClickListener(this);
        mBtnNext.setOnClickListener(this);
        // Toggling the checkbox toggles the button: checked enables it and unchecked disables it
        // again.
        mCbWaitTips.setOnCheckedChangeListener((buttonView, isChecked) -> mBtnNext.setEnabled(isChecked));
    }

    @Override
    public void initView() {
        super.initView();
        TextView title = findView(R.id.title_bar_title);
        title.setText(R.string.imi_qr_bind);
        mCbWaitTips = findView(R.id.cb_wait_tips);
        mIvQrCode = findView(R.id.iv_qr_code);

        mBtnNext = findView(R.id.btn_next);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_return:
                finish();
                break;
            case R.id.btn_next:
                Context context = activity();
                // Next passes the Wi-Fi info, the QR link type and the device to
                // BindResultActivity, then finishes so this screen is gone when the user goes
                // back.
                Intent intent = BindResultActivity.createIntent(context, mWifiInfo, ILLinkType.QR, mDeviceInfo);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }
}
