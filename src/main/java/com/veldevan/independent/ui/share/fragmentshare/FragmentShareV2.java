/*
 * Shows the devices this account has shared, using one V2 list query instead of one query per
 * device. getDeviceList takes the owned-device list, replaces managerBeanList and sends the query.
 * The callback returns at once if the fragment is detached. Otherwise it appends every returned
 * bean, attaches the owned DeviceInfo whose id matches the bean's iotId, and posts 1001, or -1001
 * on failure. handleMessage redraws through refurbishAdapter on success and stops the spinner in
 * both cases. Tapping a row looks the device up by iotId and opens ShareDeviceManagerActivity.
 */
package com.veldevan.independent.ui.share.fragmentshare;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veldevan.base.BaseImiFragment;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.R;
import com.veldevan.independent.bean.share.ShareInfoBeanV2;
import com.veldevan.common.iot.protocol.listener.IMemberCallback;
import com.veldevan.independent.ui.share.ShareDeviceManagerActivity;
import com.veldevan.independent.ui.share.adapter.ShareDeviceManagerAdapterV2;
import com.veldevan.independent.utils.IndependentHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * <p> 我分享的设备碎片V2 </p>
 */
public class FragmentShareV2 extends BaseImiFragment implements View.OnClickListener {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mDeviceRecyclerView;

    private View mDefaultView;                     //空数据默认视图
    private ImageView mMsgDefaultIV;
    private TextView mMsgDefaultTV;

    private ShareDeviceManagerAdapterV2 mShareDeviceManagerAdapter;
    /**
     * A new list is created on every refresh and filled from the single V2 reply.
     */
    private List<ShareInfoBeanV2> managerBeanList;
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_share_v2;
    }

    @Override
    protected void initView() {
        this.mDeviceRecyclerView = findView(R.id.share_recycler_vew);

        this.mDefaultView = findView(R.id.no_message_default);
        this.mMsgDefaultIV = findView(R.id.msg_default_iv);
        this.mMsgDefaultTV = findView(R.id.msg_default_tv);

        this.mMsgDefaultIV.setImageResource(R.drawable.device_share_pic_empty_v2);
        this.mMsgDefaultTV.setText(R.string.share_device_null);
        // Found after the placeholder setup; setListener, onResume and onPause all call it.
        this.mSwipeRefreshLayout = findView(R.id.main_refresh_layout);

    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setListener() {
        this.mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDeviceList();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The query is sent before the spinner is shown; the spinner is stopped when the reply's
        // message is handled.
        getDeviceList();
        this.mSwipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.mSwipeRefreshLayout.setRefreshing(false);
    }



    @Override
    protected void initFragmentNeed() {
    }

    @Override
    protected void handleBundle(Bundle bundle) {
    }

    @Override
    public void onClick(View v) {
    }


    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1001:
                // Redraws first, then stops the spinner.
                refurbishAdapter();
                this.mSwipeRefreshLayout.setRefreshing(false);

                break;
            case -1001:
                // Failure only stops the spinner. No toast is shown and the rows already on screen
                // stay as they were.
                this.mSwipeRefreshLayout.setRefreshing(false);
                break;
        }
    }

    private void getDeviceList(){

        // Owned devices are read once, before the request. Returned beans are matched only against
        // this snapshot.
        final List<DeviceInfo> deviceList = IndependentHelper.getCommDeviceManager().geOWDevList();
        managerBeanList = new ArrayList<>();
        IndependentHelper.getCommMemberManger().queryShareDeviceListV2(new IMemberCallback<List<ShareInfoBeanV2>>() {
            @Override
            public void onSuccess(List<ShareInfoBeanV2> shareInfoBeanList) {
                // Replies that arrive after detaching are dropped without touching the list or
                // mHandler.
                if (!isAdded()) {
                    return;
                }
                // A null or empty reply leaves the list empty, yet 1001 is still posted so the
                // placeholder appears.
                if (null != shareInfoBeanList && shareInfoBeanList.size() > 0) {
                    managerBeanList.addAll(shareInfoBeanList);
                    // Compares every bean with every owned device, so the work grows as beans
                    // times devices.
                    for (int i = 0; i < managerBeanList.size(); i++) {
                        ShareInfoBeanV2 bean = managerBeanList.get(i);
                        for (int j = 0; j < deviceList.size(); j++) {
                            DeviceInfo info = deviceList.get(j);
                            // Match is by deviceId against iotId. With no match setDeviceInfo is
                            // not called, and if several devices match the last one wins. For
                            // example, iotId X against devices A and X attaches X's info.
                            if (info.getDeviceId().equals(bean.getIotId())) {
                                managerBeanList.get(i).setDeviceInfo(info);
                            }
                        }
                    }
                }
                mHandler.obtainMessage(1001).sendToTarget();
            }

            @Override
            public void onFailed(int code, String msg) {
                if (!isAdded()) {
                    return;
                }
                mHandler.obtainMessage(-1001).sendToTarget();
            }
        });

    }

    /**
     * 创建我分享的设备页面item
     */
    private void createDeviceItemView() {
        if (mShareDeviceManagerAdapter == null) {
            mShareDeviceManagerAdapter = new ShareDeviceManagerAdapterV2(activity(), managerBeanList);
            //1 布局管理器
            LinearLayoutManager manager = new LinearLayoutManager(getContext());
            mDeviceRecyclerView.setLayoutManager(manager);
            //2 设置适配器
            mDeviceRecyclerView.setAdapter(mShareDeviceManagerAdapter);
            mShareDeviceManagerAdapter.setOnItemClickListener(new ComRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
                    if (managerBeanList != null && managerBeanList.isEmpty()) {
                        return;
                    }
                    // The device is looked up again by iotId rather than taken from the info
                    // attached in onSuccess. If getDev returns null, the tap does nothing.
                    DeviceInfo deviceInfo = IndependentHelper.getCommDeviceManager().getDev(managerBeanList.get(position).getIotId());
                    if (deviceInfo != null) {
                        Intent intent = ShareDeviceManagerActivity.createIntent(activity(), deviceInfo);
                        startActivity(intent);
                    }
                }
            });
        } else {
            // Hands the adapter the list created by the latest refresh.
            mShareDeviceManagerAdapter.refurbishData(managerBeanList);
        }
    }

    /**
     * 刷新适配器
     */
    private void refurbishAdapter() {
        createDeviceItemView();
        // Null means no refresh has run yet; an empty list means the reply had no shared devices.
        if (managerBeanList == null || managerBeanList.size() == 0) {
            this.mDefaultView.setVisibility(View.VISIBLE);
        }else {
            this.mDefaultView.setVisibility(View.GONE);
        }
    }

}
