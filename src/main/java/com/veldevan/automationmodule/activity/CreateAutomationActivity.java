/*
 * Shows a list of devices that can serve as conditions or actions for a new automation, fetched
 * for one home in pages of 20. It lets the user open a device's detail page or a timer setup page.
 * handleIntent must run before initView because initView reads isAdded. initView must run before
 * initListener and before any network result, because those use the adapter, views and dialog it
 * creates. initData resolves the home ID when needed and starts sendRequest, which appends every
 * page to data. When a page comes back short, a handler message makes handleMessage refresh the
 * list or report an empty result, and close the progress dialog.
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
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.component.router.Router;
import com.veldevan.automationmodule.R;
import com.veldevan.automationmodule.adapter.recycler.SupportActionDeviceAdapter;
import com.veldevan.automationmodule.model.bean.SleepTimingInfoBean;
import com.veldevan.automationmodule.model.bean.SupportACTDeviceBean;
import com.veldevan.automationmodule.tag.AllTAG;
import com.veldevan.base.BaseActivity;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.iot.ILIotKit;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILNetModel;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.google.gson.Gson;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建自动化选择条件 触发器/执行动作
 */

public class CreateAutomationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message code posted to the handler once paging has ended successfully; handled in
     * handleMessage.
     */
    private static final int GET_NETWORK_DATA_SUCCESS = 200;

    //数据
    private List<SupportACTDeviceBean.DataBeanX.DataBean> data = new ArrayList<>();
    //请求参数
    private String uri;
    //装载数据
    private SupportActionDeviceAdapter adapter;
    //判断条件or动作
    private int flowType;
    //家庭ID
    private String homeId;
    //判断是否有定时
    private boolean isAdded;
    //布局管理
    private LinearLayoutManager layoutManager;
    //view
    private RecyclerView mRecyclerView;
    private TextView mTitleBarTitle;
    private View mCommonTips;
    private View mCommonLayout;
    private View mTitleBar;
    private TextView mTitleBarSaveTV;
    private ImageView mTitleBarAddImg;
    private ImageView mTitleBarReturnImg;
    private XQProgressDialog mXQProgressDialog;
    /**
     * One-based page index sent with each request; incremented after every full page and never
     * reset in this class.
     */
    private int pageNum = 1;

    public static Intent createIntent(Context context) {
        return new Intent(context, CreateAutomationActivity.class);
    }

    private void getSupportDeviceList() {
        // TextUtils.isEmpty treats both null and "" as missing, and either one triggers a lookup
        // of the home ID by the living room name before any request is sent.
        if (TextUtils.isEmpty(homeId)) {
            ILIotKit.getUserRoomApi().queryHomeId(getResources().getString(R.string.imi_app_home_tab__living_room), new ILCallback<String>() {
                @Override
                public void onSuccess(final String homeId) {
                    // Caching the resolved ID in the field means later calls take the else branch
                    // and skip the lookup.
                    CreateAutomationActivity.this.homeId = homeId;
                    sendRequest(homeId);
                }

                @Override
                public void onFailed(ILException e) {

                }
            });
        } else {
            sendRequest(homeId);
        }
    }


    private void jointString(String name, String string) {
        StringBuilder sb = new StringBuilder();
        sb.append(name).append("  ").append(string);
    }


    /**
     * Requests the current page of 20 items; while pages come back full the next one is requested.
     * Each success appends to data rather than replacing it, so repeated calls would accumulate
     * duplicates.
     */
    private void sendRequest(final String homeId) {
        // Called again for each further page; showXqProgressDialog returns early while a dialog is
        // already showing, so paging does not stack dialogs.
        showXqProgressDialog();
        ArrayMap<String, Object> args = new ArrayMap<>();
        args.put("flowType", flowType);
        args.put("sceneType", "CA");
        args.put("pageNum", pageNum);
        args.put("pageSize", 20);
        args.put("homeId", homeId);
        // Page size 20 must match the full-page check in onSuccess, or paging would stop early or
        // keep requesting.
        args.put("authType", true);
        ILNetItem item = new ILNetItem.Builder().apiUrl("/scene/thing/list").model(ILNetModel.MODEL_2).apiVersion("1.0.6").params(args).create();
        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onFailed(ILException exception) {
                Log.i(TAG, "onFailed: " + exception.getMessage());
                Log.i(TAG, "onFailed: " + exception.getCode());
                mXQProgressDialog.dismiss();
                // Builds text like query_failed followed by the error code in parentheses, for
                // example code 500 gives the failure string plus "(500)".
                String string = getResourcesStr(R.string.query_failed) + "(%1$s)";
                ToastUtil.showMessage(activity(), String.format(string, exception.getCode()));
            }

            @Override
            public void onSuccess(String resp) {
                super.onSuccess(resp);
                // The whole response body is parsed directly as DataBeanX, whose getData list
                // holds this page's devices.
                SupportACTDeviceBean.DataBeanX dataBeanX = new Gson().fromJson(resp, SupportACTDeviceBean.DataBeanX.class);
                data.addAll(dataBeanX.getData( ));
                // A full page means more may follow, so the next page is requested. For example,
                // with 45 devices, pages 1 and 2 return 20 each and page 3 returns 5, which ends
                // paging at 45 items. With exactly 40, a third request returns 0 and ends paging.
                if (dataBeanX.getData( ).size( ) == 20) {
                    pageNum++;
                    sendRequest(homeId);
                    return;
                }
                // Result handling is handed to the handler so list updates and the dialog
                // dismissal happen in handleMessage.
                handler.sendEmptyMessage(GET_NETWORK_DATA_SUCCESS);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_create_automation_layout;
    }

    public String getResourcesStr(int rid) {
        return getResources( ).getString(rid);
    }

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // Keys must match what the caller puts in the Intent; a missing FLOW_TYPE_TAG yields -1,
        // which is then sent unchanged as flowType.
        uri = intent.getStringExtra("PARAMS_BY_BUNDLE");
        flowType = intent.getIntExtra("FLOW_TYPE_TAG", -1);
        isAdded = intent.getBooleanExtra("IS_ADDED_TIMER", false);
        Log.i(TAG, "handleIntent: " + uri);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case GET_NETWORK_DATA_SUCCESS:
                // An empty list after successful paging is still reported with the query_failed
                // message.
                if (data.isEmpty( )) {
                    ToastUtil.showMessage(activity(), getResourcesStr(R.string.query_failed));
                } else {
                    adapter.notifyDataSetChanged( );
                }
                mXQProgressDialog.dismiss( );
                break;
        }
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        super.initData( );
        getSupportDeviceList( );
    }

    /**
     * 初始化监听事件
     */
    @Override
    public void initListener() {
        super.initListener( );
        mCommonLayout.setOnClickListener(this);
        mTitleBarSaveTV.setOnClickListener(this);
        mTitleBarReturnImg.setOnClickListener(this);
        // Tapping a row serializes that device entry to JSON with fastjson and routes to the
        // device action list, passing flowType so the next page knows whether it is building a
        // condition or an action.
        adapter.setOnItemClickListener(new ComRecyclerAdapter.OnItemClickListener( ) {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                Bundle bundle = new Bundle( );
                bundle.putString("PARAMS_BY_BUNDLE", JSON.toJSONString(data.get(position)));
                bundle.putInt("PARAMS_CONDITIONS_TAG", flowType);
                Router.getInstance( ).toUrl(activity( ), "link://automation/pages/DeviceActionListActivity", bundle);
            }
        });
    }

    /**
     * 初始化控件
     */
    @Override
    public void initView() {
        super.initView( );
        mCommonTips = findView(R.id.common_tips);
        mCommonLayout = findView(R.id.common_layout);
        mTitleBar = findView(R.id.title_bar);
        // Title bar controls are looked up inside the title bar view, since they belong to its
        // included layout.
        mTitleBarAddImg = mTitleBar.findViewById(R.id.title_bar_add);
        mTitleBarSaveTV = mTitleBar.findViewById(R.id.title_bar_ok);
        mTitleBarReturnImg = mTitleBar.findViewById(R.id.title_bar_return);
        mTitleBarTitle = mTitleBar.findViewById(R.id.title_bar_title);
        mTitleBarTitle.setText(getResources( ).getString(R.string.main_bottom_bar_scene_automation));
        mTitleBarTitle.setVisibility(View.VISIBLE);
        mRecyclerView = findView(R.id.if_then_support_devices);
        if (data != null) {
            adapter = new SupportActionDeviceAdapter(activity( ), data);
        }
        //判断是否添加定时器
        if (isAdded) {
            // With a timer already added, the timer entry row is hidden, so common_layout can no
            // longer be tapped to open the timer page.
            mCommonTips.setVisibility(View.GONE);
            mCommonLayout.setVisibility(View.GONE);
        }
        layoutManager = new LinearLayoutManager(activity( ));
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
        //隐藏不必要的按钮
        mTitleBarAddImg.setVisibility(View.GONE);
        mTitleBarSaveTV.setVisibility(View.GONE);
    }

    /**
     * 接受跳转数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results carrying AllTAG.RESULT_CODE are shown; the returned PARAMS_BY_BUNDLE string
        // is displayed as a toast, with "" + turning a null value into the text null.
        if (resultCode == AllTAG.RESULT_CODE) {
            Toast.makeText(this, "" + data.getExtras( ).getString("PARAMS_BY_BUNDLE"), Toast.LENGTH_SHORT).show( );
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId( );
        // Opens the timer setup page for a result with request code 200, passing a
        // SleepTimingInfoBean tagged CREATE_SCENE_TAG as Gson JSON so that page knows it was
        // entered from scene creation.
        if (viewId == R.id.common_layout) {
            Bundle bundle = new Bundle( );
            SleepTimingInfoBean sleepTimingInfoBean = new SleepTimingInfoBean( );
            sleepTimingInfoBean.setEntranceTag(AllTAG.CREATE_SCENE_TAG);
            bundle.putString("IMI_DEVICE_AUTOMATION_INFO", new Gson( ).toJson(sleepTimingInfoBean));
            Router.getInstance( ).toUrlForResult(this, "link://automation/pages/AddSleepTiming", 200, bundle);
        }
        // The hidden save button and the return button both simply close the screen without
        // passing a result.
        if (viewId == R.id.title_bar_ok) {
            finish( );
        }
        if (viewId == R.id.title_bar_return) {
            finish( );
        }
    }

    protected void showXqProgressDialog() {
        // Work is posted to the UI thread so this method can be called from any thread, including
        // from inside a request callback during paging.
        runOnUiThread(( ) -> {
            if (mXQProgressDialog != null) {
                // A dialog already on screen is reused as is; only a hidden one is cancelled and
                // replaced with a new dialog.
                if (mXQProgressDialog.isShowing( )) {
                    return;
                }
                mXQProgressDialog.cancel( );
                mXQProgressDialog = null;
            }
            mXQProgressDialog = new XQProgressDialog(activity( ));
            mXQProgressDialog.setMessage(getResources( ).getString(R.string.wait_text));
            //点击提示窗让他无效
            mXQProgressDialog.setCancelable(false);
            mXQProgressDialog.show( );

        });
    }
}
