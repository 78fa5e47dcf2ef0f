/*
 * Shows which devices this account has shared and with whom, one row per owned device.
 * getDeviceList starts a fresh managerBeanList and sends one share-user query per owned device.
 * Each successful reply adds that device's row and posts 1001 to mHandler, and a failed reply
 * posts -1001. handleMessage stops the spinner and either redraws through refurbishAdapter or
 * shows a toast. Tapping a row opens ShareDeviceManagerActivity for that row's device.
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
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.R;
import com.veldevan.independent.bean.share.ShareManagerBean;
import com.veldevan.independent.bean.share.ShareUserInfo;
import com.veldevan.common.iot.protocol.listener.IMemberCallback;
import com.veldevan.independent.ui.share.ShareDeviceManagerActivity;
import com.veldevan.independent.ui.share.adapter.ShareDeviceManagerAdapter;
import com.veldevan.independent.utils.IndependentHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * <p> 我分享的设备碎片 </p>
 */
public class FragmentShare extends BaseImiFragment implements View.OnClickListener {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mDeviceRecyclerView;

    private View mDefaultView;                     //空数据默认视图
    private ImageView mMsgDefaultIV;
    private TextView mMsgDefaultTV;

    private ShareDeviceManagerAdapter mShareDeviceManagerAdapter;
    /**
     * Replaced with a new list at the start of each refresh; rows are added only as per-device
     * replies arrive.
     */
    private List<ShareManagerBean> managerBeanList;
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_share;
    }

    @Override
    protected void initView() {
        this.mSwipeRefreshLayout = findView(R.id.main_refresh_layout);
        this.mDeviceRecyclerView = findView(R.id.share_recycler_vew);

        this.mDefaultView = findView(R.id.no_message_default);
        this.mMsgDefaultIV = findView(R.id.msg_default_iv);
        this.mMsgDefaultTV = findView(R.id.msg_default_tv);

        this.mMsgDefaultIV.setImageResource(R.drawable.device_share_pic_empty);
        // The same layout is used as on the received page; only the empty-state text differs.
        this.mMsgDefaultTV.setText(R.string.share_device_null);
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
        // The spinner is turned on before the reload; it goes off through handleMessage, or
        // directly when there are no owned devices.
        this.mSwipeRefreshLayout.setRefreshing(true);
        getDeviceList();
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
        v.getId();
    }


    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // 1001 may arrive several times in one refresh, once per successful device, and each
        // arrival redraws the list.
        switch (msg.what) {
            case 1001:
                this.mSwipeRefreshLayout.setRefreshing(false);
                refurbishAdapter();
                break;
            case -1001:
                this.mSwipeRefreshLayout.setRefreshing(false);
                ToastUtil.showMessage(activity(), R.string.request_fail);
                break;
        }
    }

    private void getDeviceList(){
        // These are the devices whose sharing can be managed; an empty list ends the refresh
        // without any network request.
        List<DeviceInfo> deviceList = IndependentHelper.getCommDeviceManager().geOWDevList();
        managerBeanList = new ArrayList<>();
        // Pins this call's list so that a reply can tell whether a newer refresh has replaced
        // managerBeanList in the meantime.
        final List<ShareManagerBean> roundList = managerBeanList;
        // With no devices, no request is made. The spinner stops and the list is redrawn empty.
        if (deviceList.isEmpty()){
            this.mSwipeRefreshLayout.setRefreshing(false);
            refurbishAdapter();
            return;
        }
        // All device queries are in flight at once, so rows appear in reply order, not device
        // order. For example, three successful devices post 1001 three times and redraw with one,
        // two and then three rows.
        for (final DeviceInfo info : deviceList){
            // One bean per device pairs the DeviceInfo with the share-user list filled in later by
            // the reply.
            final ShareManagerBean bean = new ShareManagerBean();
            bean.setDeviceInfo(info);
            IndependentHelper.getCommMemberManger().queryDeviceShareUserList(info.getDeviceId(), new IMemberCallback<List<ShareUserInfo>>() {
                @Override
                public void onSuccess(List<ShareUserInfo> shareInfoBeanList) {
                    bean.setShareUserInfoList(shareInfoBeanList);
                    // The reply belongs to an earlier refresh and is dropped, so stale rows never
                    // reach the current list.
                    if (roundList != managerBeanList) {
                        return;
                    }
                    managerBeanList.add(bean);
                    mHandler.obtainMessage(1001).sendToTarget();
                }

                @Override
                public void onFailed(int code, String msg) {
                    // One failing device posts -1001, which stops the spinner and shows a toast.
                    // Rows from devices that succeed are still added.
                    mHandler.obtainMessage(-1001).sendToTarget();
                }
            });
        }
    }

    /**
     * 创建我分享的设备页面item
     */
    private void createDeviceItemView() {
        if (mShareDeviceManagerAdapter == null) {
            mShareDeviceManagerAdapter = new ShareDeviceManagerAdapter(activity(), managerBeanList);
            //1 布局管理器
            LinearLayoutManager manager = new LinearLayoutManager(getContext());
            mDeviceRecyclerView.setLayoutManager(manager);
            //2 设置适配器
            mDeviceRecyclerView.setAdapter(mShareDeviceManagerAdapter);
            mShareDeviceManagerAdapter.setOnItemClickListener(new ComRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
                    // Returns only when the list exists and is empty. Otherwise the tapped row's
                    // DeviceInfo is passed to ShareDeviceManagerActivity.
                    if (managerBeanList!=null&&managerBeanList.isEmpty()){
                        return;
                    }
                    Intent intent = ShareDeviceManagerActivity.createIntent(activity(),managerBeanList.get(position).getDeviceInfo());
                    startActivity(intent);
                }
            });
        } else {
            // The adapter is given the newest list instance, because each refresh creates a new
            // list instead of clearing the old one.
            mShareDeviceManagerAdapter.refurbishData(managerBeanList);
        }
    }

    /**
     * 刷新适配器
     */
    private void refurbishAdapter() {
        createDeviceItemView();
        // Shows the placeholder both after a refresh with no owned devices and while no row has
        // been added yet.
        if (managerBeanList == null || managerBeanList.size() == 0) {
            this.mDefaultView.setVisibility(View.VISIBLE);
        }else {
            this.mDefaultView.setVisibility(View.GONE);
        }
    }
}
