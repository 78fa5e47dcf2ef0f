/*
 * Turns incoming intents for a camera doorbell device into a start page and then opens that page.
 * getIntent and handleAlPushIntent read doorbell event JSON or push payloads and store a PlugPage
 * under "key_start_page_value". doHandleStartMessage reads that value back, so those methods must
 * run before it for any page to open. Every path shares the inherited deviceInfo field: it is
 * pushed to the host, refreshed from the cloud, and given the push text before the alarm player or
 * the RN device page starts.
 */
package com.veldevan.imihome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.veldevan.camera.func.ALSettingBusiness;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.framwork.plugin.BasePluginApplication;
import com.veldevan.framwork.plugin.LoadingBusiness;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.independent.utils.JsonUtils;
import com.veldevan.rn.ILRnKit;
import com.veldevan.rn.core.plugin.ReactNativeBaseActivity;
import com.fentaria.loglib.Ilog;
import com.melvenex.cameralib.alibaba.ui.alarm.ALAlarmPlayerActivity;
import com.melvenex.cameralib.device.CameraDeviceI;
import com.melvenex.cameralib.device.MZCameraDevice;
import com.melvenex.cameralib.manager.CameraManagerSDK;

import org.json.JSONObject;

public class RNDevicePluginApplication extends BasePluginApplication<MZCameraDevice> {
    public static final String TAG = "RNDevicePluginApplication";

    public static final String DOORBELL_EVENT = "DoorBellEvent";

    public static final String DOORBELL_CALL_EVENT = "DoorBellCall";


    @Override
    public void doHandleStartMessage(Intent intent, Context context, View splashView) {
        if (intent == null) {
            return;
        }

        Ilog.i(TAG, "doHandleStartMessage mDeviceInfo " + (deviceInfo == null ? "" : deviceInfo.toString()));

         //更新Host代理设备信息
        IndependentHelper.getImiHostApi().setCurrentDeviceInfo(deviceInfo);
        // Refreshes the device's cloud properties before any start-page check, so this runs even
        // when the intent carries no page.
        CameraManagerSDK.getCameraDeviceProperties(deviceInfo).updatePropertyCloud(null);

        ICommApi.PlugPage value = (ICommApi.PlugPage) intent.
                getSerializableExtra("key_start_page_value");
        // Without a start page only the host update and the property refresh above take effect.
        if (value == null) {
            return;
        }
        Ilog.d(TAG, "doHandleStartMessage: mPlugPageEvent " + value.getDesc());
        //添加额外信息，用于阿里push打开消息传值
        String pushMessage = intent.getStringExtra("key_push_event_message_ali");
        // The raw push text rides along in deviceInfo.extrainfo so the page opened below can read
        // the message that launched it.
        if (!TextUtils.isEmpty(pushMessage)) {
            deviceInfo.extrainfo = pushMessage;
        }

        // Only CLOUD leaves the RN flow: it opens the alarm player with code 102, and every other
        // page goes through checkRNUpdate.
        switch (value) {
            case CLOUD:
                Intent cloudIntent = ALAlarmPlayerActivity.
                        createIntent(context, 102);
                // NEW_TASK lets this start from a non-activity context, and CLEAR_TOP brings back
                // an existing player instead of stacking a new one.
                cloudIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(cloudIntent);
                break;
            default:
                checkRNUpdate(context, deviceInfo, intent);
                break;
        }
    }

    //打开RN设备页面，传入起始页面及其附加参数
    private void checkRNUpdate(Context context, DeviceInfo deviceInfo, Intent intent) {
        // Reads the same extra again. Its caller already returned when it was null, so
        // value.getDesc() has a value here.
        ICommApi.PlugPage value = (ICommApi.PlugPage) intent.
                getSerializableExtra("key_start_page_value");

        Bundle bundle = intent.getBundleExtra("key_start_page_extra");
        Bundle startBundle = new Bundle();
        // The RN side gets the page as its desc string plus the caller's extras bundle, which may
        // be null if the intent had none.
        startBundle.putString(ReactNativeBaseActivity.INTENT_KEY_START_PAGE_TAG, value.getDesc());
        startBundle.putBundle(ReactNativeBaseActivity.INTENT_KEY_START_PAGE_EXTRA, bundle);
        ILRnKit.startReactDevicePage(context, deviceInfo, startBundle);
    }

    @Override
    public MZCameraDevice getDevice() {
        return (MZCameraDevice) CameraDeviceI.getDevice(deviceInfo);
    }

    @Override
    public Intent getIntent(Intent intent) {
        // The whole intent is flattened to JSON. Its "identifier" picks the doorbell case, and
        // without one the method returns null instead of the intent.
        JSONObject jsonObject = JsonUtils.generationIntent2JSon(intent);
        String identifier = jsonObject.optString("identifier");
        if (TextUtils.isEmpty(identifier)) {
            return null;
        }

        switch (identifier) {
            case DOORBELL_CALL_EVENT://门口正在呼叫
                intent.putExtra("key_start_page_value", ICommApi.PlugPage.BELLCALL);
                break;
            // For example, value {"NeedCall":1,"VoiceType":2} sets BELLCALL with VoiceType 2. A
            // NeedCall of 0 or a missing one reads as 0, and the intent comes back unchanged.
            case DOORBELL_EVENT://门口呼叫
                JSONObject value = jsonObject.optJSONObject("value");
                int needCall = value.optInt("NeedCall");
                if (needCall == 1) {
                    int voiceType = value.optInt("VoiceType");
                    String time = value.optString("DateTime");//获取时间
                    //如果需要呼叫
                    intent.putExtra("key_start_page_value", ICommApi.PlugPage.BELLCALL);
                    intent.putExtra("VoiceType", voiceType);
                    intent.putExtra("DateTime", time);
                }
                break;
        }

        // Identifiers other than the two doorbell events return the intent without a start page.
        return intent;
    }

    @Override
    public Intent handleAlPushIntent(Intent intent) {
        String alarmMsg = intent.getStringExtra("key_push_event_message_ali");
        if (TextUtils.isEmpty(alarmMsg)) {
            return null;
        }

        String jsonString = JsonUtils.parseJsonString(alarmMsg, "strongReminder");
        // A non-empty strongReminder field wins over eventType and always starts at LAUNCHER.
        if (!TextUtils.isEmpty(jsonString)) { //强提醒
            intent.putExtra("key_start_page_value",
                    ICommApi.PlugPage.LAUNCHER);
            return intent;
        }
        // eventType 1 maps to ALARM, 2 maps to CLOUD, and any other value falls back to LAUNCHER.
        int eventType = JsonUtils.parseJsonInt(alarmMsg, "eventType");
        if (1 == eventType) {
            JsonUtils.parseJsonInt(alarmMsg, "alarmType");
            intent.putExtra("key_start_page_value",
                    ICommApi.PlugPage.ALARM);
        } else if (2 == eventType) {
            intent.putExtra("key_start_page_value",
                    ICommApi.PlugPage.CLOUD);
        } else {
            intent.putExtra("key_start_page_value",
                    ICommApi.PlugPage.LAUNCHER);
        }
        return intent;
    }

    @Override
    public void doHandleExitMessage(Intent intent, Context context) {
        //退出相关消息
    }

    /**
     * Returns false without reading the intent.
     */
    @Override
    public boolean doHandlePushMessage(Intent intent, Context context) {
        //处理推送消息
        return false;
    }

    @Override
    public void loadingListener(Context context, Intent intent, ILoadingListener listener) {

        //初始化设置
        LoadingBusiness businessA = new ALSettingBusiness(context, deviceInfo);
        // A null next step makes this settings business the only link in the loading chain.
        // actionSuccess then hands the listener straight to it.
        businessA.setNextLoadingBusiness(null);
        businessA.actionSuccess(listener);
    }
}
