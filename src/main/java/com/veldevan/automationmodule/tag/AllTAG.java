/*
 * Shared constants for the automation module: extra keys for passing data between screens,
 * entry-point codes, flow and condition types, device condition paths and match-mode strings.
 */
package com.veldevan.automationmodule.tag;

public interface AllTAG {

    int CONFIG_AUTOMATION = 0;
    int CONFIG_NATIVE = 1;
    int CONFIG_PLUGIN = 2;

    //流程类型
    int FLOW_TYPE_OR = 0; //触发条件，任意一个触发生效，或
    int FLOW_TYPE_AND = 1;// 条件，多种都触发才生效，并且
    int FLOW_TYPE_ACTION = 2;//执行任务项，都生效可以批量执行

    //TAG
    String FLOW_TYPE_TAG = "FLOW_TYPE_TAG";
    String CRON_TAG = "CRON_TAG";

    String CRON_TYPE_TAG = "CRON_TYPE_TAG";

    String IS_ADDED_TIMER = "IS_ADDED_TIMER";
    String SCENE_ID_TAG = "SCENE_ID_TAG";


    //变更条件与动作、定义条件与动作类型
    int TRIGGER = 0;
    int CONDITION = 1;
    int ACTION = 2;
    int EVENTS_TAG = 3;
    /**
     * These property, service and event codes reuse the values 1 and 2 of CONDITION and ACTION, so
     * compare them only within their own group.
     */
    int PROPERTIES_TAG = 1;
    int SERVICES_TAG = 2;
    //设备属性、服务、事件
    String PROPERTIES = "condition/device/property";
    String SERVICES = "condition/device/service";
    String EVENTS = "condition/device/event";

    //条件、动作匹配逻辑
    String ALL_TAG = "all";
    String ANY_TAG = "any";

    //创建情景入口
    int CREATE_DEVICE_TAG = 1001;
    int CREATE_SCENE_TAG = 1002;
    int UPDATE_SCENE_TAG = 1003;
    // 直接设置设备的action参数
    int CHANGE_DEVICE_TAG = 10011;

    //设备面板进入
    int DEVICE_ENTRANCE_TAG = 102;

    //定时器进入
    int TIMER_ENTRANCE_TAG = 101;

    //传参 TAG
    String ACTION_CHANGE = "ACTION_CHANGE";


    //需要传递的数据，都用该 tag 做为 key
    String PARAMS_UI_NEED_DATA = "PARAMS_UI_NEED_DATA";


    String LINK_TO_DEVICE_ACTION_INFO = "LINK_TO_DEVICE_ACTION_INFO";


    /**
     * Shares the value 1003 with UPDATE_SCENE_TAG, so a check on a request or result code cannot
     * tell the two apart.
     */
    int DEVICE_ACTION = 1003;


    //activity 之间的传参 都用这个常量作为参数名
    String PARAMS_BY_INTENT = "intent_data";
    /**
     * The intent key's text, "intent_data", differs from its constant name, unlike the bundle key;
     * always look extras up through the constant.
     */
    String PARAMS_BY_BUNDLE = "PARAMS_BY_BUNDLE";

    //handler 通信常量
    int HANDLER_SEND_MSG_NETWORK_GET_SUCCEED = 200;
    int NONSUPPORT_CONDITION_OR_ACTION_GROUP = 30020;


    //flow的参数名
    String PARAMS_AUTOMATION_TAG = "PARAMS_AUTOMATION_TAG";

    //设备面板的参数 intent 最初传值
    String PARAMS_CONDITIONS_TAG = "PARAMS_CONDITIONS_TAG";

    //添加修改定时器调用的  传递参数的 key
    String ACT_PARAMS_BY_INTENT = "ACT_intent_data";
    /**
     * The timer add/edit keys carry an ACT_ prefix, which keeps them distinct from the general
     * intent and bundle keys above.
     */
    String ACT_PARAMS_BY_BUNDLE = "ACT_PARAMS_BY_BUNDLE";

    //AutomationModel 传递的常量
    String AUTOMATION_MODEL_COMMON_BUNDLE_TAG = "only_common_tag";

    int AUTOMATION_MODEL_COMMON_BUNDLE_TAG_BY_HANDLER = 1005;

    //startActivityForResult 的返回常量
    int RESULT_CODE = 200;

}
