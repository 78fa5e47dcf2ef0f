/*
 * Shows a QR code for a device to scan during binding. The code comes from one of two sources: a
 * QR string passed in directly, or one fetched from the link layer for the Wi-Fi info passed in.
 * handleIntent picks the source on a background thread and posts the rendered bitmap with
 * MSG_UPDATE_QR_CODE. handleMessage then places it on the image view. The buttons lead to the bind
 * result screen with the QR link type, a heard-nothing page and a help course page. initView must
 * run before setListener, which uses the text views initView finds.
 */
package com.veldevan.imihome.activity.link;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.model.QRCodeBean;
import com.veldevan.common.iot.model.WifiInfo;
import com.veldevan.common.iot.model.enums.ILLinkType;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.R;
import com.veldevan.independent.utils.IndependentHelper;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import zalritec.ZalriTec;

public class ScanQrCodeActivity extends BaseImiActivity implements View.OnClickListener {

    public static final String KEY_WIFI_INFO = "key_wifi_info";
    public static final String KEY_QR_CODE = "key_qr_code";
    public static final String KEY_BIND_KEY = "key_bind_key";
    public static final int MSG_UPDATE_QR_CODE = 0x01;

    private ImageView mQrCodeImage;
    private String mBindKey;
    private WifiInfo mWifiInfo;
    private String mModel;
    private DeviceInfo mDeviceInfo;
    private TextView mHeardNothing;
    private TextView mLinkCourse;
    XQProgressDialog progressDialog;

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_scan_qrcode;
    }


    /**
     * This overload sets no Wi-Fi info, so handleIntent draws the supplied QR code instead of asking
     * for one from mWifiInfo; only the bind key, QR code and device come through.
     */
    public static Intent createIntent(Context context, String bindKey, String qrCode, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, ScanQrCodeActivity.class);
        intent.putExtra(KEY_BIND_KEY, bindKey);
        intent.putExtra(KEY_QR_CODE, qrCode);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        return intent;
    }

    /**
     * This overload carries no QR string, so handleIntent fetches one with getQrCodeStr for this
     * Wi-Fi info.
     */
    public static Intent createIntent(Context context, WifiInfo wifiInfo, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, ScanQrCodeActivity.class);
        intent.putExtra(KEY_WIFI_INFO, wifiInfo);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        return intent;
    }

    @Override
    protected void handleIntent(Intent intent) {
        // All four extras are read whichever overload built the intent; an extra that overload did
        // not set comes back null.
        mBindKey = intent.getStringExtra(KEY_BIND_KEY);
        mDeviceInfo = intent.getParcelableExtra("key_device_deviceinfo");
        mWifiInfo = (WifiInfo) intent.getSerializableExtra(KEY_WIFI_INFO);
        final String qrCode = intent.getStringExtra(KEY_QR_CODE);
        Log.d(TAG, "handleIntent: " + mWifiInfo);
        new Thread() {
            @Override
            public void run() {
                super.run();
                // A supplied QR string takes priority. An intent from the bind-key overload
                // renders its string and returns without contacting the link layer, even if Wi-Fi
                // info were also present.
                if (qrCode != null) {
                    Bitmap qrBitmap = ZalriTec.createQRCodeWithLogo(qrCode, null);
                    // The bitmap goes out as msg.obj, and handleMessage sets it on mQrCodeImage.
                    mHandler.obtainMessage(MSG_UPDATE_QR_CODE, qrBitmap).sendToTarget();
                    return;
                }
                IndependentHelper.getCommLink().getQrCodeStr(mWifiInfo, new ILCallback<QRCodeBean>() {
                    @Override
                    public void onFailed(ILException e) {
                        // On failure only a toast appears; no message is sent, so the image stays
                        // as the layout left it.
                        ToastUtil.showMessage(activity(), R.string.loading_failed);
                    }

                    @Override
                    public void onSuccess(QRCodeBean qrCodeBean) {
                        Bitmap qrBitmap = ZalriTec.createQRCodeWithLogo(qrCodeBean.getQrCode(), null);
                        mHandler.obtainMessage(MSG_UPDATE_QR_CODE, qrBitmap).sendToTarget();
                    }
                });
            }
        }.start();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Only MSG_UPDATE_QR_CODE is handled; the cast relies on every such message carrying a
        // Bitmap.
        if (msg.what == MSG_UPDATE_QR_CODE) {
            mQrCodeImage.setImageBitmap((Bitmap) msg.obj);
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        TextView title = findView(R.id.title_bar_title);
        title.setText(R.string.add_device_text);

        View more = findView(R.id.title_bar_more);
        more.setVisibility(View.GONE);
        mQrCodeImage = findView(R.id.ivQrCodeImage);

        mHeardNothing = findView(R.id.link_heard_nothing);
        mLinkCourse = findView(R.id.link_course);
    }

    /**
     * Cancels and drops any dialog still held before creating a new cancelable one, so
     * progressDialog holds at most one dialog at a time.
     */
    private void showXqProgressDialog() {
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
        progressDialog = new XQProgressDialog(activity());
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /**
     * Posts the cancel with runOnUiThread, so a background callback may call it. The null check
     * makes repeated calls harmless.
     */
    private void cancelXqProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.cancel();
                    progressDialog = null;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_return) {
            finish();
        } else if (id == R.id.scan_qr_code_next) {
            // Unlike QRCodeBindActivity, this screen stays open after starting the bind result
            // page.
            startActivity(BindResultActivity.createIntent(activity(), mWifiInfo, ILLinkType.QR, mDeviceInfo));
        } else if (id == R.id.link_heard_nothing) {
            startActivity(AddDeviceHeardNothingActivity.createIntent(activity()));
        } else if (id == R.id.link_course) {
            startActivity(AddDeviceHelpCourseActivity.createIntent(activity(), mModel));
        }
    }

    @Override
    public void setListener() {
        // The return and next buttons are looked up here rather than kept in fields, because only
        // their clicks are needed.
        findView(R.id.title_bar_return).setOnClickListener(this);
        findView(R.id.scan_qr_code_next).setOnClickListener(this);
        mHeardNothing.setOnClickListener(this);
        mLinkCourse.setOnClickListener(this);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

}
