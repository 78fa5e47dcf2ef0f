/*
 * Shows the automation capabilities that one device offers as conditions or actions, and sends a
 * tap on one into one of three follow-up flows. handleIntent decodes the chosen device into
 * actionBean and reads the page mode into conditionsTag. initView reads actionBean and builds
 * typeAdapter over list, so it needs handleIntent to have run first, and initListener needs
 * typeAdapter. initData shows a progress dialog and posts productKey and category to the
 * capability endpoint. Success or failure sends TEMP_TAG, and handleMessage then dismisses the
 * dialog and binds the adapter. A tapped capability's configType picks a JSON-configured save, the
 * device plugin page or SaveActionActivity.
 */
package com.veldevan.automationmodule.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.component.router.Router;
import com.veldevan.automationmodule.R;
import com.veldevan.automationmodule.adapter.recycler.DeviceActionAdapter;
import com.veldevan.automationmodule.custom.ListenerCallBackManager;
import com.veldevan.automationmodule.custom.widget.WheelView;
import com.veldevan.automationmodule.model.bean.ActionBean;
import com.veldevan.automationmodule.model.bean.SupportACTDeviceBean;
import com.veldevan.automationmodule.model.bean.SupportCapacityBean;
import com.veldevan.automationmodule.model.bean.TriggerBean;
import com.veldevan.automationmodule.tag.AllTAG;
import com.veldevan.base.BaseActivity;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.common.exception.ILException;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILHTTPMethod;
import com.veldevan.net.model.enums.ILNetModel;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.google.gson.Gson;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 联动条件或者执行动作的详情列表界面
 */
public class DeviceActionListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Keys of the nested extra bundle handed to the device plugin page in the CONFIG_PLUGIN
     * branch.
     */
    public static final String WITH_DATA_TO_RN_IDENTIFIER = "identifier";
    public static final String WITH_DATA_TO_RN_TYPE = "type";
    public static final String WITH_DATA_TO_RN_EX_DATA = "exData";
    /**
     * Message code sent when the capability request ends, whether it failed or succeeded.
     * handleMessage then dismisses the dialog and binds typeAdapter, so both outcomes clear the
     * dialog.
     */
    private static final int TEMP_TAG = 0;
    private View mTitleBar;
    private ImageView mTitleBarReturn;
    private TextView mTitleBarTitle;
    private TextView mTitleBarOk;
    private ImageView mTitleBarAdd;
    private RecyclerView mActionTypeRecycler;

    /**
     * Filled by formatJSON with each entry of simplifyAbilityDTOs, in order.
     */
    private List<JSONObject> actionType = new ArrayList<>();
    private List<JSONObject> actions = new ArrayList<>();
    private View wheelView;
    private WheelView typeKeyWheelView;
    private WheelView typeValueWheelView;
    private DeviceActionAdapter typeAdapter;
    /**
     * Page mode from PARAMS_CONDITIONS_TAG, or -1 when that extra is absent. It picks the request
     * category and the branch a tap takes.
     */
    private int conditionsTag;
    /**
     * The device picked on the previous page, decoded in handleIntent. It supplies productKey,
     * iotId, device name, image and nickname to every flow.
     */
    private SupportACTDeviceBean.DataBeanX.DataBean actionBean;
    private XQProgressDialog mXQProgressDialog;
    /**
     * Sent as the request's category: 0 on condition or trigger pages, 1 on any other page.
     */
    private int category = 0;

    /**
     * Created in initView and shared with typeAdapter. onSuccess clears and refills this same
     * instance, and a click position indexes into it.
     */
    private List<SupportCapacityBean> list;

    public static Intent createIntent(Context context, String deviceJson) {
        Intent intent = new Intent(context, DeviceActionListActivity.class);
        // Stores the JSON under "intent_data"; handleIntent reads "PARAMS_BY_BUNDLE" instead.
        intent.putExtra("intent_data", deviceJson);
        return intent;
    }

    /**
     * 处理物模型 JSON 数据
     */
    private void formatJSON(String json) {
        // Only fastjson's JSONException is caught. It is printed, and entries added before the
        // failure stay in actionType.
        try {
            JSONObject jsonObject = JSON.parseObject(json);
            JSONArray simplifyAbilityDTOs = jsonObject.getJSONArray("simplifyAbilityDTOs");

            for (Object o : simplifyAbilityDTOs) {
                Log.i(TAG, "formatJSON: " + o);
            }

            // Each ability is appended to actionType and then looked up by identifier in the DSL
            // section that its type selects.
            for (int i = 0; i < simplifyAbilityDTOs.size(); i++) {
                JSONObject actionItemJSObj = simplifyAbilityDTOs.getJSONObject(i);
                actionType.add(actionItemJSObj);
                String identifier = actionItemJSObj.getString("identifier");
                Integer type = actionItemJSObj.getInteger("type");
                actionItemJSObj.getString("name");

                JSONObject abilityDsl = jsonObject.getJSONObject("abilityDsl");

                // A property ability searches "properties" and an event searches "events". Any
                // other type, such as a service, searches "services".
                if (type == AllTAG.PROPERTIES_TAG) { //如果是属性
                    getProperties(identifier, abilityDsl, "properties");
                } else if (type == AllTAG.EVENTS_TAG) {//如果是事件
                    getProperties(identifier, abilityDsl, "events");
                } else {
                    getProperties(identifier, abilityDsl, "services");
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the entry in propertyData whose identifier equals targetIdentifier and logs the size of
     * its "outputData", if present. A null propertyData throws.
     */
    private void getActionTypeList(String targetIdentifier, JSONArray propertyData) {
        // There is no break, so every entry with a matching identifier is logged, not just the
        // first.
        for (int i = 0; i < propertyData.size(); i++) {
            JSONObject propertyDataItem = propertyData.getJSONObject(i);
            String identifier = propertyDataItem.getString("identifier");
            if (TextUtils.equals(identifier, targetIdentifier)) {
                JSONObject matchedItem = propertyData.getJSONObject(i);
                if (matchedItem.containsKey("outputData")) {
                    JSONArray outputData = matchedItem.getJSONArray("outputData");
                    Log.i(TAG, "getActionTypeList: " + outputData.size());
                }
            }
        }
    }

    /**
     * 根据productKey获取可执行动作或者条件
     */
    private void getImiActionType() {
        // For example, an ACTION page keeps category 1, while a CONDITION or TRIGGER page sends 0.
        category = 1;//初始默认值为执行按钮页面

        if (conditionsTag == AllTAG.CONDITION || conditionsTag == AllTAG.TRIGGER) { //如果是添加条件页面
            category = 0;
        }

        // The body is the params map as JSON, such as {"productKey":"<key>","category":0}.
        String productKey = actionBean.getProductKey();
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("productKey", productKey);
        params.put("category", category);
        ILNetItem ilNetItem = new ILNetItem.Builder()
                .model(ILNetModel.MODEL_1)
                .method(ILHTTPMethod.POST)
                .apiUrl("api/app/automation/getConf")
                .params(JSON.toJSONString(params))
                .create();
        ILNetKit.getDefault().request(ilNetItem, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                // On failure the progress dialog is dismissed through TEMP_TAG, which binds the
                // list as it stands.
                Log.i(TAG, "onFailed: " + e.getCode());
                Log.i(TAG, "onFailed: " + e.getMessage());
                handler.sendEmptyMessage(TEMP_TAG);
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                Log.i(TAG, "onSuccess: " + response);
                // Each array element is re-serialised with fastjson and decoded by Gson into a
                // SupportCapacityBean. The clear() first keeps a repeated call from duplicating
                // rows.
                JSONArray objects = JSON.parseArray(response);
                list.clear();

                for (Object object : objects) {
                    String itemJson = JSON.toJSONString(object);
                    SupportCapacityBean capacity = new Gson().fromJson(itemJson, SupportCapacityBean.class);
                    list.add(capacity);
                }

                Log.i(TAG, "onSuccess: " + response);
                // Hands display to handleMessage, which dismisses the dialog and binds the
                // refilled list.
                handler.sendEmptyMessage(TEMP_TAG);
            }
        });
    }

    /**
     * attr names the DSL section ("properties", "events" or "services") that is searched for
     * identifier.
     */
    private void getProperties(String identifier, JSONObject abilityDsl, String attr) {
        // An absent section gives null here, and getActionTypeList then throws on it.
        JSONArray propertyData = abilityDsl.getJSONArray(attr);
        getActionTypeList(identifier, propertyData);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_action_list;
    }

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // DeviceListActivity puts the tapped device's JSON under this key in the bundle it routes
        // to this page.
        String extras = intent.getExtras().getString("PARAMS_BY_BUNDLE");
        conditionsTag = intent.getIntExtra("PARAMS_CONDITIONS_TAG", -1);
        Gson gson = new Gson();
        // Gson maps the device JSON onto the bean. Its nickname, productKey and iotId are used by
        // initView, the request and every click flow.
        actionBean = gson.fromJson(extras, SupportACTDeviceBean.DataBeanX.DataBean.class);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // The thing-model JSON in msg.obj is only parsed and logged by formatJSON, apart from
            // filling actionType.
            case 1005://thingmodel
                String data = msg.obj.toString();
                formatJSON(data);
                break;
            case TEMP_TAG:
                // A new LinearLayoutManager is created on each TEMP_TAG before the adapter is
                // attached.
                mXQProgressDialog.dismiss();
                activity();
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

                mActionTypeRecycler.setLayoutManager(linearLayoutManager);

                mActionTypeRecycler.setAdapter(typeAdapter);
                break;
        }
    }

    @Override
    public void initData() {
        super.initData();
        // The dialog is requested before the network call so that TEMP_TAG has one to dismiss.
        showXqProgressDialog();
        getImiActionType();
    }

    @Override
    public void initListener() {
        super.initListener();
        mTitleBarReturn.setOnClickListener(this);

        typeAdapter.setOnItemClickListener((parent, view, position) -> {
            SupportCapacityBean supportCapacityBean = list.get(position);
            Log.i(TAG, "initListener: " + supportCapacityBean.toString());

            int configType = supportCapacityBean.getConfigType();
            // configType selects the flow: JSON config builds the data here, plugin opens the
            // device's own page, and native opens SaveActionActivity.
            if (configType == AllTAG.CONFIG_AUTOMATION) {//0是json配置
                String config = supportCapacityBean.getConfigParam();
                Log.i(TAG, "initListener: " + config);
                if (conditionsTag == AllTAG.CONDITION) {//条件
                    JSONObject jsonObject = JSON.parseObject(config);
                    // The condition config supplies type, identifier, compareType, compareValue
                    // and localizedCompareValueName. It also supplies eventCode when the type is
                    // an event.
                    int propertyType = jsonObject.getIntValue("type");//指令:属性类型
                    TriggerBean.ItemsBean.ParamsBeanX paramsBeanX = new TriggerBean.ItemsBean.ParamsBeanX();

                    if (propertyType == AllTAG.EVENTS_TAG) {
                        paramsBeanX.setEventCode(jsonObject.getString("eventCode"));//事件必传
                    }
                    String propertyName = jsonObject.getString("identifier");//指令:属性名称
                    String compareType = jsonObject.getString("compareType");//指令:比较方式
                    // The value is kept as a plain Object, so a numeric or string value passes
                    // through unchanged.
                    Object compareValue = jsonObject.get("compareValue");//指令:比较值
                    String localizedCompareValueName = jsonObject.getString("localizedCompareValueName");//选中比较值

                    TriggerBean.ItemsBean itemsBean = new TriggerBean.ItemsBean();

                    paramsBeanX.setIotId(actionBean.getIotId());//存储唯一性设备
                    paramsBeanX.setProductKey(actionBean.getProductKey());//商品唯一
                    paramsBeanX.setDeviceName(actionBean.getDeviceName());//设备唯一
                    paramsBeanX.setPropertyName(propertyName);//指令:属性名称
                    paramsBeanX.setCompareType(compareType);//指令:比较方式
                    paramsBeanX.setCompareValue(compareValue);//指令:比较值
                    // Identifier and property name both take the config's identifier, and
                    // propertyValue mirrors compareValue.
                    paramsBeanX.setIdentifier(propertyName);//指令:属性名称
                    paramsBeanX.setPropertyValue(compareValue);
                    paramsBeanX.setProductImage(actionBean.getImage());//获得商品图标
                    paramsBeanX.setDeviceNickName(actionBean.getNickName());//获得商品名称
                    // The automation name is the property label and the chosen value name the
                    // compare-value label.
                    paramsBeanX.setLocalizedCompareValueName(localizedCompareValueName);//用户选中的属性比较值
                    paramsBeanX.setLocalizedPropertyName(supportCapacityBean.getAutomationName());

                    itemsBean.setParams(paramsBeanX);
                    // The built condition and its property type go to the registered listener
                    // before the save page opens.
                    ListenerCallBackManager.getInstance().getListener().onCommonConditionsListener(itemsBean, propertyType);

                } else if (conditionsTag == AllTAG.ACTION) {//执行动作
                    JSONObject jsonObject = JSON.parseObject(config);

                    // fastjson's getIntValue gives 0 when propertyValue is missing.
                    int propertyValue = jsonObject.getIntValue("propertyValue");
                    String propertyName = jsonObject.getString("identifier");//指令:属性名称

                    ActionBean bean = new ActionBean();
                    ActionBean.ParamsBean paramsBean = new ActionBean.ParamsBean();
                    paramsBean.setIdentifier(propertyName);

                    paramsBean.setIotId(actionBean.getIotId());//存储唯一性设备
                    paramsBean.setProductKey(actionBean.getProductKey());//商品唯一
                    paramsBean.setDeviceName(actionBean.getDeviceName());//设备唯一
                    paramsBean.setPropertyName(propertyName);//指令:属性名称
                    // An action is stored as an equality: for config
                    // {"identifier":"power","propertyValue":1}, compareType is "==" and both
                    // values are 1.
                    paramsBean.setCompareType("==");//指令:比较方式
                    paramsBean.setCompareValue(propertyValue);//指令:比较值
                    paramsBean.setPropertyValue(propertyValue);
                    paramsBean.setProductImage(actionBean.getImage());//获得商品图标
                    paramsBean.setDeviceNickName(actionBean.getNickName());//获得商品名称
                    paramsBean.setLocalizedCompareValueName(supportCapacityBean.getAutomationName());

                    bean.setParams(paramsBean);
                    ListenerCallBackManager.getInstance().getListener().onSelectActionListener(bean);
                }


                // This runs after the condition branch, the action branch or neither, as with a
                // TRIGGER page. It then routes to the save-automation page with an empty
                // SCENE_ID_TAG.
                Bundle bundle = new Bundle();
                bundle.putString("SCENE_ID_TAG", "");

                Router.getInstance().toUrl(activity(), "link://automation/pages/SaveAutomation", bundle);
            } else if (configType == AllTAG.CONFIG_PLUGIN) {//打开设备插件页面

                Bundle bundle = BundlePool.obtain();

                Bundle params = new Bundle();
                TriggerBean.ItemsBean.ParamsBeanX paramsBean = new TriggerBean.ItemsBean.ParamsBeanX();

                paramsBean.setLocalizedProductName(actionBean.getNickName());
                paramsBean.setLocalizedPropertyName(supportCapacityBean.getAutomationName());
                paramsBean.setDeviceNickName(actionBean.getNickName());

                paramsBean.setProductKey(actionBean.getProductKey());
                paramsBean.setDeviceName(actionBean.getDeviceName());
                paramsBean.setIotId(actionBean.getIotId());
                paramsBean.setProductImage(actionBean.getImage());

                // The plugin reads the capability's automation tag, the page mode and the device
                // fields as JSON from this nested bundle.
                params.putString(WITH_DATA_TO_RN_IDENTIFIER, supportCapacityBean.getAutomationTag());//动作或者条件值
                params.putInt(WITH_DATA_TO_RN_TYPE, conditionsTag);//动作或者条件值
                params.putString(WITH_DATA_TO_RN_EX_DATA, JSON.toJSONString(paramsBean));//从APP传递的数据

                bundle.putBundle("key_start_page_extra", params);

                // Opens the device's plugin in its scene page, keyed by iotId, with the nested
                // extras under "key_start_page_extra".
                IndependentHelper.getImiHostApi().startDevicePage(activity(), actionBean.getIotId(), ICommApi.PlugPage.SCENE, bundle);
            } else if (configType == AllTAG.CONFIG_NATIVE) {//进入保存动作页面
                Intent intent = new Intent(activity(), SaveActionActivity.class);
                // SaveActionActivity receives the tapped capability as JSON, the page mode and the
                // device bean.
                intent.putExtra("PARAMS_AUTOMATION_TAG", JSON.toJSONString(list.get(position)));
                intent.putExtra("PARAMS_CONDITIONS_TAG", conditionsTag);
                intent.putExtra("PARAMS_UI_NEED_DATA", actionBean);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initView() {
        super.initView();
        mTitleBar = findView(R.id.title_bar);

        mTitleBarReturn = mTitleBar.findViewById(R.id.title_bar_return);
        mTitleBarOk = mTitleBar.findViewById(R.id.title_bar_ok);
        mTitleBarAdd = mTitleBar.findViewById(R.id.title_bar_add);
        mActionTypeRecycler = findView(R.id.devices_action_type_list);
        wheelView = findView(R.id.wheel_layout);
        typeKeyWheelView = findView(R.id.type_key);
        typeValueWheelView = findView(R.id.type_value);

        mTitleBarTitle = mTitleBar.findViewById(R.id.title_bar_title);
        String title = actionBean.getNickName();
        // A blank nickname leaves the title view as the layout defines it.
        if (!TextUtils.isEmpty(title)) {
            mTitleBarTitle.setText(title);
            mTitleBarTitle.setVisibility(View.VISIBLE);
        }


        mTitleBarOk.setVisibility(View.GONE);
        mTitleBarAdd.setVisibility(View.GONE);

        // The list must exist before the adapter, since onSuccess refills this same instance that
        // the adapter was given.
        list = new ArrayList<>();
        typeAdapter = new DeviceActionAdapter(activity(), list);

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.title_bar_return) {
            finish();
        }
    }

    protected void showXqProgressDialog() {
        runOnUiThread(() -> {
                    // A dialog that is already showing is kept. A hidden one is cancelled and
                    // replaced, so at most one exists. setCancelable(false) keeps it up until
                    // TEMP_TAG dismisses it.
                    if (mXQProgressDialog != null) {
                        if (mXQProgressDialog.isShowing()) {
                            return;
                        }

                        mXQProgressDialog.cancel();
                        mXQProgressDialog = null;
                    }
                    activity();
                    mXQProgressDialog = new XQProgressDialog(this);
                    mXQProgressDialog.setMessage(getResources().getString(R.string.wait_text));
                    mXQProgressDialog.setCancelable(false);
                    mXQProgressDialog.show();
                }
        );
    }
}
