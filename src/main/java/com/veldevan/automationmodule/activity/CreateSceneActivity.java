/*
 * Holds the automation under edit in two in-memory lists, conditions and actions, which back the
 * two RecyclerView adapters directly, so every change to them is followed by refreshLists. Editing
 * an existing scene starts from loadScene. Additions arrive through the Listener callbacks,
 * because this page registers itself with ListenerCallBackManager in initData; the choosing page
 * then relaunches this one, and that relaunch lands in onNewIntent. Saving converts both lists to
 * plain maps and calls the presenter's updateScene for an existing id, or first looks up a home id
 * and then calls createScene.
 */
package com.veldevan.automationmodule.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.component.router.Router;
import com.veldevan.automationmodule.R;
import com.veldevan.automationmodule.adapter.recycler.TriggerAdapter;
import com.veldevan.automationmodule.adapter.recycler.UpdataDeviceActionAdapter;
import com.veldevan.automationmodule.custom.Listener;
import com.veldevan.automationmodule.custom.ListenerCallBackManager;
import com.veldevan.automationmodule.model.bean.ActionBean;
import com.veldevan.automationmodule.model.bean.TriggerBean;
import com.veldevan.automationmodule.model.bean.UpdataSceneBean;
import com.veldevan.automationmodule.model.mvp.CreateAutomationModule;
import com.veldevan.automationmodule.present.CreateAutomationPresenter;
import com.veldevan.automationmodule.tag.AllTAG;
import com.veldevan.base.mvp.BaseMvpActivity;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.iot.ILIotKit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The automation being made ("link://automation/pages/SaveAutomation"): its name, its conditions
 * ("if") and its device actions ("then"). Conditions and actions are chosen on the pages that
 * "add" opens, which hand each one back through ListenerCallBackManager and then open this page
 * again. An empty SCENE_ID_TAG makes a new automation, a scene id edits that scene.
 */
public class CreateSceneActivity extends BaseMvpActivity<CreateAutomationPresenter, CreateAutomationModule>
        implements View.OnClickListener, Listener {

    /** The automation catalog of the scene list. */
    private static final String CATALOG_AUTOMATION = "1";
    private static final String SCENE_TYPE_CA = "CA";
    /**
     * Condition uri that marks the single time condition; hasTimer and onCommonTimerListener both
     * key on it.
     */
    private static final String TIMER_URI = "trigger/timer";
    /**
     * Given to an incoming action that carries no uri.
     */
    private static final String ACTION_URI = "action/device/setProperty";

    private String mSceneId;
    /**
     * Defaults for a new automation; showScene overwrites them only with non-empty values, so an
     * edit keeps whatever the loaded scene had.
     */
    private String mSceneType = SCENE_TYPE_CA;
    private String mMode = AllTAG.ALL_TAG;
    /**
     * Taken from the loaded scene and sent back unchanged on save; a new automation is created
     * enabled, with an empty icon.
     */
    private boolean mEnable = true;
    private String mIcon = "";
    private EditText mNameEdit;
    private TriggerAdapter mTriggerAdapter;
    private UpdataDeviceActionAdapter mActionAdapter;
    /**
     * Shared by reference with the adapters built in initView, so these lists are cleared and
     * refilled in place rather than replaced.
     */
    private final List<TriggerBean.ItemsBean> mConditions = new ArrayList<>();
    private final List<ActionBean> mActions = new ArrayList<>();

    /**
     * A null or empty sceneId opens the page for a new automation.
     */
    public static Intent createIntent(Context context, String sceneId) {
        Intent intent = new Intent(context, CreateSceneActivity.class);
        intent.putExtra(AllTAG.SCENE_ID_TAG, sceneId);
        return intent;
    }

    @Override
    public CreateAutomationPresenter getPresenter() {
        return new CreateAutomationPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_create_scene;
    }

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
        String sceneId = intent.getStringExtra(AllTAG.SCENE_ID_TAG);
        // The pages that hand back a condition or an action open this page again with an empty
        // id; that keeps the scene being edited.
        if (!TextUtils.isEmpty(sceneId)) {
            mSceneId = sceneId;
        }
    }

    @Override
    public void initView() {
        // The title depends on mSceneId, which handleIntent sets from the launch intent.
        super.initView();
        ((TextView) findViewById(R.id.title_bar_title)).setText(TextUtils.isEmpty(mSceneId)
                ? R.string.automation_create_title : R.string.automation_edit_title);
        mNameEdit = findViewById(R.id.scene_name_edit);
        RecyclerView conditionList = findViewById(R.id.scene_condition_list);
        conditionList.setLayoutManager(new LinearLayoutManager(this));
        mTriggerAdapter = new TriggerAdapter(this, mConditions);
        conditionList.setAdapter(mTriggerAdapter);
        RecyclerView actionList = findViewById(R.id.scene_action_list);
        actionList.setLayoutManager(new LinearLayoutManager(this));
        mActionAdapter = new UpdataDeviceActionAdapter(this, mActions);
        actionList.setAdapter(mActionAdapter);
    }

    @Override
    public void initData() {
        super.initData();
        // Makes this page the one listener the choosing pages call back; onDestroy clears it
        // again, but only if it still points here.
        ListenerCallBackManager.getInstance().registerListener(this);
        // Only an existing scene is fetched; a new one starts with empty lists.
        if (!TextUtils.isEmpty(mSceneId)) {
            loadScene();
        }
    }

    @Override
    public void initListener() {
        super.initListener();
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        findViewById(R.id.scene_add_condition).setOnClickListener(this);
        findViewById(R.id.scene_add_action).setOnClickListener(this);
        findViewById(R.id.scene_save_btn).setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Runs when a choosing page reopens this page. An empty id in the new intent keeps the
        // current scene, and refreshLists shows whatever the callbacks have already added.
        handleIntent(intent);
        refreshLists();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_return) {
            finish();
        } else if (id == R.id.scene_add_condition) {
            toChooseDevice(AllTAG.FLOW_TYPE_AND);
        } else if (id == R.id.scene_add_action) {
            toChooseDevice(AllTAG.FLOW_TYPE_ACTION);
        } else if (id == R.id.scene_save_btn) {
            saveScene();
        }
    }

    /** The device list of CreateAutomationActivity, choosing a condition or an action. */
    private void toChooseDevice(int flowType) {
        Bundle bundle = new Bundle();
        bundle.putInt(AllTAG.FLOW_TYPE_TAG, flowType);
        // Tells the choosing page whether a time condition already exists, computed from the
        // current condition list.
        bundle.putBoolean(AllTAG.IS_ADDED_TIMER, hasTimer());
        Router.getInstance().toUrl(this, "link://automation/pages/CreateAutomation", bundle);
    }

    private boolean hasTimer() {
        for (TriggerBean.ItemsBean item : mConditions) {
            if (TIMER_URI.equals(item.getUri())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The result arrives as a JSON string that is parsed off the UI thread and then shown on the
     * UI thread; on failure a toast shows the error code and the lists stay as they were.
     */
    private void loadScene() {
        // Called the way the scene list calls its presenter: the scene id first; the model takes
        // (sceneId, catalogId).
        mPresenter.getSceneInfo(mSceneId, CATALOG_AUTOMATION, new ILCallback<String>() {
            @Override
            public void onSuccess(String result) {
                UpdataSceneBean scene = JSON.parseObject(result, UpdataSceneBean.class);
                runOnUiThread(() -> showScene(scene));
            }

            @Override
            public void onFailed(ILException e) {
                runOnUiThread(() -> ToastUtil.showMessage(CreateSceneActivity.this,
                        getString(R.string.query_failed) + "(" + e.getCode() + ")"));
            }
        });
    }

    private void showScene(UpdataSceneBean scene) {
        // A null parse result is ignored. Otherwise each condition entry is turned back into text
        // and parsed as a TriggerBean.ItemsBean, and each action string as an ActionBean.
        if (scene == null) {
            return;
        }
        mNameEdit.setText(scene.getName());
        mEnable = scene.isEnable();
        mIcon = scene.getIcon();
        if (!TextUtils.isEmpty(scene.getSceneType())) {
            mSceneType = scene.getSceneType();
        }
        if (!TextUtils.isEmpty(scene.getMode())) {
            mMode = scene.getMode();
        }
        // Both lists are cleared first, so a reload replaces the entries rather than appending to
        // them.
        mConditions.clear();
        if (scene.getCaConditionsJson() != null) {
            for (Object condition : scene.getCaConditionsJson()) {
                mConditions.add(JSON.parseObject(condition.toString(), TriggerBean.ItemsBean.class));
            }
        }
        mActions.clear();
        if (scene.getActionsJson() != null) {
            for (String action : scene.getActionsJson()) {
                mActions.add(JSON.parseObject(action, ActionBean.class));
            }
        }
        refreshLists();
    }

    private void refreshLists() {
        // The adapters exist only after initView, and this check covers a call made before that.
        if (mTriggerAdapter != null) {
            mTriggerAdapter.notifyDataSetChanged();
            mActionAdapter.notifyDataSetChanged();
        }
        // Save is enabled only when there is at least one condition and at least one action; for
        // example, two conditions and zero actions leave it disabled.
        findViewById(R.id.scene_save_btn).setEnabled(!mConditions.isEmpty() && !mActions.isEmpty());
    }

    private void saveScene() {
        // A blank or all-space name, or an empty list, stops the save with a toast before any
        // request is sent.
        final String name = mNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showMessage(this, getString(R.string.automation_name_empty));
            return;
        }
        if (mConditions.isEmpty() || mActions.isEmpty()) {
            ToastUtil.showMessage(this, getString(R.string.automation_incomplete));
            return;
        }
        final List<Map<String, Object>> conditions = new ArrayList<>();
        for (TriggerBean.ItemsBean item : mConditions) {
            // Each bean is serialized and parsed back into a JSON object, which is a Map, so the
            // presenter receives plain maps with the same fields.
            conditions.add(JSON.parseObject(JSON.toJSONString(item)));
        }
        final List<Map<String, Object>> actions = new ArrayList<>();
        for (ActionBean action : mActions) {
            actions.add(JSON.parseObject(JSON.toJSONString(action)));
        }
        // One callback serves both paths: success shows a toast and closes the page, while failure
        // shows the code and leaves the page open for another try.
        ILCallback<String> saved = new ILCallback<String>() {
            @Override
            public void onSuccess(String result) {
                runOnUiThread(() -> {
                    ToastUtil.showMessage(CreateSceneActivity.this, getString(R.string.action_success));
                    finish();
                });
            }

            @Override
            public void onFailed(ILException e) {
                runOnUiThread(() -> ToastUtil.showMessage(CreateSceneActivity.this,
                        getString(R.string.action_fail) + "(" + e.getCode() + ")"));
            }
        };
        // An id means an edit, so the scene is updated in place with its kept enable flag, icon,
        // type and mode.
        if (!TextUtils.isEmpty(mSceneId)) {
            mPresenter.updateScene(CATALOG_AUTOMATION, mSceneId, mEnable, name, mIcon, conditions, actions, mSceneType, mMode, saved);
            return;
        }
        // A new automation belongs to the user's home, found from the default room's name.
        ILIotKit.getUserRoomApi().queryHomeId(getString(R.string.imi_app_home_tab__living_room), new ILCallback<String>() {
            @Override
            public void onSuccess(String homeId) {
                mPresenter.createScene(CATALOG_AUTOMATION, mEnable, name, mIcon, conditions, actions, mSceneType, mMode, homeId, saved);
            }

            @Override
            public void onFailed(ILException e) {
                // A failed home lookup is reported the same way as a failed save.
                saved.onFailed(e);
            }
        });
    }

    /** A time condition from AddTimingActivity; it replaces an earlier one. */
    @Override
    public void onCommonTimerListener(TriggerBean.ItemsBean deviceBean) {
        // Walks backwards so that removing an entry does not skip the one after it; every earlier
        // time condition is removed, so at most one remains.
        for (int i = mConditions.size() - 1; i >= 0; i--) {
            if (TIMER_URI.equals(mConditions.get(i).getUri())) {
                mConditions.remove(i);
            }
        }
        // The uri is forced here so that hasTimer finds this condition later.
        deviceBean.setUri(TIMER_URI);
        mConditions.add(deviceBean);
        refreshLists();
    }

    /** A device condition; conditionsId is its kind (property, service or event). */
    @Override
    public void onCommonConditionsListener(TriggerBean.ItemsBean deviceBean, int conditionsId) {
        // Any tag other than events or services is treated as a property condition.
        if (conditionsId == AllTAG.EVENTS_TAG) {
            deviceBean.setUri(AllTAG.EVENTS);
        } else if (conditionsId == AllTAG.SERVICES_TAG) {
            deviceBean.setUri(AllTAG.SERVICES);
        } else {
            deviceBean.setUri(AllTAG.PROPERTIES);
        }
        mConditions.add(deviceBean);
        refreshLists();
    }

    @Override
    public void onSelectActionListener(ActionBean actionBean) {
        // A uri already set by the caller is kept.
        if (TextUtils.isEmpty(actionBean.getUri())) {
            actionBean.setUri(ACTION_URI);
        }
        mActions.add(actionBean);
        refreshLists();
    }

    @Override
    public void onDestroy() {
        // Checking identity first means a newer instance that has registered since is not dropped.
        if (ListenerCallBackManager.getInstance().getListener() == this) {
            ListenerCallBackManager.getInstance().registerListener(null);
        }
        super.onDestroy();
    }
}
