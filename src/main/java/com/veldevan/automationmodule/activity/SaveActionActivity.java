/*
 * Reads the capability, its condition-or-action tag and the chosen device from the launch intent,
 * and turns the capability's property specs into a list of numbered values from which the user
 * picks one row. On save it builds either a condition or an action for that device and value, and
 * hands it to the listener registered with ListenerCallBackManager. It then reopens the automation
 * page with an empty scene id and closes itself.
 */
package com.veldevan.automationmodule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.component.router.Router;
import com.fentaria.view.CommonBottomPopupWindow;
import com.veldevan.automationmodule.R;
import com.veldevan.automationmodule.adapter.recycler.ActionAdapter;
import com.veldevan.automationmodule.custom.Listener;
import com.veldevan.automationmodule.custom.ListenerCallBackManager;
import com.veldevan.automationmodule.model.bean.ActionBean;
import com.veldevan.automationmodule.model.bean.SupportACTDeviceBean;
import com.veldevan.automationmodule.model.bean.SupportCapacityBean;
import com.veldevan.automationmodule.model.bean.TriggerBean;
import com.veldevan.automationmodule.tag.AllTAG;
import com.veldevan.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Chooses the value of one device capability on a native page (configType 1): the capability's
 * property definition (configParam: identifier and dataType.specs, value to name) lists the values;
 * the chosen one becomes a condition (PARAMS_CONDITIONS_TAG 1) or an action (2) handed to the
 * automation being made, which then opens again.
 */
public class SaveActionActivity extends BaseActivity implements View.OnClickListener {

    private SupportCapacityBean mCapacity;
    private SupportACTDeviceBean.DataBeanX.DataBean mDevice;
    /**
     * Either AllTAG.CONDITION or AllTAG.ACTION; it is -1 when the intent has no tag, and then save
     * builds nothing.
     */
    private int mConditionsTag;
    /**
     * The property identifier from configParam, used as both the property name and the identifier
     * of the built entry.
     */
    private String mIdentifier;
    /**
     * Each entry pairs the display text (key) with the number (value) that is stored as both the
     * compare value and the property value.
     */
    private final List<CommonBottomPopupWindow.ItemBean<Integer>> mValues = new ArrayList<>();
    private ActionAdapter mAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_save_action;
    }

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
        mCapacity = JSON.parseObject(intent.getStringExtra(AllTAG.PARAMS_AUTOMATION_TAG), SupportCapacityBean.class);
        mConditionsTag = intent.getIntExtra(AllTAG.PARAMS_CONDITIONS_TAG, -1);
        mDevice = (SupportACTDeviceBean.DataBeanX.DataBean) intent.getSerializableExtra(AllTAG.PARAMS_UI_NEED_DATA);
        // Parsed as soon as the capability is read, so the list is already filled when the adapter
        // is built on it.
        parseValues();
    }

    /** The values of the capability's property, in the order its definition gives them. */
    private void parseValues() {
        mValues.clear();
        // With no capability or no config, the list stays empty and mIdentifier stays unset.
        if (mCapacity == null || TextUtils.isEmpty(mCapacity.getConfigParam())) {
            return;
        }
        JSONObject config = JSON.parseObject(mCapacity.getConfigParam());
        mIdentifier = config.getString("identifier");
        JSONObject dataType = config.getJSONObject("dataType");
        JSONObject specs = dataType == null ? null : dataType.getJSONObject("specs");
        if (specs == null) {
            return;
        }
        // Spec keys are the numbers and spec values are the names, so {"0":"Off","1":"On"} gives
        // two rows: Off with 0 and On with 1.
        for (Map.Entry<String, Object> spec : specs.entrySet()) {
            try {
                mValues.add(new CommonBottomPopupWindow.ItemBean<>(String.valueOf(spec.getValue()), Integer.parseInt(spec.getKey())));
            } catch (NumberFormatException ignored) {
                // only the numbered values of a bool or enum property can be chosen here
            }
        }
    }

    @Override
    public void initView() {
        super.initView();
        TextView title = findViewById(R.id.title_bar_title);
        // Shows the capability's name, or nothing when the intent carried none.
        title.setText(mCapacity == null ? "" : mCapacity.getAutomationName());
        RecyclerView list = findViewById(R.id.action_value_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ActionAdapter(this, mValues);
        list.setAdapter(mAdapter);
        // A tap only marks the row; nothing is handed on until save.
        mAdapter.setOnItemClickListener((parent, view, position) -> {
            mAdapter.setSelectPosition(position);
            mAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public void initListener() {
        super.initListener();
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        findViewById(R.id.action_save_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_return) {
            finish();
        } else if (id == R.id.action_save_btn) {
            save();
        }
    }

    private void save() {
        int position = mAdapter.getSelectPosition();
        Listener listener = ListenerCallBackManager.getInstance().getListener();
        // Nothing happens without a selected row, a device or a registered listener; a negative
        // position means no row is selected.
        if (position < 0 || mDevice == null || listener == null) {
            return;
        }
        CommonBottomPopupWindow.ItemBean<Integer> value = mValues.get(position);
        // Both branches fill the same fields: the device's ids, image and nickname; the property
        // identifier; an equality comparison against the chosen number; and the localized names
        // used for display.
        if (mConditionsTag == AllTAG.CONDITION) {
            TriggerBean.ItemsBean.ParamsBeanX params = new TriggerBean.ItemsBean.ParamsBeanX();
            params.setIotId(mDevice.getIotId());
            params.setProductKey(mDevice.getProductKey());
            params.setDeviceName(mDevice.getDeviceName());
            params.setPropertyName(mIdentifier);
            params.setIdentifier(mIdentifier);
            params.setCompareType("==");
            params.setCompareValue(value.value);
            params.setPropertyValue(value.value);
            params.setProductImage(mDevice.getImage());
            params.setDeviceNickName(mDevice.getNickName());
            params.setLocalizedCompareValueName(value.key);
            params.setLocalizedPropertyName(mCapacity.getAutomationName());
            TriggerBean.ItemsBean item = new TriggerBean.ItemsBean();
            item.setParams(params);
            // Passed as a property condition, so the automation page stores it under the
            // properties uri.
            listener.onCommonConditionsListener(item, AllTAG.PROPERTIES_TAG);
        } else if (mConditionsTag == AllTAG.ACTION) {
            ActionBean.ParamsBean params = new ActionBean.ParamsBean();
            params.setIotId(mDevice.getIotId());
            params.setProductKey(mDevice.getProductKey());
            params.setDeviceName(mDevice.getDeviceName());
            params.setPropertyName(mIdentifier);
            params.setIdentifier(mIdentifier);
            params.setCompareType("==");
            params.setCompareValue(value.value);
            params.setPropertyValue(value.value);
            params.setProductImage(mDevice.getImage());
            params.setDeviceNickName(mDevice.getNickName());
            params.setLocalizedCompareValueName(value.key);
            params.setLocalizedPropertyName(mCapacity.getAutomationName());
            ActionBean action = new ActionBean();
            action.setParams(params);
            // The action carries no uri, so the automation page gives it its default setProperty
            // uri.
            listener.onSelectActionListener(action);
        } else {
            // Any other tag returns before navigating, which leaves this page open.
            return;
        }
        // Reopens the automation page, whose lists now hold the new entry, and then closes this
        // one.
        Bundle bundle = new Bundle();
        bundle.putString(AllTAG.SCENE_ID_TAG, "");
        Router.getInstance().toUrl(this, "link://automation/pages/SaveAutomation", bundle);
        finish();
    }
}
