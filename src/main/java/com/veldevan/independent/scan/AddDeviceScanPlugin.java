/*
 * Wraps another IScanPlugin and a name: code handling passes straight to the wrapped plugin, and
 * the name is what the scan page receives. The scan page opens only after the camera permission
 * check succeeds. Binding a chosen model goes through BindDeviceCompat's router or, for a device
 * with its own access point, straight to the Wi-Fi setup page. Both bind paths build the device
 * from the model through one helper.
 */
package com.veldevan.independent.scan;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.iot.model.enums.ILLinkType;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.activity.link.CommConfigWifiActivity;
import com.veldevan.imihome.pub.bind.BindDeviceCompat;
import com.veldevan.independent.R;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.permission.FanPermissionListener;
import com.veldevan.independent.permission.FanPermissionUtils;
import com.veldevan.independent.utils.IndependentHelper;

import zalritec.core.IScanPlugin;

/**
 * The scan plugin of the add-device pages: a scanned code goes to the page's own plugin, and the
 * plugin opens the scan page under its name and the bind flow of a chosen model.
 */
public class AddDeviceScanPlugin implements IScanPlugin {

    /**
     * The key under which the scan page gets the name of the plugin that handles its codes.
     */
    public static final String KEY_SCAN_PLUGIN_NAME = "ScanPlugin_Name";

    private final IScanPlugin mScanPlugin;
    private final String mName;

    public AddDeviceScanPlugin(IScanPlugin scanPlugin, String name) {
        mScanPlugin = scanPlugin;
        mName = name;
    }

    @Override
    public boolean executePlugin(Context context, String codeContent) {
        // Both plugin calls delegate unchanged, so executePlugin returns exactly what the wrapped
        // plugin returns.
        return mScanPlugin.executePlugin(context, codeContent);
    }

    @Override
    public void dealCode(Context context, String codeContent) {
        mScanPlugin.dealCode(context, codeContent);
    }

    /**
     * Opens the scan page once the camera may be used.
     */
    public void toScanPage(final Activity activity) {
        // The camera is added as required, and createConfig().buildConfig() returns to the same
        // utils, leaving the config at its defaults before the check starts.
        FanPermissionUtils.with(activity).addPermissions(Manifest.permission.CAMERA).setPermissionsCheckListener(new FanPermissionListener() {
            @Override
            public void permissionRequestFail(String[] acceptPermission, String[] denyPermission, String[] forceDeniedPermission) {
                // A camera denial only shows a toast; no page is opened.
                ToastUtil.showMessage(activity, R.string.scan_camera_permission_denied);
            }

            @Override
            public void permissionRequestSuccess() {
                Bundle bundle = new Bundle();
                // The bundle carries only this plugin's name under KEY_SCAN_PLUGIN_NAME, and the
                // host opens its Scan home page with it.
                bundle.putString(KEY_SCAN_PLUGIN_NAME, mName);
                IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.Scan, activity, bundle);
            }
        }).createConfig().buildConfig().startCheckPermission();
    }

    /**
     * Starts the bind flow of a model, for the device of that model the user chose (its name and
     * address, if known).
     */
    public void startLinkDelegate(Activity activity, ILModels.ModelInfosBean modelBean, String deviceName, String address) {
        BindDeviceCompat.doRouterBindDevice(activity, modelBean, createDeviceInfo(modelBean, deviceName, address));
    }

    /**
     * Binds a device that opened its own access point: the Wi-Fi page connects to that AP.
     */
    public static void starLink(Activity activity, ILModels.ModelInfosBean modelBean, String deviceName, String address, String apSsid) {
        DeviceInfo deviceInfo = createDeviceInfo(modelBean, deviceName, address);
        // The AP's SSID is the one field this path adds on top of the helper's values.
        deviceInfo.setApSsid(apSsid);
        activity.startActivity(CommConfigWifiActivity.createIntent(activity, deviceInfo, false, ILLinkType.AP_PAIR_BIND.info()));
    }

    private static DeviceInfo createDeviceInfo(ILModels.ModelInfosBean modelBean, String deviceName, String address) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.mModel = modelBean.getModel();
        // The device's name comes from the model name, while the name passed in goes to
        // mDeviceName, so the two are kept apart.
        deviceInfo.setName(modelBean.getModelName());
        deviceInfo.setIconUrl(modelBean.getModelIcon());
        deviceInfo.mDeviceName = deviceName;
        deviceInfo.setAddress(address);
        // Only the value 1 marks a local-connect model; 0 or any other number gives false.
        deviceInfo.setIsLocalConnect(modelBean.getIsLocalConnect() == 1);
        return deviceInfo;
    }
}
