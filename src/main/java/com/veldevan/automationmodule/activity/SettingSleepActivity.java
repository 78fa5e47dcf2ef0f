/*
 * Lists the timed sleep scenes bound to one device and lets the user switch them on or off, open
 * them, create new ones or delete them. Loading runs in two stages: getSleepData fetches the scene
 * list into scenes, then getSleepTimingInfo sends one detail request per scene. Each reply reaches
 * handleMessage through mHandler and is appended to mItems, the list the adapter shows.
 * mDeviceInfo must be read from the intent in initView before any request, since every request
 * sends its device id. Creating and editing both open the add-timing page for a result, and
 * onActivityResult then reloads either everything or only the details.
 */
package com.veldevan.automationmodule.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.ArrayMap;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.component.router.Router;
import com.veldevan.automationmodule.R;
import com.veldevan.automationmodule.adapter.SleepTimingAdapter;
import com.veldevan.automationmodule.model.bean.SleepTimingInfoBean;
import com.veldevan.automationmodule.model.bean.SleepTimingList;
import com.veldevan.automationmodule.model.mvp.AutomationSleepListModel;
import com.veldevan.automationmodule.present.AddTimingPresenter;
import com.veldevan.automationmodule.present.AutomationSleepListPresenter;
import com.veldevan.automationmodule.tag.AllTAG;
import com.veldevan.base.mvp.BaseMvpActivity;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.google.gson.Gson;
import com.fentaria.view.CommonBottomPopupWindow;
import com.fentaria.view.wheelview.CustomPopWindow;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;
import com.xiaomi.smarthome.common.ui.widget.SwitchButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for view clicks, item long clicks and the adapter's item-tap and switch
 * callbacks.
 */
public class SettingSleepActivity extends BaseMvpActivity<AutomationSleepListPresenter, AutomationSleepListModel> implements View.OnClickListener, ComRecyclerAdapter.OnItemLongClickListener, SleepTimingAdapter.OnItemLickListener {

    public static final String API_VERSION = "1.0.5";//协议版本
    public static final String ID_TYPE = "DEVICE";//设备idType
    public static final String DEVICE_INFO_KEY = "DEVICE_INFO_KEY";//intent 参数key

    /**
     * These three codes are the what values handleMessage switches on; detail replies post the
     * success and failure codes, and the other paths post the refresh code.
     */
    private static final int ADAPTER_DATA_REFRESH = 1000;//adapter 数据刷新
    private static final int HANDLER_MSG_SUCCEED_CODE = 200;//获取到成功
    private static final int HANDLER_MSG_FAILED_CODE = 1001;

    /**
     * Null until the first list request succeeds; its size is the number of detail replies that
     * handleMessage waits for.
     */
    private List<SleepTimingList.DataBean.ScenesBean> scenes;//场景列表数据
    /**
     * This list is handed to the adapter in initView, so it is cleared, filled and trimmed in
     * place rather than replaced.
     */
    private List<SleepTimingInfoBean> mItems = new ArrayList<>();//场景详细信息数据
    /**
     * Counts the detail requests of the current round that failed; getSleepTimingInfo resets it to
     * zero so that it pairs with mItems.size() against scenes.size().
     */
    private int mFailedCount;

    private RecyclerView mRecyclerView;
    private ImageView mTitleReturn;
    private TextView mTitleBarOk;
    private ImageView mTitleBarAdd;
    private TextView mTitleBarTitle;
    private SleepTimingAdapter sleepTimingAdapter;

    public final List<SleepTimingInfoBean.TriggersBean.ItemsBean> tempList = new ArrayList<>();

    private DeviceInfo mDeviceInfo;
    /**
     * Null until the first show; showXqProgressDialog replaces it with a new dialog each time
     * instead of reusing it.
     */
    private XQProgressDialog mXQProgressDialog;
    private View mTitleBar;
    private View emptyLayout;


    /**
     * The intent carries no extras, yet initView reads DEVICE_INFO_KEY from them, so a caller must
     * add the device info before starting the activity.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, SettingSleepActivity.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_sleep_setting;
    }

    /**
     * 获取场景列表信息
     */
    public void getSleepData() {

        // On failure the dialog is closed below; otherwise getSleepTimingInfo and handleMessage
        // close it once the detail replies settle.
        showXqProgressDialog();
        ArrayMap<String, Object> params = new ArrayMap<>();
        // Asks only for the first page of up to 15 scenes; no later page is requested.
        params.put("pageNo", 1);
        params.put("pageSize", 15);
        params.put("associatedId",mDeviceInfo.getDeviceId());
        params.put("idType",ID_TYPE);//device
        mPresenter.getSleepList(params, new ILRequestCallback() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                if (s != null) {
                    SleepTimingList.DataBean dataBean = new Gson().fromJson(s, SleepTimingList.DataBean.class);
                    scenes = dataBean.getScenes();
                    Log.i(TAG, "cleared: " + scenes.size());
                    // Detail loading starts only after scenes is assigned, because it loops over
                    // that list.
                    getSleepTimingInfo();
                }
            }

            @Override
            public void onFailed(ILException e) {
                if (mXQProgressDialog != null) {
                    mXQProgressDialog.dismiss();
                }
            }
        });
    }

    /**
     * 获取场景详细信息
     */
    public void getSleepTimingInfo() {
        // One map serves every scene: sceneId is overwritten on each pass just before that scene's
        // request is sent.
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("associatedId",mDeviceInfo.getDeviceId());
        mFailedCount = 0;
        if (!scenes.isEmpty()){
            for (int i = 0; i < scenes.size(); i++) {

                Log.i(TAG, "getSleepTimingInfo: "+scenes.get(i).getName());
                params.put("sceneId", scenes.get(i).getId());
                params.put("idType",ID_TYPE);
                // The parsed reply is posted to mHandler rather than added here; handleMessage
                // appends it and decides when every reply is in.
                mPresenter.getSleepTimingInfo(params, new ILCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        SleepTimingInfoBean sleepTimingInfoBean = new Gson().fromJson(s.toString(), SleepTimingInfoBean.class);
                        Message message = new Message();
                        message.what = HANDLER_MSG_SUCCEED_CODE;
                        message.obj = sleepTimingInfoBean;
                        mHandler.sendMessage(message);
                    }

                    @Override
                    public void onFailed(ILException e) {
                        mXQProgressDialog.dismiss();
                        mHandler.sendEmptyMessage(HANDLER_MSG_FAILED_CODE);
                    }
                });
            }
        }else {
            // With no scenes there are no replies to wait for, so the dialog closes at once and a
            // refresh shows the empty layout.
            mXQProgressDialog.dismiss();
            mHandler.sendEmptyMessage(ADAPTER_DATA_REFRESH);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case HANDLER_MSG_SUCCEED_CODE:
                SleepTimingInfoBean timingInfo = (SleepTimingInfoBean) msg.obj;
                // Items are appended in the order their replies arrive, so a position in mItems
                // need not match the same index in scenes.
                mItems.add(timingInfo);

                // The item has already been appended; this return only skips the view updates.
                if (scenes.isEmpty())
                {
                    return;
                }

                // Example: with three scenes where two replies succeed and one fails, the check
                // below first holds on the third reply (2 + 1 == 3), which closes the dialog and
                // redraws the list once.
                emptyDataUI();
                // Failed detail requests are counted too, so the equality is reached once every
                // request has answered.
                if(mItems.size() + mFailedCount == scenes.size()){
                    emptyLayout.setVisibility(View.GONE);
                    mXQProgressDialog.dismiss();
                    sleepTimingAdapter.notifyDataSetChanged();
                }
                break;
            case HANDLER_MSG_FAILED_CODE:
                // The count goes up before the check, so a round whose last reply fails still
                // completes.
                mFailedCount++;
                emptyDataUI();
                if(mItems.size() + mFailedCount == scenes.size()){
                    mXQProgressDialog.dismiss();
                    sleepTimingAdapter.notifyDataSetChanged();
                }
                break;
            case ADAPTER_DATA_REFRESH:
                // Used when a round has no detail requests and after a toggle or a delete, so it
                // redraws without counting replies.
                emptyDataUI();
                sleepTimingAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * 判断是否有数据是显示空状态图
     */
    private void emptyDataUI() {
        // Visibility follows scenes, not mItems, so the list view is already visible while details
        // are still loading.
        if (this.scenes.isEmpty())
        {
            emptyLayout.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }else {
            emptyLayout.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initData() {
        super.initData();
        getSleepData();
    }

    @Override
    public void initListener() {
        super.initListener();
        // Tapping the empty layout opens the create page, the same as the add button.
        emptyLayout.setOnClickListener(this);
        mTitleBarAdd.setOnClickListener(this);
        mTitleReturn.setOnClickListener(this);
        // Relies on the adapter and views built in initView, so this must run after it.
        sleepTimingAdapter.setOnItemLickListener(this);
        sleepTimingAdapter.setOnItemLongClickListener(this);
    }

    @Override
    public void initView() {
        super.initView();
        //初始化UI（可以直接根据mDeviceInfo来展示设备信息）
        //获取标题栏
        mTitleBar = findView(R.id.title_bar);
        mRecyclerView = (RecyclerView) findView(R.id.sleep_data_list);

        mTitleReturn = (ImageView) mTitleBar.findViewById(R.id.title_bar_return);
        mTitleBarOk = (TextView) mTitleBar.findViewById(R.id.title_bar_ok);
        mTitleBarAdd = (ImageView) mTitleBar.findViewById(R.id.title_bar_add);
        mTitleBarTitle = (TextView) mTitleBar.findViewById(R.id.title_bar_title);

        mTitleBarOk.setVisibility(View.GONE);

        mTitleBarTitle.setGravity(Gravity.NO_GRAVITY);
        mTitleBarTitle.setText(getResources().getText(R.string.timer_sleep_title));

        // getExtras() must be non-null and must hold the DeviceInfo under DEVICE_INFO_KEY, because
        // every later request reads its device id.
        mDeviceInfo = (DeviceInfo) getIntent().getExtras().get(DEVICE_INFO_KEY);
        emptyLayout = findView(R.id.empty_layout);

        // mItems is passed to the adapter here, which is why the rest of the class changes it only
        // in place and then notifies.
        sleepTimingAdapter = new SleepTimingAdapter(this, mItems);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(sleepTimingAdapter);

    }

    /**
     * 刷新场景列表数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A saved new scene changes the scene list itself, so both lists are cleared and loading
        // restarts from getSleepData.
        if (resultCode == AddTimingPresenter.SAVE_RESULT_CODE){
            if (scenes != null) {
                scenes.clear();
            }
            mItems.clear();
            getSleepData();
        }
        else if (resultCode == AddTimingPresenter.AMEND_RESULT_CODE){
            // An edit keeps the same scenes, so only the details are fetched again; scenes must
            // already be loaded for this.
            mItems.clear();
            getSleepTimingInfo();
        }
    }

    /**
     * 场景是否开启
     */
    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onCheckBoxClick(SleepTimingInfoBean bean, int position, SwitchButton checkBox) {
        showXqProgressDialog();

        List<SleepTimingInfoBean.ActionsBean> list = bean.getActions();
        // triggers and actions are converted to JSON after the status loop below runs.
        // The switch has not flipped yet when this runs. The negation gives the state the user is
        // asking for.
        boolean isSelected = !checkBox.isChecked();///交换值
        for (SleepTimingInfoBean.ActionsBean actionsBean : list)
        {
            if (isSelected)
            {
                // Every action gets status 1 when the scene is being enabled and 2 when it is
                // being disabled. Example: a checked switch gives isSelected false, so every
                // action gets 2 and enable is sent as false.
                actionsBean.setStatus(1);
            }else {
                actionsBean.setStatus(2);
            }
        }
        // fastjson turns the bean lists into JSON objects, so the map carries structured values
        // rather than strings.
        Object triggers = JSON.toJSON(bean.getTriggers());
        Object actions = JSON.toJSON(bean.getActions());

        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("associatedId",mDeviceInfo.getDeviceId());
        map.put("idType",ID_TYPE);
        // The name and icon are fixed values sent with every update, whatever the scene's own
        // values are.
        map.put("name","coludTime");
        map.put("icon","https:\\/\\/g.aliplus.com\\/scene_icons\\/default.png");
        map.put("triggers",triggers);
        map.put("actions",actions);
        map.put("enable",isSelected);
        map.put("sceneId",bean.getSceneId());

        Log.i(TAG, "onCheckedChanged: "+map);

        mPresenter.changeItemInfo(map, new ILCallback<String>() {

            @Override
            public void onSuccess(String s) {
                // The enable flag changes only after the server accepts. On failure the bean keeps
                // its old flag and the refresh redraws the row from it.
                bean.setEnable(isSelected);
                mItems.set(position, bean);
                mXQProgressDialog.dismiss();
                mHandler.sendEmptyMessage(ADAPTER_DATA_REFRESH);
            }

            @Override
            public void onFailed(ILException e) {
                mXQProgressDialog.dismiss();
                mHandler.sendEmptyMessage(ADAPTER_DATA_REFRESH);
            }
        });

        // Runs as soon as the request is issued, not from a callback.
        sleepTimingAdapter.notifyItemChanged(position);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_return) {
            finish();
        } else if (id == R.id.title_bar_add || id == R.id.empty_layout) {
            SleepTimingInfoBean sleepTimingInfoBean = new SleepTimingInfoBean();

            sleepTimingInfoBean.setDeviceID(mDeviceInfo.getDeviceId());
            sleepTimingInfoBean.setActions(new ArrayList<>());
            sleepTimingInfoBean.setTriggers(new SleepTimingInfoBean.TriggersBean());
            sleepTimingInfoBean.setEntranceTag(AllTAG.CREATE_DEVICE_TAG);

            toAddDeviceSleepInfo(sleepTimingInfoBean);
        }
    }

    @Override
    public void onItemLickListener(SleepTimingInfoBean bean, int position) {
        bean.setEntranceTag(AllTAG.CHANGE_DEVICE_TAG);
        toAddDeviceSleepInfo(bean);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public boolean onItemLongClick(RecyclerView parent, View view, int position) {
        isRemoveConditionDialog(position);
        return false;
    }

    //删除场景
    private void isRemoveConditionDialog(int position) {
        // Builds a bottom popup with cancel and delete buttons; only the delete choice acts, and
        // the other two handlers do nothing.
        CommonBottomPopupWindow commonBottomPopupWindow = new CommonBottomPopupWindow(activity());
        commonBottomPopupWindow.setNegative(getResources().getString(R.string.cancel));
        commonBottomPopupWindow.setPositive(getResources().getString(R.string.delete));
        commonBottomPopupWindow.setTitle(getResources().getString(R.string.delete_alert));
        commonBottomPopupWindow.setBtnHorizontal();
        commonBottomPopupWindow.setItemSelectListener(new CommonBottomPopupWindow.OnItemSelectListener() {

            @Override
            public void onPositiveSelect(CommonBottomPopupWindow.ItemBean bean) {
                showXqProgressDialog();
                // position indexes mItems. The matching scene is removed from scenes by id on
                // success so the two lists keep the same length.
                String id = String.valueOf(mItems.get(position).getSceneId());
                ArrayMap<String, Object> params = new ArrayMap<>();

                params.put("associatedId",mDeviceInfo.getDeviceId());
                params.put("sceneId",id);
                params.put("idType",ID_TYPE);

                mPresenter.removeScene(params, new ILCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        mXQProgressDialog.dismiss();
                        // The id taken from mItems is compared as a String with each scene id, and
                        // only the first match is removed.
                        for (int i = 0; i < scenes.size(); i++) {
                            if (id.equals(scenes.get(i).getId())) {
                                scenes.remove(i);
                                break;
                            }
                        }
                        // The position is the one captured when the popup opened.
                        mItems.remove(position);
                        mHandler.sendEmptyMessage(ADAPTER_DATA_REFRESH);
                    }

                    @Override
                    public void onFailed(ILException e) {
                        // On failure both lists are left unchanged.
                        mXQProgressDialog.dismiss();
                    }
                });
            }

            @Override
            public void onItemSelect(int itemPosition, CommonBottomPopupWindow.ItemBean bean) {

            }

            @Override
            public void onNegativeSelect() {

            }
        });

        CustomPopWindow customPopWindow = commonBottomPopupWindow.build();
        customPopWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * 创建场景，修改场景的跳转
     */
    private void toAddDeviceSleepInfo(SleepTimingInfoBean sleepTimingInfoBean) {
        Bundle bundle = new Bundle();
        // Without a bean or device info, the page opens with an empty bundle.
        if (sleepTimingInfoBean != null && mDeviceInfo != null) {
            sleepTimingInfoBean.setDeviceID(mDeviceInfo.getDeviceId());
            // The bean travels as a Gson JSON string, including the entrance tag that the caller
            // set for create or edit.
            bundle.putString("IMI_DEVICE_AUTOMATION_INFO", new Gson().toJson(sleepTimingInfoBean));
        }
        // Started for a result with request code 200; onActivityResult checks only the result
        // code.
        Router.getInstance().toUrlForResult(this, "link://automation/pages/AddSleepTiming", 200,bundle);
    }

    protected void showXqProgressDialog() {
        // Any earlier dialog is cancelled and dropped first, so the field always points at the
        // newest dialog and later dismiss calls reach it.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mXQProgressDialog != null) {
                    mXQProgressDialog.cancel();
                    mXQProgressDialog = null;
                }
                mXQProgressDialog = new XQProgressDialog(activity());
                mXQProgressDialog.setMessage(getResources().getString(R.string.wait_text));
                // Not cancelable, so the dialog stays open until the code dismisses it.
                mXQProgressDialog.setCancelable(false);
                mXQProgressDialog.show();
            }
        });
    }

    @Override
    public AutomationSleepListPresenter getPresenter() {
        // A new presenter is created on each call.
        return new AutomationSleepListPresenter();
    }
}
