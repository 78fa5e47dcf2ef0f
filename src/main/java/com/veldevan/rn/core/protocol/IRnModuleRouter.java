/*
 * Declares the navigation entry points that code uses to open app pages from an Activity. Many
 * methods take the launching Activity plus a device identifier, named deviceCode in some and
 * deviceId in others. A few take a product id, plugin id, model, caller or tab value instead. The
 * interface fixes only the signatures, so each caller passes the Activity that will be the parent
 * of the new page.
 */
package com.veldevan.rn.core.protocol;

import android.app.Activity;

import com.facebook.react.bridge.ReadableMap;

public interface IRnModuleRouter {


    void startOtaPage(Activity context, String deviceCode);

    void startRnDevicePage(Activity context, String deviceCode, String pluginId, String className);

    void startSleepTimerPage(Activity context, String deviceId);

    void starNativeCameraPlayerPage(Activity context, String deviceId);

    void starNativeFileManagerSettingPage(Activity context, String deviceCode);

    void starNativeCommSettingPage(Activity context, String deviceCode, String caller);

    void starNativeCommShareDeviceListPage(Activity context, String deviceCode);

    void startNativeDevPageWithRouter(Activity context, String pluginId, String deviceId);

    void starNativeFeedbackPage(Activity context, String deviceCode);

    /**
     * The info map is a read-only ReactNativeMap that comes from the JavaScript bridge, passed
     * along with the device id and model.
     */
    void startNativePageWithRouterCommon(Activity context, String deviceId, String model, ReadableMap info);

    void starHomePage(Activity context);

    void startHomePageTab(Activity context, int biz);

    void startLoginPage(Activity context);

    void startBindResultActivity(Activity context, String deviceCode);

    void startConfigWifiActivity(Activity context, String productId);

    void starCloudBuyPage(Activity context, String deviceCode);

    void startAlbumPage(Activity context, String deviceCode);

    void startQrScanPage(Activity context, String doPageView, String inputValue);

    void startDeviceAliPlugin(Activity context, String doPageView, String doMethod);

    void startAliMoveDetectionPage(Activity context, String caller);

    void startAliMoveDetectionPageV2(Activity context, String caller, String model);

    void startAliMoveDetectionPageConfig(Activity context, String caller, String model, String type);

    void starNativeSDCardSettingPage(Activity context, String deviceCode);
}
