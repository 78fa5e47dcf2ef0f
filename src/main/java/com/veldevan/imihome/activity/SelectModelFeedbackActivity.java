/*
 * Lets the user pick one of their devices before opening the feedback FAQ page. On every resume
 * and every pull-to-refresh, the device list is read from the common device manager into
 * mListDeviceInfo and message 1001 is posted. Handling 1001 stops the refresh spinner, loads the
 * list into a three-column grid adapter and switches between the empty-state view and the device
 * area. Tapping a device routes to the feedback page for a result, and a RESULT_OK reply from that
 * page finishes this screen as well.
 */
package com.veldevan.imihome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.aliyun.iot.aep.component.router.Router;
import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.comm.util.DisplayUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.R;
import com.veldevan.imihome.adapter.PlugDeviceAdapterV2;
import com.veldevan.independent.utils.IndependentHelper;
import com.fentaria.view.recyclerview.CustomGLayoutManager;
import com.fentaria.view.recyclerview.GridItemDecoration;

import java.util.List;

/**
 * 选择反馈设备界面
 */
public class SelectModelFeedbackActivity extends BaseImiActivity implements View.OnClickListener {

    /**
     * The router call and onActivityResult must both use this same value to match the feedback
     * page's reply.
     */
    public static int INTENT_REQUEST_CODE = 1012;
    private View mDeviceRootRl;

    private RecyclerView mDeviceRecyclerView;
    private PlugDeviceAdapterV2 mPlugAdapter;
    /**
     * Holds the most recently loaded list. getDeviceList replaces it every time, and the
     * item-click handler reads it by position.
     */
    private List<DeviceInfo> mListDeviceInfo;
    private View mDefaultView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    public static void showSelectModelFeedbackActivity(Activity activity) {
        Intent intent = new Intent(activity, SelectModelFeedbackActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void initActivityNeed() {

    }

    /**
     * Reloading on every resume picks up device changes made elsewhere. The spinner is turned on
     * after message 1001 has been queued, and it is turned off when handleMessage processes that
     * message.
     */
    @Override
    public void onResume() {
        super.onResume();
        getDeviceList();
        mSwipeRefreshLayout.setRefreshing(true);
    }


    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // 1001 means mListDeviceInfo is ready to display. -1001 only shows a request-failure toast
        // and stops the spinner, leaving the list unchanged.
        switch (msg.what) {
            case 1001:
                mSwipeRefreshLayout.setRefreshing(false);
                refurbishAdapter();
                break;
            case -1001:
                ToastUtil.showMessage(activity(), R.string.request_fail);
                mSwipeRefreshLayout.setRefreshing(false);

                break;
            default:
                break;
        }

    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        TextView titleText = findView(R.id.title_bar_title);
        titleText.setText(R.string.my_help);
        mDeviceRecyclerView = findView(R.id.device_list);
        mDefaultView = findView(R.id.device_default_t_root);
        mSwipeRefreshLayout = findView(R.id.main_refresh_layout);
        mDeviceRootRl = findView(R.id.show_device_root_rl);
    }

    @Override
    public void setListener() {
        findView(R.id.title_bar_return).setOnClickListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDeviceList();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_model;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_return:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to the feedback request closes this screen. Any other reply
        // leaves the device list open.
        if (requestCode == INTENT_REQUEST_CODE && resultCode == RESULT_OK) {
            finish();
        }
    }


    /**
     * The first call builds the adapter, the three-column layout, the 14dp spacing decoration and
     * the click listener. Later calls only swap the adapter's data. Without this null check, every
     * refresh would add another item decoration, and because RecyclerView adds their offsets
     * together, the spacing would keep growing.
     */
    private void createDeviceItemView(final List<DeviceInfo> deviceInfos) {
        if (mPlugAdapter == null) {
            mPlugAdapter = new PlugDeviceAdapterV2(activity(), deviceInfos);

            CustomGLayoutManager layoutManager = new CustomGLayoutManager(activity(), 3);
            mDeviceRecyclerView.setLayoutManager(layoutManager);
            mDeviceRecyclerView.setAdapter(mPlugAdapter);
            // dip2px converts 14dp into pixels for the screen's density before it is used as the
            // grid spacing.
            mDeviceRecyclerView.addItemDecoration(new GridItemDecoration(DisplayUtils.dip2px(activity(), 14)));
            mPlugAdapter.setOnItemClickListener(new ComRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView parent, View view, int position) {
                    // Reads from the latest list loaded, which matches the adapter's current data.
                    DeviceInfo deviceInfo = mListDeviceInfo.get(position);
                    Bundle bundle = BundlePool.obtain();
                    //设备型号
                    bundle.putString("key_device_model", deviceInfo.getModel());
                    //设备昵称
                    bundle.putString("key_device_name", deviceInfo.getName());
                    // The feedback page receives the device model, the device name and a feedback
                    // type of 1.
                    bundle.putInt("INTENT_KEY_FEEDBACK_TYPE", 1);
                    // Passing INTENT_REQUEST_CODE lets onActivityResult recognise the reply from
                    // this page.
                    Router.getInstance().toUrlForResult(activity(), "link://feedback/pages/toCommFaq",
                            INTENT_REQUEST_CODE, bundle);
                }
            });
        } else {
            mPlugAdapter.refurbishData(deviceInfos);
        }
    }

    /**
     * The list is read directly here, but the UI update is left to handleMessage by posting 1001
     * through mHandler.
     */
    private void getDeviceList() {
        mListDeviceInfo = IndependentHelper.getCommDeviceManager().getDevList();
        mHandler.obtainMessage(1001).sendToTarget();
    }

    private void refurbishAdapter() {
        createDeviceItemView(mListDeviceInfo);
        // A null or empty list shows the default view and hides the device area; any other list
        // does the reverse.
        if (mListDeviceInfo == null || mListDeviceInfo.size() == 0) {
            mDefaultView.setVisibility(View.VISIBLE);
            mDeviceRootRl.setVisibility(View.GONE);
        } else {
            mDefaultView.setVisibility(View.GONE);
            mDeviceRootRl.setVisibility(View.VISIBLE);
        }
    }

}
