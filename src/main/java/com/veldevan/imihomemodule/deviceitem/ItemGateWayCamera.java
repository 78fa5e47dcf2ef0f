/*
 * Binds a gateway row: its settings button opens the device's settings page, and its add button
 * starts scanning for a new sub-device. toScanPage first checks the context, sharing and the
 * current sub-device count. It then sets up the scan plugin with the chosen gateway id and
 * requests location and camera permissions before opening the scan page. The row's ListItem
 * callbacks and updateOption are empty, so scrolling and option updates leave gateway rows
 * unchanged.
 */
package com.veldevan.imihomemodule.deviceitem;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihomemodule.R;
import com.veldevan.imihomemodulebase.bind.ScanPluginHomeSubDev;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.permission.FanPermissionListener;
import com.veldevan.independent.permission.FanPermissionUtils;
import com.veldevan.independent.utils.IndependentHelper;
import com.fentaria.loglib.Ilog;
import com.fentaria.utils.UIUtils;

import java.util.List;
import java.util.Map;

import zalritec.core.ScanManager;

public class ItemGateWayCamera extends AbstractDevItemLayout {

    private static final String TAG = "ItemGateWayCamera";
    /**
     * Created on the first scan and reused afterwards. Its gateway id is reset on every toScanPage
     * call, so it targets the most recently tapped gateway.
     */
    private ScanPluginHomeSubDev mScanPluginSubDev; //添加设备逻辑


    public ItemGateWayCamera(Context context) {
        super(context);
    }

    @Override
    public int getLayout() {
        return R.layout.list_item_device_gateway;
    }


    @Override
    public void convert(BaseRecyclerHolder holder, DeviceInfo info, int position, boolean isItemEditMode) {

        holder.getView(R.id.gateway_icon_more).setOnClickListener(v -> {
            Ilog.d(TAG, " mGateWaySetting  getDeviceId() " + info.toString());
            // 网关设置要跳转设备id
            Bundle bundle = BundlePool.obtain();
            bundle.putBoolean("key_start_core_rn", info.isUseRn()); // 设置为true 代表启动 RN
            IndependentHelper.getImiHostApi().startDevicePage(mContext, info.getDeviceId(), ICommApi.PlugPage.SETTING, bundle);
        });

        View addDeviceBtn = holder.getView(R.id.item_device_add_device);

        addDeviceBtn.setOnClickListener(v -> {
            Ilog.d(TAG, "  addDeviceBtn getDeviceId() " + info.toString());
            toScanPage(info.getDeviceId(), info.getShare());
        });
        // The add button's enabled state follows the device's online flag on every bind.
        UIUtils.setEnableView(info.getOnline(), addDeviceBtn);
    }


    private void toScanPage(String getDeviceId, boolean isShare) {

        if (mContext == null) {
            Ilog.e(TAG, " toScanPage mContext == null ");
            return;
        }
        // Shared users are stopped before any sub-device lookup or permission prompt.
        if (isShare) {
            ToastUtil.showLongToast(mContext, R.string.share_user_no_permission);
            return;
        }

        List<DeviceInfo> subDevList = IndependentHelper.getCommDeviceManager().getSubDevList(getDeviceId);

        // A gateway whose sub-device list holds five entries is refused with the maximum-camera
        // toast.
        if (subDevList.size() == 5) {

            ToastUtil.showLongToast(mContext.getApplicationContext(), R.string.gateway_bind_camera_max);

            return;
        }

        // 扫码添加子组件的逻辑
        if (mScanPluginSubDev == null) {
            // mContext must be an Activity here and in the permission request, or the cast throws
            // ClassCastException. The plugin is registered as ItemGateWayCamera, the same name
            // later sent as ScanPlugin_Name, so the two strings must stay equal.
            mScanPluginSubDev = new ScanPluginHomeSubDev((Activity) mContext);
            ScanManager.getInstance().registerPlugin("ItemGateWayCamera", mScanPluginSubDev);
        }

        Ilog.i(TAG, "toScanPage: iotId " + getDeviceId);
        mScanPluginSubDev.setChooseGateWayDevID(getDeviceId);

        // setForceAllPermissionsGranted(true) means all three permissions must be granted to reach
        // permissionRequestSuccess. The tips string is passed to the permission dialog.
        FanPermissionUtils.with((Activity) mContext)

                .addPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
                .addPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
                .addPermissions(Manifest.permission.CAMERA)
                .setPermissionsCheckListener(new FanPermissionListener() {
                    @Override
                    public void permissionRequestFail(String[] deniedPermissions, String[] neverAskPermissions, String[] otherPermissions) {
                        // The callback runs after the prompt, so mContext is checked again before
                        // showing anything.
                        if (mContext == null) return;
                        ToastUtil.showMessage(mContext, R.string.scan_camera_permission_denied);
                    }

                    @Override
                    public void permissionRequestSuccess() {
                        if (mContext == null) return;
                        Bundle bundle = BundlePool.obtain();
                        bundle.putString("ScanPlugin_Name", "ItemGateWayCamera");
                        IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.Scan, mContext, bundle);

                    }
                }).createConfig().setForceAllPermissionsGranted(true).setAskDialogTips(mContext.getResources().getString(R.string.location_permission_tips)).buildConfig().startCheckPermission();

    }

    @Override
    public void deactivate(View currentView, int lastActiveViewPosition) {

    }

    @Override
    public void setActive(View newActiveView, int newActiveViewPosition) {

    }

    @Override
    public void updateOption(Map<String, Object> selectData) {

    }
}
