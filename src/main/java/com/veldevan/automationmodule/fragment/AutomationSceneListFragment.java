/*
 * Lists the home's automation scenes in a pull-to-refresh RecyclerView and lets the user toggle,
 * open or delete each one. Loading first resolves a home id by room name, then asks the presenter
 * for the list and copies it into the scenes list the SceneListAdapter was built over. Toggling a
 * switch fetches the full scene, turns its stored condition and action JSON into beans and then
 * into maps, and sends them back with the scene's enable flag through updateScene. The bean and
 * map lists are fields reused by every toggle. One progress dialog field is shown before toggles
 * and deletes and dismissed when they finish.
 */
package com.veldevan.automationmodule.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.component.router.Router;
import com.veldevan.automationmodule.R;
import com.veldevan.automationmodule.adapter.recycler.OnItemCheckStateListener;
import com.veldevan.automationmodule.adapter.recycler.SceneListAdapter;
import com.veldevan.automationmodule.listener.ILogoutListener;
import com.veldevan.automationmodule.model.bean.ActionBean;
import com.veldevan.automationmodule.model.bean.SceneBean;
import com.veldevan.automationmodule.model.bean.SceneItemBean;
import com.veldevan.automationmodule.model.bean.TriggerBean;
import com.veldevan.automationmodule.model.bean.UpdataSceneBean;
import com.veldevan.automationmodule.present.AutomationListPresenter;
import com.veldevan.base.mvp.BaseMvpFragment;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.network.utils.NetWorkUtils;
import com.veldevan.comm.util.RegexUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.iot.ILIotKit;
import com.fentaria.view.CommonBottomPopupWindow;
import com.fentaria.view.wheelview.CustomPopWindow;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AutomationSceneListFragment extends BaseMvpFragment<AutomationListPresenter,Object> implements ILogoutListener {
    private static final String TAG = AutomationSceneListFragment.class.getSimpleName();
    private SwipeRefreshLayout refreshLayout;
    /**
     * Cached after the first successful lookup; null makes sendRequest look it up again, and
     * logout resets it to null.
     */
    private String homeId;
    private RecyclerView mAutomationListRv;
    /**
     * Created in initView and given to SceneListAdapter; later code changes it with clear, addAll
     * and remove rather than assigning a new list.
     */
    private List<SceneBean.ScenesDTO> scenes;
    /**
     * Shared by toggles and deletes; refreshRecyclerItem and the delete callbacks dismiss it, so
     * showXqProgressDialog must have created it first.
     */
    private XQProgressDialog mXQProgressDialog;
    private SceneListAdapter sceneListAdapter;
    private SceneItemBean sceneItemBean;
    private LinearLayoutManager layoutManager;
    private View mNotDataLayout;

    //解析成执行条件
    private ArrayList<ActionBean> actions = new ArrayList<>();
    //解析成联动条件
    private ArrayList<TriggerBean.ItemsBean> conditions = new ArrayList<>();
    //更新场景用的参数
    ArrayList<Map<String, Object>> conditionMap = new ArrayList<>();
    ArrayList<Map<String, Object>> actionMap = new ArrayList<>();

    //执行条件
    final void formatActionParams(ArrayList<Map<String, Object>> actionMap) {
        // Each bean is serialised to a JSON string and parsed back into a map. The result is
        // appended without clearing the given list, so the caller clears it first, as getSceneInfo
        // does.
        for (ActionBean action : actions) {
            actionMap.add(JSON.parseObject(JSON.toJSONString(action)));
        }
    }

    final void formatConditionParams(ArrayList<Map<String, Object>> conditionMap) {
        // Same round trip as formatActionParams; fastjson's parseObject yields a JSONObject, which
        // is a Map, so it fits the list type.
        for (TriggerBean.ItemsBean condition : conditions) {
            conditionMap.add(JSON.parseObject(JSON.toJSONString(condition)));
        }
    }

    /**
     * Shows the refresh spinner, then looks up the home id for the living-room string resource. On
     * success it stores the id and loads the list; on failure it only stops the spinner.
     * sendRequest calls this when homeId is null, and a successful lookup sets homeId first, so
     * the two don't loop.
     */
    private void getHomeId() {
        refreshLayout.setRefreshing(true);
        ILIotKit.getUserRoomApi().queryHomeId(getResources().getString(R.string.imi_app_home_tab__living_room), new ILCallback<String>() {
            @Override
            public void onSuccess(String s) {
                homeId = s;
                sendRequest(s);
            }

            @Override
            public void onFailed(ILException error) {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * enable is read before the network call, so the update sends the flag the item holds at the
     * moment of the toggle. For example, if the switch shows true and either call fails,
     * setEnable(!isEnable()) sets it back to false and the row is redrawn.
     */
    private void getSceneInfo(int position, SceneBean.ScenesDTO scene) {
        String catalogId = scene.getCatalogId();
        String id = scene.getId();
        boolean enable = scene.isEnable();
        ((AutomationListPresenter) presenter).getSceneInfo(id, catalogId, new ILCallback<String>() {
            @Override
            public void onSuccess(String result) {
                UpdataSceneBean updataSceneBean = JSON.parseObject(result, UpdataSceneBean.class);
                // These map lists are fields shared across toggles, so they are emptied before
                // refilling; without this, an earlier scene's conditions and actions would be sent
                // again.
                conditionMap.clear();
                actionMap.clear();
                List caConditionsJson = updataSceneBean.getCaConditionsJson();
                List<String> actionsJson = updataSceneBean.getActionsJson();
                // Must run before the two format calls, which read the actions and conditions it
                // fills.
                jsonFormat(caConditionsJson, actionsJson);
                formatConditionParams(conditionMap);
                formatActionParams(actionMap);
                String name = scene.getName();
                updateScene(catalogId, scene.getId(), enable, name, scene.getIcon(), conditionMap, actionMap, updataSceneBean.getSceneType(), updataSceneBean.getMode(), new ILCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // Redraws the row and closes the progress dialog on the UI thread.
                        refreshRecyclerItem(position);
                        ToastUtil.showMessage(getContext(), getResources().getString(R.string.action_success));

                    }

                    @Override
                    public void onFailed(ILException e) {
                        // 更新失败时恢复开关状态
                        scene.setEnable(!scene.isEnable());
                        refreshRecyclerItem(position);
                        ToastUtil.showMessage(getContext(), getResources().getString(R.string.action_fail) + "(" + e.getCode() + ")");

                    }
                });
            }

            // If loading the scene fails, the switch is restored and the progress dialog closed.
            @Override
            public void onFailed(ILException e) {
                scene.setEnable(!scene.isEnable());
                refreshRecyclerItem(position);
                ToastUtil.showMessage(getContext(), getResources().getString(R.string.action_fail) + "(" + e.getCode() + ")");
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_automation_scene_layout;
    }

    @Override
    public void initContentView() {

    }

    @Override
    public void initData() {
        getHomeId();
    }

    /**
     * Replaces the contents of actions and conditions. Actions come from JSON strings, while
     * conditions come from each element's toString, so elements that are already JSON objects are
     * serialised again before parsing. An empty input list leaves the matching field empty.
     */
    final void jsonFormat(List<?> caConditionsJson, List<String> actionsJson) {
        conditions.clear();
        actions.clear();
        for (String actionJson : actionsJson) {
            ActionBean action = JSON.parseObject(actionJson, ActionBean.class);
            actions.add(action);
        }
        //联动条件
        for (Object conditionJson : caConditionsJson) {
            TriggerBean.ItemsBean condition = JSON.parseObject(conditionJson.toString(), TriggerBean.ItemsBean.class);
            conditions.add(condition);

        }
    }

    /**
     * Sets listeners on sceneListAdapter and refreshLayout, both created in initView, so initView
     * must have run first. Pull-to-refresh reuses the cached homeId.
     */
    @Override
    public void initListener() {
        super.initListener();
        sceneListAdapter.setOnItemCheckStateListener(new OnItemCheckStateListener<SceneBean.ScenesDTO>() {
            @Override
            public void onItemCheckStateChange(SceneBean.ScenesDTO pData, int pPosition) {
                showXqProgressDialog();
                getSceneInfo(pPosition, pData);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.i(TAG, "onRefresh: ");
                sendRequest(homeId);
            }
        });
        
        sceneListAdapter.setOnItemLongClickListener(new ComRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(RecyclerView parent, View view, int position) {
                SceneBean.ScenesDTO scenesDTO = scenes.get(position);
                showDeleteDialog(scenesDTO, position);
                return false;
            }
        });
        sceneListAdapter.setOnItemClickListener((parent, view, position) -> {
            // Opens SaveAutomation with the tapped scene's id under SCENE_ID_TAG.
            String id = scenes.get(position).getId();
            Bundle bundle = new Bundle();
            bundle.putString("SCENE_ID_TAG",id);
            Router.getInstance().toUrl(getActivity(), "link://automation/pages/SaveAutomation", bundle);
        });
    }

    /**
     * Posted to the UI thread because it is called from network callbacks. It redraws only the row
     * at position and dismisses the toggle's progress dialog.
     */
    final void refreshRecyclerItem(int position) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sceneListAdapter.notifyItemChanged(position);
                mXQProgressDialog.dismiss();
            }
        });
    }

    /**
     * Stops the spinner and returns when no network is available or when RegexUtils.checkLocalSSID
     * accepts the current SSID. With a null homeId it hands off to getHomeId, which calls back
     * here once the id is known.
     */
    private void sendRequest(String homeId) {
        if (!NetWorkUtils.isNetWorkAvailable()) {
            refreshLayout.setRefreshing(false);
            return;
        }
        String ssid = NetWorkUtils.getSSID(BaseApp.getApplication());
        if (RegexUtils.checkLocalSSID(ssid)) {
            refreshLayout.setRefreshing(false);
            return;
        }
        if (homeId == null) {
            getHomeId();
            return;
        }
        ((AutomationListPresenter) presenter).getAutomationList("1", homeId, new ILCallback<String>() {
            @Override
            public void onSuccess(String result) {
                SceneBean sceneBean = JSON.parseObject(result, SceneBean.class);
                // Stopped before the null check, so the spinner also ends when parsing yields
                // null.
                refreshLayout.setRefreshing(false);
                if (sceneBean != null) {
                    getActivity().runOnUiThread(() -> {
                        // Runs on the UI thread because the adapter's list and the views change
                        // here. The list view is shown first and swapped for the empty layout if
                        // nothing came back. For example, 0 scenes leaves not_data_layout visible,
                        // while 3 scenes keep the list visible.
                        scenes.clear();
                        scenes.addAll(sceneBean.getScenes());
                        isShowData(false);
                        if (scenes.isEmpty()) {
                            isShowData(true);
                        }
                        // Layout manager and adapter are set on every successful load, so the
                        // first load is what attaches the adapter to the RecyclerView.
                        mAutomationListRv.setLayoutManager(layoutManager);
                        mAutomationListRv.setAdapter(sceneListAdapter);
                        sceneListAdapter.notifyDataSetChanged();
                    });
                }
            }

            @Override
            public void onFailed(ILException e) {
                refreshLayout.setRefreshing(false);
                ToastUtil.showMessage(getActivity(), e.getMessage());
            }
        });
    }


    /**
     * Shows a bottom confirm popup in which only the positive button acts, calling removeScene
     * with the scene's id. On success the row at the position captured at long-click time is
     * removed on the UI thread. If that was the last scene, the empty layout is shown.
     */
    private void showDeleteDialog(SceneBean.ScenesDTO scene, int position) {
        CustomPopWindow builder = new CommonBottomPopupWindow(getActivity())
                .setNegative(getResources().getString(R.string.cancel))
                .setPositive(getResources().getString(R.string.delete))
                .setTitle(getResources().getString(R.string.delete_alert))
                .setBtnHorizontal()
                .setItemSelectListener(new CommonBottomPopupWindow.OnItemSelectListener() {
                    @Override
                    public void onItemSelect(int position, CommonBottomPopupWindow.ItemBean itemBean) {

                    }

                    @Override
                    public void onPositiveSelect(CommonBottomPopupWindow.ItemBean itemBean) {
                        showXqProgressDialog();
                        ((AutomationListPresenter) presenter).removeScene(scene.getId(), new ILCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                mXQProgressDialog.dismiss();
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        scenes.remove(position);
                                        sceneListAdapter.notifyDataSetChanged();
                                        if (scenes.isEmpty()) {
                                            isShowData(true);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailed(ILException e) {
                                // The error code fills %1$s, so the toast reads the delete_failed
                                // text followed by the code in parentheses.
                                String failed = getActivity().getResources().getString(R.string.delete_failed) + "(%1$s)";
                                ToastUtil.showMessage(getActivity(), String.format(failed, e.getCode()));
                                mXQProgressDialog.dismiss();
                            }
                        });
                    }

                    @Override
                    public void onNegativeSelect() {

                    }
                }).build();
        builder.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void initView() {
        super.initView();
        refreshLayout = rootView.findViewById(R.id.main_refresh_layout);
        // Pulled indicator ends 300 px down, with scaling enabled.
        refreshLayout.setProgressViewEndTarget(true, 300);
        mAutomationListRv = rootView.findViewById(R.id.automation_list_rv);
        mNotDataLayout = rootView.findViewById(R.id.not_data_layout);
        // sceneItemBean is null on first creation, so the empty layout shows until a load fills
        // the list.
        if (sceneItemBean == null) {
            isShowData(true);
        }
        layoutManager = new LinearLayoutManager(getContext());
        scenes = new ArrayList<>();
        sceneListAdapter = new SceneListAdapter(getContext(), scenes);
    }

    /**
     * true shows the empty-state layout and hides the list, false does the opposite, so the two
     * are not shown together.
     */
    public void isShowData(boolean isShow) {
        if (isShow) {
            mNotDataLayout.setVisibility(View.VISIBLE);
            mAutomationListRv.setVisibility(View.GONE);
        } else {
            mAutomationListRv.setVisibility(View.VISIBLE);
            mNotDataLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLogoutListener() {
        // Forces the next sendRequest to look the home id up again.
        homeId = null;
        System.gc();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps the spinner from running on while the fragment is paused.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, but only while a user is logged in.
        if (ILIotKit.getUserManager().isLogin())
            sendRequest(homeId);

    }


    /**
     * Posted to the UI thread. A dialog that is already showing is reused; otherwise any old
     * instance is cancelled and a new non-cancelable one is shown, so rapid actions don't stack
     * dialogs.
     */
    protected void showXqProgressDialog() {
        getActivity().runOnUiThread(() -> {
            if (mXQProgressDialog != null && (mXQProgressDialog.isShowing())) {
                return;
            } else if (mXQProgressDialog != null) {
                mXQProgressDialog.cancel();
                mXQProgressDialog = null;
            }
            mXQProgressDialog = new XQProgressDialog(getActivity());
            mXQProgressDialog.setMessage(getResources().getString(R.string.wait_text));
            mXQProgressDialog.setCancelable(false);
            mXQProgressDialog.show();
        });
    }
    /**
     * Passes straight through to the presenter; getSceneInfo supplies the rebuilt condition and
     * action maps with the scene's own fields.
     */
    public void updateScene(String catalogId, String sceneId, boolean enabled, String name, String icon, List<Map<String, Object>> caConditionsJson, List<Map<String, Object>> actionsJson, String sceneType, String mode, ILCallback<String> callback) {
        ((AutomationListPresenter) presenter).updateScene(catalogId, sceneId, enabled, name, icon, caConditionsJson, actionsJson, sceneType, mode, callback);
    }
    @Override
    public AutomationListPresenter getPresenter() {
        // Builds a new AutomationListPresenter on each call.
        return new AutomationListPresenter();
    }

    /**
     * Returns this fragment, which AutomationFragment exposes through its own getLogoutListener.
     */
    public ILogoutListener getLogoutListener() {
        return this;
    }
}
