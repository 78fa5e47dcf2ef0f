/*
 * Every @ReactMethod below follows one pattern: fetch the activity that JS is currently running
 * over, log with the module name and return when there is none, and otherwise pass the activity
 * and the JS arguments unchanged to the router from ILRnKit.getRnModuleRouter. Nothing is returned
 * to JS, so a dropped request shows only in the log. React Native calls these methods on its
 * native-modules thread, not the UI thread, so the router receives them off the main thread.
 */
package com.veldevan.rn.core.localkit.module;

import android.app.Activity;

import com.veldevan.rn.ILRnKit;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.fentaria.loglib.Ilog;

import javax.annotation.Nonnull;

/**
 * Opens native pages for JS: each method hands the page request, with the activity the plugin runs
 * in, to the router that the app set through ILRnKit.setRnModuleRouter. Without a current activity
 * the request is dropped.
 */
public class ILGotoPageModule extends ReactContextBaseJavaModule {

    /**
     * RN 端module的名字
     */
    public static final String MODULE_NAME = "IMIGotoPageModule";

    public ILGotoPageModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    @Nonnull
    public String getName() {
        // The key JS uses to reach this module; every log line below is tagged with it too.
        return MODULE_NAME;
    }

    /**
     * Forwards the device code as given; no check on it happens here, so the router sees null or
     * empty values as JS sent them.
     */
    @ReactMethod
    public void startOtaPage(String deviceCode) {
        // Looked up on every call, because the current activity can change or be gone between
        // calls.
        Activity activity = getCurrentActivity();
        if (activity == null) {
            Ilog.e(getName(), "startOtaPage: no current activity");
            return;
        }
        // The activity always goes first, which is why the null check has to come before the
        // router call.
        ILRnKit.getRnModuleRouter().startOtaPage(activity, deviceCode);
    }

    /**
     * Passes three strings in JS order; plugin id and class name travel untouched, and naming the
     * page is left to the router.
     */
    @ReactMethod
    public void startRnDevicePage(String deviceCode, String pluginId, String className) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            Ilog.e(getName(), "startRnDevicePage: no current activity");
            return;
        }
        ILRnKit.getRnModuleRouter().startRnDevicePage(activity, deviceCode, pluginId, className);
    }

    /**
     * Takes a device id where some siblings take a device code; no conversion between the two
     * happens here.
     */
    @ReactMethod
    public void startSleepTimerPage(String deviceId) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            Ilog.e(getName(), "startSleepTimerPage: no current activity");
            return;
        }
        ILRnKit.getRnModuleRouter().startSleepTimerPage(activity, deviceId);
    }

    /**
     * Forwards the device id alone; the router gets the same activity-first argument order as the
     * other pages.
     */
    @ReactMethod
    public void starNativeCameraPlayerPage(String deviceId) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            Ilog.e(getName(), "starNativeCameraPlayerPage: no current activity");
            return;
        }
        ILRnKit.getRnModuleRouter().starNativeCameraPlayerPage(activity, deviceId);
    }

    /**
     * Forwards the device code alone, after the same activity check.
     */
    @ReactMethod
    public void starNativeFileManagerSettingPage(String deviceCode) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            Ilog.e(getName(), "starNativeFileManagerSettingPage: no current activity");
            return;
        }
        ILRnKit.getRnModuleRouter().starNativeFileManagerSettingPage(activity, deviceCode);
    }

    /**
     * The caller string goes after the device code, in the order JS gives them.
     */
    @ReactMethod
    public void starNativeCommSettingPage(String deviceCode, String caller) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            Ilog.e(getName(), "starNativeCommSettingPage: no current activity");
            return;
        }
        ILRnKit.getRnModuleRouter().starNativeCommSettingPage(activity, deviceCode, caller);
    }

    /**
     * Forwards the device code alone, after the same activity check.
     */
    @ReactMethod
    public void starNativeCommShareDeviceListPage(String deviceCode) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            Ilog.e(getName(), "starNativeCommShareDeviceListPage: no current activity");
            return;
        }
        ILRnKit.getRnModuleRouter().starNativeCommShareDeviceListPage(activity, deviceCode);
    }

    /**
     * Here the plugin id comes first and the device id second, the reverse of startRnDevicePage's
     * code-then-plugin order, so JS callers must mind which method they use.
     */
    @ReactMethod
    public void startNativeDevPageWithRouter(String pluginId, String deviceId) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            Ilog.e(getName(), "startNativeDevPageWithRouter: no current activity");
            return;
        }
        ILRnKit.getRnModuleRouter().startNativeDevPageWithRouter(activity, pluginId, deviceId);
    }

    /**
     * Forwards the device code alone, after the same activity check.
     */
    @ReactMethod
    public void starNativeFeedbackPage(String deviceCode) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            Ilog.e(getName(), "starNativeFeedbackPage: no current activity");
            return;
        }
        ILRnKit.getRnModuleRouter().starNativeFeedbackPage(activity, deviceCode);
    }

    /**
     * The ReadableMap goes on unconverted; it is read-only, so the router has to copy any values
     * it wants to keep or change.
     */
    @ReactMethod
    public void startNativePageWithRouterCommon(String deviceId, String model, ReadableMap info) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            Ilog.e(getName(), "startNativePageWithRouterCommon: no current activity");
            return;
        }
        ILRnKit.getRnModuleRouter().startNativePageWithRouterCommon(activity, deviceId, model, info);
    }

    /**
     * Takes no arguments from JS; only the activity reaches the router.
     */
    @ReactMethod
    public void starHomePage() {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            Ilog.e(getName(), "starHomePage: no current activity");
            return;
        }
        ILRnKit.getRnModuleRouter().starHomePage(activity);
    }

    /**
     * React Native turns the JS number into int by truncation, so 2.9 arrives as 2.
     */
    @ReactMethod
    public void startHomePageTab(int biz) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            Ilog.e(getName(), "startHomePageTab: no current activity");
            return;
        }
        ILRnKit.getRnModuleRouter().startHomePageTab(activity, biz);
    }

    /**
     * Takes no arguments from JS; only the activity reaches the router.
     */
    @ReactMethod
    public void startLoginPage() {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            Ilog.e(getName(), "startLoginPage: no current activity");
            return;
        }
        ILRnKit.getRnModuleRouter().startLoginPage(activity);
    }

    /**
     * Forwards the device code alone, after the same activity check.
     */
    @ReactMethod
    public void startBindResultActivity(String deviceCode) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            Ilog.e(getName(), "startBindResultActivity: no current activity");
            return;
        }
        ILRnKit.getRnModuleRouter().startBindResultActivity(activity, deviceCode);
    }

    /**
     * Keyed by product id rather than a device, since it starts from a product instead of a bound
     * device.
     */
    @ReactMethod
    public void startConfigWifiActivity(String productId) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            Ilog.e(getName(), "startConfigWifiActivity: no current activity");
            return;
        }
        ILRnKit.getRnModuleRouter().startConfigWifiActivity(activity, productId);
    }

    /**
     * Forwards the device code alone, after the same activity check.
     */
    @ReactMethod
    public void starCloudBuyPage(String deviceCode) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            Ilog.e(getName(), "starCloudBuyPage: no current activity");
            return;
        }
        ILRnKit.getRnModuleRouter().starCloudBuyPage(activity, deviceCode);
    }

    /**
     * Forwards the device code alone, after the same activity check.
     */
    @ReactMethod
    public void startAlbumPage(String deviceCode) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            Ilog.e(getName(), "startAlbumPage: no current activity");
            return;
        }
        ILRnKit.getRnModuleRouter().startAlbumPage(activity, deviceCode);
    }

    /**
     * Both strings go on in JS order, doPageView first and inputValue second.
     */
    @ReactMethod
    public void startQrScanPage(String doPageView, String inputValue) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            Ilog.e(getName(), "startQrScanPage: no current activity");
            return;
        }
        ILRnKit.getRnModuleRouter().startQrScanPage(activity, doPageView, inputValue);
    }

    /**
     * Both strings go on in JS order; doPageView first matches startQrScanPage's leading argument.
     */
    @ReactMethod
    public void startDeviceAliPlugin(String doPageView, String doMethod) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            Ilog.e(getName(), "startDeviceAliPlugin: no current activity");
            return;
        }
        ILRnKit.getRnModuleRouter().startDeviceAliPlugin(activity, doPageView, doMethod);
    }

    /**
     * The first of three variants; each sends exactly its own arguments, and this one sends only
     * the caller.
     */
    @ReactMethod
    public void startAliMoveDetectionPage(String caller) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            Ilog.e(getName(), "startAliMoveDetectionPage: no current activity");
            return;
        }
        ILRnKit.getRnModuleRouter().startAliMoveDetectionPage(activity, caller);
    }

    /**
     * Adds the model after the caller; JS picks this variant by name, not by argument count.
     */
    @ReactMethod
    public void startAliMoveDetectionPageV2(String caller, String model) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            Ilog.e(getName(), "startAliMoveDetectionPageV2: no current activity");
            return;
        }
        ILRnKit.getRnModuleRouter().startAliMoveDetectionPageV2(activity, caller, model);
    }

    /**
     * Adds a type after caller and model; the router receives all three in this order.
     */
    @ReactMethod
    public void startAliMoveDetectionPageConfig(String caller, String model, String type) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            Ilog.e(getName(), "startAliMoveDetectionPageConfig: no current activity");
            return;
        }
        ILRnKit.getRnModuleRouter().startAliMoveDetectionPageConfig(activity, caller, model, type);
    }

    /**
     * Forwards the device code alone, after the same activity check.
     */
    @ReactMethod
    public void starNativeSDCardSettingPage(String deviceCode) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            Ilog.e(getName(), "starNativeSDCardSettingPage: no current activity");
            return;
        }
        ILRnKit.getRnModuleRouter().starNativeSDCardSettingPage(activity, deviceCode);
    }
}
