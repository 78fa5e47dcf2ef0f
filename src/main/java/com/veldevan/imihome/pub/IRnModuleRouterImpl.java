/*
 * Implements the router that React Native code calls to open native screens, most of them for one
 * device. Most methods look up the device record for `did` through the comm device manager and
 * hand it to a screen in one of three ways: a `Router` link URL with a `Bundle`, an activity's
 * `createIntent` factory, or the host API's page launcher. The QR scan flow is the only one that
 * keeps state. `startQrScanPage` creates and registers a scan plugin, stores it in a field, and
 * posts `toScanPage` to the main thread. `toScanPage` then uses that field after checking the
 * gateway's sub-device count and the camera permission.
 */
package com.veldevan.imihome.pub;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.R;
import com.veldevan.imihomemodulebase.bind.ScanPluginHomeSubDev;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.permission.FanPermissionListener;
import com.veldevan.independent.permission.FanPermissionUtils;
import com.veldevan.independent.ui.setting.ALDeviceUpgradeActivity;
import com.veldevan.independent.ui.setting.CommSettingActivity;
import com.veldevan.independent.ui.share.CommShareDeviceListActivity;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.independent.utils.IntentConstant;
import com.veldevan.independent.utils.IotPlatformUtils;
import com.veldevan.rn.core.protocol.IRnModuleRouter;
import com.veldevan.rn.core.utils.ReactNativeDataUtils;
import com.veldevan.sdk.ImiSDKManager;
import com.facebook.react.bridge.ReadableMap;
import com.fentaria.loglib.Ilog;
import com.melvenex.cameralib.alibaba.ui.alarm.ALAlarmPlayerActivity;
import com.melvenex.cameralib.alibaba.ui.setting.ALSDCardStatusActivity;
import com.melvenex.cameralib.device.ICameraServerMessage;
import com.melvenex.cameralib.ui.local.AlbumActivityCamera;
import com.melvenex.cameralib.ui.setting.FileManagerSettingActivity;

import zalritec.core.ScanManager;

public class IRnModuleRouterImpl implements IRnModuleRouter {

    /**
     * Set by `startQrScanPage` and read by `toScanPage` with no null check, so `toScanPage` must
     * not run before `startQrScanPage` has assigned it.
     */
    private ScanPluginHomeSubDev mScanPluginSubDev;

    /**
     * 开始扫描子设备
     */
    private void toScanPage(final Context context, String did) {
        int subDeviceCount = IndependentHelper.getCommDeviceManager().getSubDevList(did).size();
        // Stops with a toast only when the gateway already has exactly 5 sub-devices; any other
        // count, including 0, goes on to the scan.
        if (subDeviceCount == 5) {
            ToastUtil.showLongToast(context.getApplicationContext(), R.string.gateway_bind_camera_max);
            return;
        }

        // Records the chosen gateway on the plugin before the permission check, so the scan that
        // opens later works against this `did`.
        mScanPluginSubDev.setChooseGateWayDevID(did);
        // Casts `context` to `Activity`, so callers must pass an `Activity`; the camera permission
        // result decides between a denial toast and opening the scan home page.
        FanPermissionUtils.with((Activity) context).addPermissions(Manifest.permission.CAMERA).setPermissionsCheckListener(new FanPermissionListener() {
            @Override
            public void permissionRequestFail(String[] onlyRequestPermissions, String[] requestPermissions, String[] requestRationalePermissions) {
                if (context == null) {
                    return;
                }
                ToastUtil.showMessage((Activity) context, R.string.scan_camera_permission_denied);
            }

            @Override
            public void permissionRequestSuccess() {
                if (context == null) {
                    return;
                }

                Bundle bundle = BundlePool.obtain();
                // Passes the same name the plugin was registered under in `startQrScanPage`, which
                // ties the scan page to that plugin.
                bundle.putString("ScanPlugin_Name", getName());
                IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.Scan, context, bundle);
            }
        }).createConfig().buildConfig().startCheckPermission();
    }

    @Override
    public void starCloudBuyPage(Activity activity, String did) {
        Bundle bundle = new Bundle();
        // The device record for `did` travels in the bundle under the device-info key that the
        // other router links in this class also use.
        bundle.putParcelable(IntentConstant.INTENT_KEY_DEVICE_INFO, IndependentHelper.getCommDeviceManager().getDev(did));
        Router.getInstance().toUrl(activity, "link://app/pages/toCloudBuyActivity", bundle);
    }

    @Override
    public void starHomePage(Activity activity) {
        IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.Home, activity);
    }

    @Override
    public void starNativeCameraPlayerPage(Activity activity, String did) {
        Bundle bundle = BundlePool.obtain();
        // Opens the launcher device page with core RN start set to false, while
        // `startRnDevicePage` sets the same key to true.
        bundle.putBoolean("key_start_core_rn", false);
        bundle.putBoolean("key_need_lock_region", false);
        IndependentHelper.getImiHostApi().startDevicePage(activity, did, ICommApi.PlugPage.LAUNCHER, bundle);
    }

    @Override
    public void starNativeCommSettingPage(Activity activity, String did, String permission) {
        activity.startActivity(CommSettingActivity.createIntent(activity, IndependentHelper.getCommDeviceManager().getDev(did), permission));
    }

    @Override
    public void starNativeCommShareDeviceListPage(Activity activity, String did) {
        activity.startActivity(CommShareDeviceListActivity.createIntent(activity, IndependentHelper.getCommDeviceManager().getDev(did)));
    }

    @Override
    public void starNativeFeedbackPage(Activity activity, String did) {
        DeviceInfo deviceInfo = IndependentHelper.getCommDeviceManager().getDev(did);

        if (IotPlatformUtils.isAL(deviceInfo.getModel())) {
            // 阿里的设备跳转到反馈列表
            IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.Feedback, activity);
        } else {
            // 非阿里的设备跳转到反馈详情
            Bundle bundle = new Bundle();
            bundle.putParcelable(IntentConstant.INTENT_KEY_DEVICE_INFO, deviceInfo);
            // 跳转路由
            Router.getInstance().toUrl(activity, "link://feedback/pages/CommonHelp", bundle);
        }
    }

    @Override
    public void starNativeFileManagerSettingPage(Activity activity, String did) {
        activity.startActivity(FileManagerSettingActivity.createIntent(activity));
    }

    @Override
    public void starNativeSDCardSettingPage(Activity activity, String did) {
        activity.startActivity(new Intent(activity, ALSDCardStatusActivity.class));
    }

    @Override
    public void startAlbumPage(Activity activity, String did) {
        activity.startActivity(AlbumActivityCamera.createIntent(activity, did));
    }

    @Override
    public void startAliMoveDetectionPage(Activity activity, String did) {
        // FLAG_VOD is passed to every ALAlarmPlayerActivity factory in this class; the did overload
        // is used only when a did is given.
        Intent intent = did != null ?
                ALAlarmPlayerActivity.createIntent(activity, ICameraServerMessage.FLAG_VOD, did) :
                ALAlarmPlayerActivity.createIntent(activity, ICameraServerMessage.FLAG_VOD);
        // `FLAG_ACTIVITY_REORDER_TO_FRONT` brings an existing instance of the player activity
        // forward instead of stacking a new one; the two variants below add the same flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }

    @Override
    public void startAliMoveDetectionPageConfig(Activity activity, String productKey, String deviceName, String did) {
        // Takes the product-key overload when either `productKey` or `deviceName` is non-null,
        // passing both even if one is null; only when both are null does it fall back to the
        // config factory keyed by `did`.
        Intent intent = productKey != null || deviceName != null ?
                ALAlarmPlayerActivity.createIntent(activity, ICameraServerMessage.FLAG_VOD, productKey, deviceName, did) :
                ALAlarmPlayerActivity.createIntentConfig(activity, ICameraServerMessage.FLAG_VOD, did);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }

    @Override
    public void startAliMoveDetectionPageV2(Activity activity, String productKey, String deviceName) {
        // Same choice as the config variant but without `did`: when both are null it falls back to
        // the plain `FLAG_VOD` factory.
        Intent intent = productKey != null || deviceName != null ?
                ALAlarmPlayerActivity.createIntent(activity, ICameraServerMessage.FLAG_VOD, productKey, deviceName) :
                ALAlarmPlayerActivity.createIntent(activity, ICameraServerMessage.FLAG_VOD);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }

    @Override
    public void startBindResultActivity(Activity activity, String did) {
        DeviceInfo deviceInfo = IndependentHelper.getCommDeviceManager().getDev(did);
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_device_deviceinfo", deviceInfo);
        bundle.putParcelable("key_device_deviceinfo", deviceInfo);
        // Marks the launch with `INTENT_KEY_FROM_RN` set to true, as `startConfigWifiActivity`
        // does.
        bundle.putBoolean(IntentConstant.INTENT_KEY_FROM_RN, true);
        Router.getInstance().toUrl(activity, "link://app/pages/toBindResultPage", bundle);
    }

    @Override
    public void startConfigWifiActivity(Activity activity, String did) {
        Bundle bundle = new Bundle();
        DeviceInfo info = IndependentHelper.getCommDeviceManager().getDev(did);
        bundle.putParcelable(IntentConstant.INTENT_KEY_DEVICE_INFO, info);
        bundle.putBoolean(IntentConstant.INTENT_KEY_FROM_RN, true);
        Router.getInstance().toUrl(activity, "link://app/pages/toConfigWifiActivity", bundle);
    }

    @Override
    public void startDeviceAliPlugin(Activity activity, String did, String pluginName) {
        String routerPath = "link://router/" + pluginName;
        Bundle bundle = BundlePool.obtain();
        bundle.putString("iotId", did);
        Router.getInstance().toUrl(activity, routerPath, bundle);
    }

    @Override
    public void startHomePageTab(Activity activity, int index) {
        Bundle bundle = new Bundle();
        // The tab index is passed through to the home page route without any range check.
        bundle.putInt("index", index);
        Router.getInstance().toUrl(activity, "link://app/pages/toHomePage", bundle);
    }

    @Override
    public void startLoginPage(Activity activity) {
        IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.Login, activity);
    }

    @Override
    public void startNativeDevPageWithRouter(Activity activity, String did, String url) {
        Bundle bundle = new Bundle();
        DeviceInfo info = IndependentHelper.getCommDeviceManager().getDev(did);
        bundle.putParcelable(IntentConstant.INTENT_KEY_DEVICE_INFO, info);
        Router.getInstance().toUrl(activity, url, bundle);
    }

    @Override
    public void startNativePageWithRouterCommon(Activity activity, String did, String url, ReadableMap reactNativeParams) {
        DeviceInfo info = IndependentHelper.getCommDeviceManager().getDev(did);
        // Starts from the bundle converted from the React Native map and then adds the device
        // record, so a param under the device-info key would be replaced by it.
        Bundle bundle = ReactNativeDataUtils.toBundle(reactNativeParams);
        bundle.putParcelable(IntentConstant.INTENT_KEY_DEVICE_INFO, info);
        Router.getInstance().toUrl(activity, url, bundle);
    }

    @Override
    public void startOtaPage(Activity activity, String did) {
        activity.startActivity(ALDeviceUpgradeActivity.createIntent(activity, IndependentHelper.getCommDeviceManager().getDev(did)));
    }

    @Override
    public void startQrScanPage(final Activity activity, String did, String permission) {
        // Each call binds a new plugin to the activity passed in and registers it in place of the
        // one before.
        mScanPluginSubDev = new ScanPluginHomeSubDev(activity);
        // Unregistering first removes any plugin left under the same name by an earlier call
        // before the new one is registered.
        ScanManager.getInstance().unRegisterPlugin(getName());
        ScanManager.getInstance().registerPlugin(getName(), mScanPluginSubDev);
        // Posting to the main thread handler defers the count check and permission request until
        // after this call returns; the plugin field is already assigned by then.
        ThreadPool.MainThreadHandler.getInstance().post(() -> toScanPage(activity, did));
    }

    @Override
    public void startRnDevicePage(Activity activity, String did, String pageName, String extraData) {
        Log.d("TAG", "startRnDevicePage:did " + did + " extraInfoJson " + extraData);
        ICommApi.PlugPage type = ICommApi.PlugPage.valueOf2(pageName);
        Bundle bundle = BundlePool.obtain();
        // Null or empty `extraData` skips the extra bundle entirely, and the page still opens with
        // core RN start on.
        if (!TextUtils.isEmpty(extraData)) {
            Bundle extraBundle = new Bundle();
            JSONObject extraDataJson = JSON.parseObject(extraData);
            // If parsing yields null, the method logs and returns without opening any page.
            if (extraDataJson == null) {
                Ilog.e(getName(), "extraInfoJson can not be null");
                return;
            }
            // Every top-level value is stored as a string, e.g. `{"a":1}` puts `a` = `"1"` into
            // the extra bundle.
            for (String key : extraDataJson.keySet()) {
                extraBundle.putString(key, extraDataJson.getString(key));
            }

            bundle.putBundle("key_start_page_extra", extraBundle);
        }

        bundle.putBoolean("key_start_core_rn", true);
        IndependentHelper.getImiHostApi().startDevicePage(activity, did, type, bundle);
    }

    @Override
    public void startSleepTimerPage(Activity activity, String did) {
        ImiSDKManager.getInstance().getHostApi().openDeviceTimerPage(activity, did, null);
    }

    /**
     * The single name shared by the scan plugin registration, the scan page bundle and the error
     * log tag.
     */
    private String getName() {
        return "IMIGotoPageModule";
    }

}
