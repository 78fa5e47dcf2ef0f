/*
 * Shows nearby devices as points on a radar view and starts binding when one of them is tapped.
 * Once location permissions are granted in initData, and again on every resume, getScanDeviceList
 * builds views for the link module's known devices and starts discovery. Each discovery result
 * rebuilds the views, keyed by device address, and passes them to the radar. onPause stops
 * discovery. Tapped cameras fetch a bind key and then a QR-code string and open the scan page.
 * Other devices bind over AP and finish the activity on success.
 */
package com.veldevan.imihome.fragment.link;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.base.BaseImiFragment;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.model.QRCodeBean;
import com.veldevan.common.iot.model.enums.ILLinkType;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.R;
import com.veldevan.imihome.activity.link.AddDeviceHelpActivity;
import com.veldevan.imihome.activity.link.ScanQrCodeActivity;
import com.veldevan.imihome.widget.view.RadarView;
import com.veldevan.imihome.widget.view.RippleBackground;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.permission.FanPermissionListener;
import com.veldevan.independent.permission.FanPermissionUtils;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iot.ILIotKit;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddDeviceNearbyFragment extends BaseImiFragment implements View.OnClickListener {

    private static final String TAG = "AddDeviceManualFragment";

    private RadarView mRadarView;
    /**
     * Maps a device address to its inflated item view. A duplicate address replaces the earlier
     * view, and the map is cleared on every rebuild.
     */
    private final Map<String, View> mScanDeviceMap = new HashMap<>();
    /**
     * Holds at most one dialog at a time, because showXqProgressDialog cancels any previous one
     * first.
     */
    private XQProgressDialog mXQProgressDialog;

    /**
     * The work is posted to the UI thread, so bind callbacks can call this method directly.
     */
    private void cancelXqProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mXQProgressDialog != null) {
                    mXQProgressDialog.cancel();
                    mXQProgressDialog = null;
                }
            }
        });
    }

    private void getScanDeviceList() {

        // Known devices only fill mScanDeviceMap here. The radar gets the map when discovery
        // reports its results.
        List<DeviceInfo> findDevList = IndependentHelper.getCommLink().getDevLinkList();
        getScanViewList(findDevList);

        ILIotKit.getBindCenter().startDiscoveryDevice(new ILCallback<List<DeviceInfo>>() {
            @Override
            public void onFailed(ILException e) {
                Log.d(TAG, "onFailed: ");
            }

            @Override
            public void onSuccess(List<DeviceInfo> devices) {
                // Results are handled on the UI thread because views are inflated and the radar is
                // updated.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getScanViewList(devices);
                        mRadarView.addPointViewList(mScanDeviceMap);
                    }
                });
            }
        });
    }

    /**
     * 获取扫描到的设备列表生成列表创建列表
     */
    private void getScanViewList(List<DeviceInfo> findDevList) {
        // The map is cleared first, so devices missing from the new result drop off the radar.
        mScanDeviceMap.clear();
        for (DeviceInfo info : findDevList) {

            View view = LayoutInflater.from(activity()).inflate(R.layout.item_device_foud_view, null);
            // Each click branches on device type. CAMERA takes the QR-code flow, and every other
            // type binds over AP.
            view.setOnClickListener(v -> {
                switch (info.getDeviceType()) {
                    case CAMERA:
                        gotoBindQRCoDevice(info);
                        break;
                    default:
                        gotoBindAPDevice(info);
                        break;
                }
            });
            String mac = info.getAddress();
            // The label keeps the last 4 characters of the address with its colons removed.
            // "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF" and then "EEFF". An address of 4
            // characters or fewer is kept whole.
            String macSuffix = mac.replace(":", "");
            if (macSuffix.length() > 4) {
                macSuffix = macSuffix.substring(macSuffix.length() - 4);
            }
            ((TextView) view.findViewById(R.id.item_tv_device_name)).setText(info.getName().concat(macSuffix));
            ImageView deviceIcoImageView = view.findViewById(R.id.item_iv_device_icon);
            // The icon URL comes from the server model config, looked up by the device's model.
            String icon = IMIServerConfigApi.getInstance()
                    .getIMIModels()
                    .getModel(info.getModel())
                    .getModelIcon();

            // device_bg_default is passed for both drawable arguments.
            ImageUtils.getInstance()
                    .display(deviceIcoImageView,
                            icon,
                            R.drawable.device_bg_default,
                            R.drawable.device_bg_default);
            mScanDeviceMap.put(info.getAddress(), view);
        }
    }

    /**
     * On failure this shows the error info as a toast and logs the code. On success it finishes
     * the hosting activity.
     */
    private void gotoBindAPDevice(DeviceInfo info) {
        Log.d(TAG, "gotoBindAPDevice: ");
        IndependentHelper.getCommLink()
                .bindDevice(ILLinkType.AP, info, new ILCallback<String>() {
                    @Override
                    public void onFailed(ILException e) {
                        ToastUtil.showMessage(activity(), e.getInfo());
                        Log.d(TAG, "onFailed: " + e.getCode() + "errorInfo" + e.getInfo());
                    }

                    @Override
                    public void onSuccess(String s) {
                        activity().finish();
                    }
                });
    }

    /**
     * Binding a camera takes two steps: first a bind key, then a QR-code string built from that
     * key. The progress dialog covers only the first step.
     */
    private void gotoBindQRCoDevice(DeviceInfo info) {
        showXqProgressDialog();
        IndependentHelper.getCommLink()
                .getBindKey(new ILCallback<String>() {
                    @Override
                    public void onFailed(ILException e) {
                        cancelXqProgressDialog();
                        ToastUtil.showMessage(activity(), R.string.loading_failed);
                    }

                    @Override
                    public void onSuccess(String bindKey) {
                        // The dialog is cancelled before the QR-code request, so that second
                        // request runs without it.
                        cancelXqProgressDialog();
                        IndependentHelper.getCommLink()
                                .getQrCodeStr(bindKey, new ILCallback<QRCodeBean>() {
                                    @Override
                                    public void onFailed(ILException e) {
                                        ToastUtil.showMessage(activity(), R.string.loading_failed);
                                    }

                                    @Override
                                    public void onSuccess(QRCodeBean qrCodeBean) {
                                        // The scan page receives the bind key and QR code returned
                                        // in QRCodeBean, together with the tapped device.
                                        Intent intent = ScanQrCodeActivity.createIntent(activity(), qrCodeBean.getBindKey(), qrCodeBean.getQrCode(), info);
                                        startActivity(intent);
                                    }
                                });
                    }
                });
    }

    @Override
    protected void initData() {

        // Both location permissions are requested. A denial finishes the activity, and a grant
        // starts the scan.
        FanPermissionUtils.with(AddDeviceNearbyFragment.this.activity())
                .addPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
                .addPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
                .setPermissionsCheckListener(new FanPermissionListener() {
                    @Override
                    public void permissionRequestFail(String[] deniedPermissions, String[] foreverDeniedPermissions, String[] rationalePermissions) {
                        activity().finish();
                    }

                    @Override
                    public void permissionRequestSuccess() {
                        getScanDeviceList();
                    }
                }).createConfig()
                .buildConfig()
                .startCheckPermission();

    }

    @Override
    protected void initView() {
        mRadarView = (RadarView) findView(R.id.radar_view);
        RippleBackground rippleBackground = (RippleBackground) findView(R.id.rippleBackground_view);
        // The ripple animation is started once here, when the view is set up.
        rippleBackground.startRippleAnimation();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_device_help:
                startActivity(AddDeviceHelpActivity.createIntent(activity()));

                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Discovery stops whenever the fragment pauses. onResume starts it again.
        ILIotKit.getBindCenter().stopDiscovery();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume rebuilds the list and restarts discovery.
        getScanDeviceList();
    }

    @Override
    protected void setListener() {
        findView(R.id.add_device_help).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_device_nearby;
    }

    @Override
    protected void handleBundle(Bundle bundle) {

    }

    @Override
    protected void initFragmentNeed() {

    }

    /**
     * Any existing dialog is cancelled before a new one is made, so only one shows.
     * setCancelable(false) keeps the user from dismissing it.
     */
    private void showXqProgressDialog() {
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
        mXQProgressDialog = new XQProgressDialog(this.activity());
        mXQProgressDialog.setCancelable(false);
        mXQProgressDialog.setMessage(getString(R.string.wait_text));
        mXQProgressDialog.show();
    }

}
