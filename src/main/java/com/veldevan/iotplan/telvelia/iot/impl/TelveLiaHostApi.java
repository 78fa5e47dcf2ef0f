/*
 * Implements ICommApi for the host. The startHomePage overloads all end in the Bundle variant,
 * which either starts an activity through start or hands a router URL to the app's Router.
 * startDevicePage and the two push methods look up the DeviceInfo, build an Intent whose action is
 * the device's model, tag it with a main action and pass it to PluginMgr. startDevicePage also
 * stores the device as the current one.
 */
package com.veldevan.iotplan.telvelia.iot.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.commonapp.base.router.app.AppRouter;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.framwork.plugin.PluginMgr;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.ui.setting.CommSettingActivity;
import com.veldevan.independent.ui.share.ShareManagerActivity;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iot.aep.oa.page.mainlogin.newLoginPage.activity.NewImiLoginActivity;
import com.veldevan.iot.aep.oa.page.register.NewRegistActivity;
import com.veldevan.iot.ILIotKit;

/**
 * The host's entry points for this platform: home pages open by class or through the app's
 * router URLs, a device's page is handed to the plugin registered for its model (PluginMgr), and
 * login state is the user manager's.
 */
public class TelveLiaHostApi implements ICommApi {

    /**
     * Extra keys for the intents built here; KEY_START_PAGE_EXTRA is also looked for inside a
     * caller's bundle.
     */
    private static final String KEY_DEVICE_INFO = "key_device_deviceinfo";
    private static final String KEY_MAIN_ACTION = "main_action_event";
    private static final String KEY_PLUG_DEVICE = "intent_plug_action_message_key";
    private static final String KEY_START_PAGE = "key_start_page_value";
    private static final String KEY_START_PAGE_EXTRA = "key_start_page_extra";
    private static final String KEY_PUSH_MESSAGE = "key_push_event_message_ali";
    private static final String KEY_DEVICE_PUSH = "key_push_event_message_rn";

    /**
     * Set when the account was closed, so the next start of the home page knows the user left.
     */
    public static boolean isLogout = false;

    /**
     * Holds the device last opened by startDevicePage, or whatever a caller set.
     */
    private DeviceInfo mCurrentDeviceInfo;

    @Override
    public void setCurrentDeviceInfo(DeviceInfo device) {
        mCurrentDeviceInfo = device;
    }

    @Override
    public DeviceInfo getCurrentDeviceInfo() {
        return mCurrentDeviceInfo;
    }

    @Override
    public boolean isLogin() {
        return ILIotKit.getUserManager().isLogin();
    }

    @Override
    public void startHomePage(HomePage page, Context context) {
        // The cast picks the Bundle overload; a bare null would match the DeviceInfo overload too
        // and not compile.
        startHomePage(page, context, (Bundle) null);
    }

    @Override
    public void startHomePage(HomePage page, Context context, DeviceInfo infoModel) {
        Bundle bundle = new Bundle();
        // A null infoModel is stored as a null entry under the key.
        bundle.putParcelable(KEY_DEVICE_INFO, infoModel);
        startHomePage(page, context, bundle);
    }

    @Override
    public void startHomePage(HomePage page, Context context, Bundle bundle) {
        switch (page) {
            case Login:
                // Login and Register return a result when started from an Activity;
                // NewRegistActivity answers REQUEST_REGIST with RESULT_LOGIN_SUCCESS.
                start(context, NewImiLoginActivity.createIntent(context), bundle, REQUEST_LOGIN);
                break;
            case Register:
                start(context, NewRegistActivity.createIntent(context), bundle, REQUEST_REGIST);
                break;
            case Home:
                // Router pages receive the bundle as is, which is null for the two-argument
                // overload.
                Router.getInstance().toUrl(context, AppRouter.TO_HOME_PAGE, bundle);
                break;
            case FastLink:
                Router.getInstance().toUrl(context, AppRouter.TO_CONFIG_WIFI, bundle);
                break;
            case Scan:
                Router.getInstance().toUrl(context, AppRouter.TO_SCAN, bundle);
                break;
            case BindResult:
                Router.getInstance().toUrl(context, AppRouter.TO_BIND_RESULT, bundle);
                break;
            case Share:
                // -1 means no result is wanted.
                start(context, ShareManagerActivity.createIntent(context), bundle, -1);
                break;
            case CommSetting:
                start(context, new Intent(context, CommSettingActivity.class), bundle, -1);
                break;
            case Feedback:
                Router.getInstance().toUrl(context, AppRouter.TO_MESSAGE, bundle);
                break;
            // Any other page does nothing.
            default:
                break;
        }
    }

    private void start(Context context, Intent intent, Bundle bundle, int requestCode) {
        // The bundle's entries are merged into the intent's extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (context instanceof Activity) {
            // From an Activity, a code of 0 or more starts the page for a result, and -1 starts it
            // plainly.
            if (requestCode >= 0) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        } else {
            // A context that is not an Activity has no task to join, so the page opens in a new
            // task and no result can come back. For example, the application context with
            // REQUEST_LOGIN gives a plain start.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void startDevicePage(Context context, String shareType, PlugPage type) {
        startDevicePage(context, shareType, type, null, null);
    }

    @Override
    public void startDevicePage(Context context, String shareType, PlugPage type, Bundle bundle) {
        startDevicePage(context, shareType, type, bundle, null);
    }

    /**
     * shareType is the device's id. The page goes to the plugin registered under the device's
     * model, which opens it after its loading.
     */
    @Override
    public void startDevicePage(Context context, String shareType, PlugPage type, Bundle bundle, View view) {
        // An unknown id returns silently: nothing opens and the current device is left unchanged.
        DeviceInfo deviceInfo = IndependentHelper.getCommDeviceManager().getDev(shareType);
        if (deviceInfo == null) {
            return;
        }
        setCurrentDeviceInfo(deviceInfo);
        // The intent's action is the device's model, which names the plugin that receives it.
        Intent intent = new Intent(deviceInfo.getModel());
        intent.putExtra(KEY_MAIN_ACTION, "msg_start_page");
        intent.putExtra(KEY_PLUG_DEVICE, deviceInfo);
        intent.putExtra(KEY_START_PAGE, type);
        if (bundle != null) {
            // If the caller's bundle holds a nested bundle under KEY_START_PAGE_EXTRA, only that
            // inner bundle is forwarded; otherwise the whole bundle is. For example,
            // {key_start_page_extra: {x=1}} forwards {x=1}.
            Bundle extra = bundle.getBundle(KEY_START_PAGE_EXTRA);
            intent.putExtra(KEY_START_PAGE_EXTRA, extra != null ? extra : bundle);
        }
        PluginMgr.getInstance().pluginReceive(context, intent, view);
    }

    /**
     * A tapped push: its content names the device (iotId); the device's plugin turns it into the
     * page to open.
     */
    @Override
    public void dispatchPushClickMsg(Context context, String content) {
        // Empty content, content without an iotId, or an unknown device dispatches nothing.
        Intent intent = pushIntent(content, "msg_ali_push");
        if (intent != null) {
            intent.putExtra(KEY_PUSH_MESSAGE, content);
            PluginMgr.getInstance().pluginPushMessage(context, intent);
        }
    }

    @Override
    public void dispenseDevicePush(Context context, String type, String content) {
        Intent intent = pushIntent(content, "msg_device_push");
        if (intent != null) {
            // The push type goes under a plain "type" key, beside the content.
            intent.putExtra("type", type);
            intent.putExtra(KEY_DEVICE_PUSH, content);
            PluginMgr.getInstance().pluginPushMessage(context, intent);
        }
    }

    private Intent pushIntent(String content, String mainAction) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        JSONObject json = JSON.parseObject(content);
        // If parsing yields null, the iotId is null and no intent is built.
        String iotId = json == null ? null : json.getString("iotId");
        DeviceInfo deviceInfo = TextUtils.isEmpty(iotId) ? null : IndependentHelper.getCommDeviceManager().getDev(iotId);
        if (deviceInfo == null) {
            return null;
        }
        // The same intent shape as startDevicePage; only the main action and the payload keys
        // added by the caller differ.
        Intent intent = new Intent(deviceInfo.getModel());
        intent.putExtra(KEY_MAIN_ACTION, mainAction);
        intent.putExtra(KEY_PLUG_DEVICE, deviceInfo);
        return intent;
    }
}
