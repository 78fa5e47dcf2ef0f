/*
 * Maps page requests from the component framework onto this module's activities. Each to... method
 * builds an Intent through the target activity's createIntent, some first reading a JSON string
 * from the request bundle. It then hands the Intent to startActivity, which copies the whole
 * request bundle into the extras and picks a plain launch or a launch for result. The LINK_
 * constants name the page links, and TO_ADD_TIMING_ACTIVITY_PARAMS_TAG is the bundle key
 * toAddSleepTiming reads.
 */
package com.veldevan.automationmodule.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.aliyun.iot.commonapp.componentmanager.Component;
import com.aliyun.iot.commonapp.componentmanager.ComponentInterface;
import com.veldevan.automationmodule.activity.AddTimingActivity;
import com.veldevan.automationmodule.activity.CreateAutomationActivity;
import com.veldevan.automationmodule.activity.CreateSceneActivity;
import com.veldevan.automationmodule.activity.DeviceActionListActivity;
import com.veldevan.automationmodule.activity.DeviceListActivity;
import com.veldevan.automationmodule.activity.SettingSleepActivity;

/**
 * 自动化模块对应的组建
 */
public class AutomationComponent implements ComponentInterface {

    public static final String LINK_TO_CREATE_AUTOMATION_PAGE = "link://automation/pages/CreateAutomation";
    public static final String LINK_TO_ACTION_SELECT_PAGE = "link://automation/pages/SelectAction";
    public static final String LINK_TO_ACTION_SELECT_DEVICE_PAGE = "link://automation/pages/ActionDeviceList";
    public static final String LINK_TO_DEVICE_ACTION_LIST_PAGE = "link://automation/pages/DeviceActionListActivity";
    public static final String LINK_TO_ADD_SLEEP_PAGE = "link://automation/pages/AddSleepTiming";
    public static final String LINK_TO_SAVE_AUTOMATION_PAGE = "link://automation/pages/SaveAutomation";
    public static final String TO_ADD_TIMING_ACTIVITY_PARAMS_TAG = "IMI_DEVICE_AUTOMATION_INFO";

    /**
     * A module-specific result code; it differs from Activity.RESULT_OK, which is -1.
     */
    public static final int RESULT_OK = 200;

    @Override
    public void init(Context context) {
    }

    public AutomationComponent() {
    }

    /**
     * 界面跳转
     *
     * @param intent  目标界面
     * @param context 当前界面
     * @param request intent 的额外 参数
     */
    public void startActivity(Intent intent, Context context, Component.PageRequest request) {
        // putExtras runs after createIntent has filled the Intent, so a bundle key matching an
        // extra set there replaces it.
        if (request.getBundle() != null) {
            intent.putExtras(request.getBundle());
        }
        // Launching for result needs an Activity, so context must be one whenever the request asks
        // for a result. The result returns to that activity under the request code.
        if (request.isNeedForResult()) {
            ((Activity) context).startActivityForResult(intent, request.getRequestCode());
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * 创建自动化
     */
    public void toCreateAutomation(Context context, Component.PageRequest request) {
        Intent intent = CreateAutomationActivity.createIntent(context);
        startActivity(intent, context, request);
    }

    /**
     * 添加条件，选择设备
     */
    public void toSelectAction(Context context, Component.PageRequest request) {
        Intent intent = DeviceListActivity.createIntent(context);
        startActivity(intent, context, request);
    }

    public void toDeviceActionListActivity(Context context, Component.PageRequest request) {
        // The request bundle must be non-null here. Its PARAMS_BY_BUNDLE string goes to
        // createIntent, and startActivity then merges the same bundle into the extras.
        Bundle bundle = request.getBundle();
        String deviceJson = bundle.getString("PARAMS_BY_BUNDLE");
        Intent intent = DeviceActionListActivity.createIntent(context, deviceJson);
        startActivity(intent, context, request);
    }

    public void toAddSleepTiming(Context context, Component.PageRequest request) {
        Bundle bundle = request.getBundle();
        String deviceJson = bundle.getString(TO_ADD_TIMING_ACTIVITY_PARAMS_TAG);
        Intent intent = AddTimingActivity.createIntent(context, deviceJson);
        startActivity(intent, context, request);
    }
    /**
     * 创建条件
     */
    public void toSaveAutomation(Context context, Component.PageRequest request) {
        Bundle bundle = request.getBundle();
        // The SCENE_ID_TAG value is read into addDeviceJson and handed to CreateSceneActivity; a
        // missing key yields null.
        String addDeviceJson = bundle.getString("SCENE_ID_TAG");
        Intent intent = CreateSceneActivity.createIntent(context, addDeviceJson);
        startActivity(intent, context, request);
    }

    /**
     * 添加条件，选择条件
     */
    public void toSleepSetting(Context context, Component.PageRequest request) {
        Intent intent = SettingSleepActivity.createIntent(context);
        startActivity(intent, context, request);
    }
}
