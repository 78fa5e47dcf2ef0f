/*
 * Turns component page requests into screen launches. Each to* method builds an Intent for one
 * destination, pulling any needed arguments out of the request's Bundle, and hands it to
 * startActivity. startActivity copies the whole request Bundle into the Intent and then launches
 * either normally or for a result with the request's code. Methods that read arguments need a
 * non-null Bundle, while startActivity alone tolerates a null one.
 */
package com.veldevan.commonapp.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.aliyun.iot.commonapp.componentmanager.Component;
import com.aliyun.iot.commonapp.componentmanager.ComponentInterface;
import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.common.iot.model.enums.ILLinkType;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.imihome.activity.MessageActivity;
import com.veldevan.imihome.activity.SplashActivity;
import com.veldevan.imihome.activity.config.SettingConfigActivity;
import com.veldevan.imihome.activity.link.AlAddDeviceActivity;
import com.veldevan.imihome.activity.link.BindResultActivity;
import com.veldevan.imihome.activity.link.CommConfigWifiActivity;
import com.veldevan.imihome.activity.link.CustomCaptureActivity;
import com.veldevan.imihome.activity.link.EmptyCommonGateWayTipActivity;
import com.veldevan.imihome.activity.link.GateWayCommonChooseActivity;
import com.veldevan.imihome.activity.link.bindsuccess.BindAndUseActivity;
import com.veldevan.imihome.activity.link.lowpower.EmptyGateWayTipActivity;
import com.veldevan.imihome.activity.server.CountrySearchActivity;
import com.veldevan.imihome.activity.server.CountrySearchCodeActivity;
import com.veldevan.imihome.activity.template.BaseWaitBindTemplate;
import com.veldevan.imihome.activity.template.LocalAreaNetworkTemplate;
import com.veldevan.imihome.dialog.UpgradeDialogActivity;
import com.veldevan.independent.http.URlConstants;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.ui.setting.ALDeviceUpgradeActivity;
import com.veldevan.independent.ui.share.CommShareDeviceListActivity;
import com.veldevan.independent.utils.IntentConstant;
import com.melvenex.cameralib.cloudbuy.CloudBuyBrowserActivity;

public class APPComponent implements ComponentInterface {
    /**
     * Bundle key for the cached country code string passed to both country search screens.
     */
    public static final String KEY_COUNTRY_CODE_CACHE = "key_country_code_cache";
    public static final String KEY_COUNTRY_RESULT = "key_country_result";

    @Override
    public void init(Context context) {

    }

    /**
     * Shared launch step for every destination below.
     */
    public void startActivity(Intent intent, Context context, Component.PageRequest pageRequest) {
        // Request extras are added after the factory's own extras, so a request key with the same
        // name as one set by createIntent overwrites it.
        if(pageRequest.getBundle() != null) {
            intent.putExtras(pageRequest.getBundle());
        }
        // A for-result launch casts the context to Activity, so passing a non-Activity context
        // here throws ClassCastException; the request code is only used on this path.
        if(pageRequest.isNeedForResult()) {
            ((Activity)context).startActivityForResult(intent, pageRequest.getRequestCode());
        } else {
            context.startActivity(intent);
        }
    }

    public void toSettingConfig(Context context, Component.PageRequest pageRequest) {
        Intent intent = new Intent(context, SettingConfigActivity.class);
        startActivity(intent, context, pageRequest);
    }

    public void toSplashPage(Context context, Component.PageRequest pageRequest) {
        startActivity(SplashActivity.createIntent(context), context, pageRequest);
    }

    public void toAlAddDevice(Context context, Component.PageRequest pageRequest) {

        Intent intent = new Intent(context, AlAddDeviceActivity.class);
        startActivity(intent, context, pageRequest);

    }

    public void toBindAndUse(Context context, Component.PageRequest pageRequest) {
        Intent intent = new Intent(context, BindAndUseActivity.class);
        startActivity(intent, context, pageRequest);

    }

    public void toDeviceUpgradeActivity(Context context, Component.PageRequest pageRequest) {
        // The device is read under the literal key key_device_deviceinfo; a missing entry gives
        // null, which is passed on to the factory as is.
        DeviceInfo device = pageRequest.getBundle().getParcelable("key_device_deviceinfo");
        Intent intent = ALDeviceUpgradeActivity.createIntent(context, device);
        startActivity(intent, context, pageRequest);
    }

    public void toCommShareDeviceListActivity(Context context, Component.PageRequest pageRequest) {
        // Same literal device key as the upgrade screen.
        DeviceInfo device = pageRequest.getBundle().getParcelable("key_device_deviceinfo");
        Intent intent = CommShareDeviceListActivity.createIntent(context, device);
        startActivity(intent, context, pageRequest);
    }

    public void toMessage(Context context, Component.PageRequest pageRequest) {
        Intent intent = new Intent(context, MessageActivity.class);
        startActivity(intent, context, pageRequest);
    }

    public void toEmptyGateWayTipActivity(Context context, Component.PageRequest pageRequest) {
        Intent intent = new Intent(context, EmptyGateWayTipActivity.class);
        startActivity(intent, context, pageRequest);
    }

    public void toGateWayCommonChooseActivity(Context context, Component.PageRequest pageRequest) {
        Intent intent = new Intent(context, GateWayCommonChooseActivity.class);
        startActivity(intent, context, pageRequest);
    }

    public void toEmptyCommonGateWayTipActivity(Context context, Component.PageRequest pageRequest) {
        Intent intent = new Intent(context, EmptyCommonGateWayTipActivity.class);
        startActivity(intent, context, pageRequest);
    }

    public void toUpgradeDialogActivity(Context context, Component.PageRequest pageRequest) {
        Intent intent = UpgradeDialogActivity.createIntent(context);
        startActivity(intent, context, pageRequest);
    }

    public void toCombo(Context context, Component.PageRequest pageRequest) {
        // This reads the device under IntentConstant.INTENT_KEY_DEVICE_INFO, not the literal key
        // used elsewhere in this class. The page string is turned into a URL by
        // URlConstants.getCloudComboUrl and handed to the browser screen together with the device.
        DeviceInfo device = pageRequest.getBundle().getParcelable(IntentConstant.INTENT_KEY_DEVICE_INFO);
        String url = URlConstants.getCloudComboUrl(pageRequest.getBundle().getString("page"));
        Intent intent = CloudBuyBrowserActivity.createIntent(context, device, url);
        startActivity(intent, context, pageRequest);
    }

    public void toHomePage(Context context, Component.PageRequest pageRequest) {
        Intent intent = ImiHomeMainActivity.createIntent(context);
        startActivity(intent, context, pageRequest);
    }

    public void toTestPushActivity(Context context, Component.PageRequest pageRequest) {

    }

    public void toScanActivity(Context context, Component.PageRequest pageRequest) {
        Intent intent = CustomCaptureActivity.createIntent(context);
        startActivity(intent, context, pageRequest);
    }

    public void toConfigWifiActivity(Context context, Component.PageRequest pageRequest) {
        DeviceInfo device = pageRequest.getBundle().getParcelable(IntentConstant.INTENT_KEY_DEVICE_INFO);
        // is_show_skip falls back to false when absent, as Bundle.getBoolean does for missing
        // keys.
        Intent intent = CommConfigWifiActivity.createIntent(context,device,pageRequest.getBundle().getBoolean("is_show_skip"));
        startActivity(intent, context, pageRequest);
    }

    public void toBindResultActivity(Context context, Component.PageRequest pageRequest) {
        Intent intent = BindResultActivity.createIntent(context);
        startActivity(intent, context, pageRequest);
    }

    public void toCodeChooseActivity(Context context, Component.PageRequest pageRequest) {
        // The cached code is null when the key is absent; the server choice screen below reads the
        // same key.
        Intent intent = CountrySearchCodeActivity.createIntent(context, pageRequest.getBundle().getString(KEY_COUNTRY_CODE_CACHE));
        startActivity(intent, context, pageRequest);
    }

    public void toServeCodeChooseActivity(Context context, Component.PageRequest pageRequest) {
        Intent intent = CountrySearchActivity.createIntent(context, pageRequest.getBundle().getString(KEY_COUNTRY_CODE_CACHE));
        startActivity(intent, context, pageRequest);
    }

    public void toWaitConnectActivity(Context context, Component.PageRequest pageRequest) {
        // A null device here makes the next line throw NullPointerException.
        DeviceInfo deviceInfo = pageRequest.getBundle().getParcelable("key_device_deviceinfo");
        // The model's server config is looked up by the device's model name; if getModel returns
        // null, the link type check throws.
        ILModels.ModelInfosBean modelInfosBeanCache = IMIServerConfigApi.getInstance().getIMIModels().getModel(deviceInfo.getModel());
        Intent intent;
        // Models with link type WN get the local-network waiting screen. Every other link type,
        // including a null one, uses the generic wait-bind template, and both templates receive
        // the model info and the device.
        if(modelInfosBeanCache.getLinkType() == ILLinkType.WN) {
            intent = LocalAreaNetworkTemplate.createIntent(context, modelInfosBeanCache, deviceInfo);
        } else {
            intent = BaseWaitBindTemplate.createIntent(context, modelInfosBeanCache, deviceInfo);
        }
        startActivity(intent, context, pageRequest);
    }
}
