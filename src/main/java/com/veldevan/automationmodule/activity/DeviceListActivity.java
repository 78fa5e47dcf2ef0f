/*
 * Lists the user's devices that support automation for the current mode, page by page, and opens a
 * device's capability list on tap. initData first resolves homeId, querying it with the localized
 * living-room name when none is cached. sendRequest then asks the presenter for page pageNo of 15
 * devices. The decoded page is posted as GET_NETWORK_DATA_SUCCESS, and giveUISetData appends it to
 * data, requests the next page while pages come back full, and binds the adapter. data is shared
 * between the adapter and both click handlers.
 */
package com.veldevan.automationmodule.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.component.router.Router;
import com.veldevan.automationmodule.R;
import com.veldevan.automationmodule.adapter.recycler.SupportActionDeviceAdapter;
import com.veldevan.automationmodule.custom.ItemOnClickListener;
import com.veldevan.automationmodule.model.bean.SupportACTDeviceBean;
import com.veldevan.automationmodule.model.mvp.DeviceListModel;
import com.veldevan.automationmodule.present.DeviceListPresenter;
import com.veldevan.base.mvp.BaseMvpActivity;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.iot.ILIotKit;
import com.google.gson.Gson;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 联动条件或者执行动作的设备列表
 */
public class DeviceListActivity extends BaseMvpActivity<DeviceListPresenter, DeviceListModel> implements View.OnClickListener, ItemOnClickListener {

    /**
     * Message code posted after a page decodes, handled by giveUISetData.
     */
    private static final int GET_NETWORK_DATA_SUCCESS = 200;
    /**
     * Requested page size, also used as the full-page test that asks for another page.
     */
    private static final int PAGE_SIZE = 15;
    private View mTitleBar;
    private ImageView mTitleBarReturn;
    private TextView mTitleBarOk;
    private ImageView mTitleBarAdd;
    private RecyclerView mRecyclerView;

    private SupportActionDeviceAdapter adapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Holds the most recent decoded page, replaced by each response. initData skips loading once
     * it is set.
     */
    private SupportACTDeviceBean.DataBeanX supportACTDeviceBean;
    /**
     * Mode from PARAMS_CONDITIONS_TAG, or -1 when absent. It is sent to the presenter and
     * forwarded on tap.
     */
    private int actionType;

    private String TAG = DeviceListActivity.class.getSimpleName();
    /**
     * Devices from all pages loaded so far, in arrival order. The adapter holds this same list,
     * and nothing in this file clears it.
     */
    private List<SupportACTDeviceBean.DataBeanX.DataBean> data = new ArrayList<>();
    private XQProgressDialog mXQProgressDialog;
    private String homeId;
    /**
     * One-based page number, raised just before each next-page request.
     */
    private int pageNo = 1;


    public static Intent createIntent(Context context) {
        return new Intent(context, DeviceListActivity.class);
    }

    /**
     * 获取用户的家庭id后请求支持的设备列表
     */
    private void initRecycleViewNeedData() {
        //获取用户的家庭id
        if (TextUtils.isEmpty(homeId)) {
            // If this query fails, homeId stays empty and no list request is sent, so neither a
            // dialog nor devices appear.
            ILIotKit.getUserRoomApi().queryHomeId(getResources().getString(R.string.imi_app_home_tab__living_room), new ILCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    homeId = s;
                    sendRequest(s);
                }

                @Override
                public void onFailed(ILException e) {

                }
            });
        } else {
            //支持的设备列表
            sendRequest(homeId);
        }
    }

    private void sendRequest(String homeId) {
        showXqProgressDialog();

        // Requests the current page with 15 items; giveUISetData asks for the next page while pages are full.
        mPresenter.supportDeviceList(pageNo, PAGE_SIZE, true, homeId, actionType, new ILCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // The dialog is dismissed after the message is posted. giveUISetData may then show
                // a new dialog for the next page.
                supportACTDeviceBean = new Gson().fromJson(s, SupportACTDeviceBean.DataBeanX.class);
                handler.sendEmptyMessage(GET_NETWORK_DATA_SUCCESS);
                mXQProgressDialog.dismiss();
            }

            @Override
            public void onFailed(ILException e) {
                // For an error code of 500, the toast reads the query_failed text followed by
                // "(500)".
                ToastUtil.showMessage(activity(), String.format(getResources().getString(R.string.query_failed) + "(%1$s)", e.getCode()));
                mXQProgressDialog.dismiss();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_list;
    }

    /**
     * 获得一个string
     */
    public String getResourcesStr(int stringResId) {
        return getResources().getString(stringResId);
    }

    /**
     * 为UI赋值
     */
    public void giveUISetData() {
        // Example: a first page of 15 triggers a request for page 2, and a second page of 7 stops
        // paging with 22 devices. A last page of exactly 15 costs one extra, empty request.
        if (supportACTDeviceBean != null) {
            data.addAll(supportACTDeviceBean.getData());
            if (supportACTDeviceBean.getData().size() == PAGE_SIZE) {
                pageNo++;
                sendRequest(homeId);
            }
        }
        // The toast appears only while no page so far has held devices. Otherwise the adapter is
        // rebound after every page.
        if (data.isEmpty()) {
            ToastUtil.showMessage(activity(), getResourcesStr(R.string.add_device_default_text));
        } else {
            // The layout manager is created once and reused across pages.
            if (linearLayoutManager == null) {
                linearLayoutManager = new LinearLayoutManager(activity());
            }
            mRecyclerView.setLayoutManager(linearLayoutManager);
            mRecyclerView.setAdapter(adapter);

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);

        actionType = intent.getIntExtra("PARAMS_CONDITIONS_TAG", -1);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case GET_NETWORK_DATA_SUCCESS:
                giveUISetData();
                break;
        }
    }

    @Override
    public void initData() {
        super.initData();
        // Loading starts only while no page has been decoded yet.
        if (supportACTDeviceBean == null) {
            //调用网络
            initRecycleViewNeedData();
        }
    }

    @Override
    public void initListener() {
        super.initListener();
        mTitleBarReturn.setOnClickListener(this);
        adapter.setOnItemClickListener((parent, view, position) -> {
            SupportACTDeviceBean.DataBeanX.DataBean device = data.get(position);

            Bundle bundle = new Bundle();
            //携带动作类型和设备数据
            bundle.putInt("PARAMS_CONDITIONS_TAG", actionType);
            // These are the two keys that DeviceActionListActivity.handleIntent reads: the mode
            // and the device JSON.
            bundle.putString("PARAMS_BY_BUNDLE", JSON.toJSONString(device));

            Router.getInstance().toUrl(activity(), "link://automation/pages/DeviceActionListActivity", bundle);
        });
    }

    @Override
    public void initView() {
        super.initView();
        mTitleBar = findView(R.id.title_bar);
        mTitleBarReturn = mTitleBar.findViewById(R.id.title_bar_return);
        mTitleBarOk = mTitleBar.findViewById(R.id.title_bar_ok);
        mTitleBarAdd = mTitleBar.findViewById(R.id.title_bar_add);
        mRecyclerView = findView(R.id.support_action_devices_list);

        mTitleBarOk.setVisibility(View.GONE);
        mTitleBarAdd.setVisibility(View.GONE);

        //给适配器注入数据
        activity();
        // The adapter wraps the same data list, so notifyDataSetChanged shows each page appended
        // to it.
        adapter = new SupportActionDeviceAdapter(this, data);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.title_bar_return) {
            finish();
        }
    }

    /**
     * Routes with only the device's iotId under PARAMS_BY_BUNDLE, then asks the presenter for that
     * device's action list with callbacks that do nothing.
     */
    @Override
    public void onItemClickListener(Object bean, int position) {
        //这里接受具体的点击数据
        if (data != null) {
            SupportACTDeviceBean.DataBeanX.DataBean device = data.get(position);

            Bundle bundle = new Bundle();
            bundle.putString("PARAMS_BY_BUNDLE", device.getIotId());
            Router.getInstance().toUrl(activity(), "link://automation/pages/DeviceActionListActivity", bundle);

            mPresenter.getDeviceActionList(device.getIotId(),actionType, new ILCallback<String>() {
                @Override
                public void onSuccess(String s) {
                }
                @Override
                public void onFailed(ILException e) {
                }
            });
        }
    }

    @Override
    public void onItemLongListener(Object bean, int position) {

    }

    /**
     * Keeps a dialog that is already showing and replaces a hidden one, so at most one exists. It
     * stays up until a request callback dismisses it.
     */
    protected void showXqProgressDialog() {
        runOnUiThread(() -> {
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

    @Override
    public DeviceListPresenter getPresenter() {
        // A new presenter instance is returned on each call.
        return new DeviceListPresenter();
    }
}
