/*
 * Defines the contract for opening app screens and routing push messages, plus the request and
 * result codes and page keys used in that navigation. Callers can store a DeviceInfo as the
 * current device. They then open a HomePage or a device-specific PlugPage, optionally passing a
 * Bundle, a DeviceInfo or a View. PlugPage turns a string key into a constant through valueOf2,
 * which falls back to LAUNCHER for any key it does not match.
 */
package com.veldevan.independent.iot;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.veldevan.common.model.DeviceInfo;

public interface ICommApi {

    /**
     * Fully qualified activity class names kept as plain strings, not class references, so nothing
     * here checks at compile time that the classes exist.
     */
    String PUSH_MSG_LAUNCHER = "com.aliyun.iot.ilop.page.message.AlPushMsgLauncherActivity";//消息产品首页
    String PUSH_MSG_ALARM = "com.aliyun.iot.ilop.page.message.AlPushMsgAlarmActivity";//消息产品 报警联动列表
    String PUSH_MSG_CLOUD = "com.aliyun.iot.ilop.page.message.AlPushMsgCloudActivity";//消息产品 视频云存储
    String PUSH_MSG_SETTING = "com.aliyun.iot.ilop.page.message.AlPushMsgSettingActivity";//消息产品 消息设置
    String PUSH_MSG_BELL_CALL = "com.aliyun.iot.ilop.page.message.AlPushMsgBellCallActivity";//消息产品 可视门铃&倒计时列表
    String PUSH_MSG_ALARM_SETTING = "com.aliyun.iot.ilop.page.message.AlPushMsgAlarmSettingActivity";//消息产品 智能告警配置
    void setCurrentDeviceInfo(DeviceInfo device);

    DeviceInfo getCurrentDeviceInfo();

    boolean isLogin();

    void startHomePage(HomePage page, Context context);

    void startHomePage(HomePage page, Context context, Bundle bundle);

    void startHomePage(HomePage page, Context context, DeviceInfo infoModel);

    /**
     * shareType is passed as a plain string next to the PlugPage. The longer overloads add a
     * Bundle and then a View on top of the same three arguments.
     */
    void startDevicePage(Context context, String shareType, PlugPage type);

    void startDevicePage(Context context, String shareType, PlugPage type, Bundle bundle);

    void startDevicePage(Context context, String shareType, PlugPage type, Bundle bundle, View view);

    void dispatchPushClickMsg(Context context, String content);

    void dispenseDevicePush(Context context, String type, String content);

    /**
     * Request codes sit in the 1001–1004 range and result codes in 101–103 or below zero, so the
     * two sets never share a value.
     */
    int REQUEST_LOGIN = 1001;
    int REQUEST_LINK = 1002;
    int REQUEST_SCAN = 1003;
    int REQUEST_REGIST = 1004;
    int RESULT_LOGIN_SUCCESS = 101;
    int RESULT_LOGIN_CANCEL = 102;
    int RESULT_REGIST_CANCEL = 103;
    /**
     * Negative result codes mark failure outcomes, while the positive ones report a login or
     * registration finishing or being cancelled.
     */
    int RESULT_LOGIN_ERROR = -101;
    int RESULT_INVALID = -13;

    enum PlugPage {
        LAUNCHER("launcher"),
        ALARM("alarm"),
        CLOUD("cloud"),
        PAIRING("pairing"),
        SETTING("setting"),
        BELLCALL("bellcall"),
        LOCKEVENT("lockEvent"),
        ALARMSETTING("alarmSetting"),
        BIND("bind"),
        SCENE("scene");

        /**
         * desc can be changed through setDesc. Because each enum constant exists once per process,
         * a change is seen by every caller, and valueOf2 then matches the new text.
         */
        private String desc;
        PlugPage(String desc) {
            this.desc = desc;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        /**
         * Comparison uses TextUtils.equals, so a null key matches nothing and yields LAUNCHER.
         * LOCKEVENT and BIND have no branch here, so valueOf2("lockEvent") also returns LAUNCHER.
         */
        public static PlugPage valueOf2(String desc){
            if(TextUtils.equals(desc,LAUNCHER.getDesc())){
                return LAUNCHER;
            }else if (TextUtils.equals(desc,ALARM.getDesc())){
                return ALARM;
            }else if (TextUtils.equals(desc,CLOUD.getDesc())){
                return CLOUD;
            }else if (TextUtils.equals(desc,PAIRING.getDesc())){
                return PAIRING;
            }else if (TextUtils.equals(desc,SETTING.getDesc())){
                return SETTING;
            }else if (TextUtils.equals(desc,BELLCALL.getDesc())){
                return BELLCALL;
            }else if (TextUtils.equals(desc,ALARMSETTING.getDesc())){
                return ALARMSETTING;
            }else if (TextUtils.equals(desc,SCENE.getDesc())){
                return SCENE;
            }else{
               return LAUNCHER;
            }
        }
    }
    /**
     * Unlike PlugPage, these constants carry no string key and are passed directly to
     * startHomePage.
     */
    enum HomePage {

        Login,
        Register,
        Home,
        FastLink,
        Share,
        CommSetting,
        Scan,
        Feedback,
        BindResult
    }
}
