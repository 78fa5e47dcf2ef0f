/*
 * Shows the received shared devices through the V2 query, layout, adapter and placeholder image,
 * with pull-to-refresh. Each resume or swipe calls getDeviceList. Its callback returns at once if
 * the fragment is no longer attached; otherwise it keeps entries whose receiver flag is 1 in
 * mListDeviceInfo and posts 1001, or -1001 on failure, to mHandler. handleMessage redraws through
 * refurbishAdapter on success or shows a toast on failure, and stops the spinner in both cases.
 * refurbishAdapter creates the adapter once, then only refreshes its data and toggles the
 * placeholder.
 */
package com.veldevan.independent.ui.share.fragmentshare;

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
import com.veldevan.independent.R;
import com.veldevan.independent.bean.share.ShareInfoBean;
import com.veldevan.common.iot.protocol.listener.IMemberCallback;
import com.veldevan.independent.ui.share.adapter.ShareDeviceReceiveAdapterV2;
import com.veldevan.independent.utils.IndependentHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * <p> 我接收的设备碎片V2 </p>
 */
public class FragmentReceiveV2 extends BaseImiFragment implements View.OnClickListener {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mDeviceRecyclerView;

    private View mDefaultView;                     //空数据默认视图
    private ImageView mMsgDefaultIV;
    private TextView mMsgDefaultTV;

    private ShareDeviceReceiveAdapterV2 mShareDeviceReceiveAdapter;
    /**
     * Created by the first successful reply and refilled in place afterwards, so it is null until
     * then.
     */
    private List<ShareInfoBean> mListDeviceInfo;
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

        // The V2 placeholder picture is paired with the same empty-list text as the first received
        // page.
        this.mMsgDefaultIV.setImageResource(R.drawable.device_share_pic_empty_v2);
        this.mMsgDefaultTV.setText(R.string.share_device_receive_null);
        // Looked up last, but it must be found here because setListener, onResume and onPause all
        // call it.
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
        // The request is sent before the spinner is shown. Its result arrives as a handler
        // message, so the spinner is stopped later in handleMessage.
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
            // Success redraws the list before stopping the spinner; failure shows a toast before
            // stopping it.
            case 1001:
                refurbishAdapter();
                this.mSwipeRefreshLayout.setRefreshing(false);
                break;
            case -1001:
                ToastUtil.showMessage(activity(), R.string.request_fail);
                this.mSwipeRefreshLayout.setRefreshing(false);
                break;
        }
    }

    private void getDeviceList(){
        IndependentHelper.getCommMemberManger().queryReceiveShareDeviceListV2(new IMemberCallback<List<ShareInfoBean>>() {
            @Override
            public void onSuccess(List<ShareInfoBean> shareInfoBeanList) {
                // A reply that arrives after the fragment is detached is dropped, so neither the
                // list nor mHandler is touched.
                if (!isAdded()) {
                    return;
                }
                if (mListDeviceInfo != null) {
                    mListDeviceInfo.clear();
                } else {
                    mListDeviceInfo = new ArrayList<>();
                }
                // Filters out any entry whose receiver flag is not 1. For example, flags 1, 1, 0
                // leave two rows and flags 0, 0 leave an empty list and the placeholder.
                for (ShareInfoBean bean : shareInfoBeanList) {
                    if (bean.getIsReceiver() == 1) {
                        mListDeviceInfo.add(bean);
                    }
                }
                mHandler.obtainMessage(1001).sendToTarget();

            }

            @Override
            public void onFailed(int code, String msg) {
                // A failure reported after detaching is also ignored, so no toast appears for a
                // page that is gone.
                if (!isAdded()) {
                    return;
                }
                mHandler.obtainMessage(-1001).sendToTarget();
            }
        });
    }

    /**
     * 创建我接收的设备页面item
     */
    private void createDeviceItemView() {
        // On the first pass it wires the layout manager, the adapter and an empty click listener.
        // After that it only passes the refilled list to refurbishData.
        if (mShareDeviceReceiveAdapter == null) {
            mShareDeviceReceiveAdapter = new ShareDeviceReceiveAdapterV2(activity(), mListDeviceInfo);
            //1 布局管理器
            LinearLayoutManager manager = new LinearLayoutManager(getContext());
            mDeviceRecyclerView.setLayoutManager(manager);
            //2 设置适配器
            mDeviceRecyclerView.setAdapter(mShareDeviceReceiveAdapter);
            mShareDeviceReceiveAdapter.setOnItemClickListener(new ComRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
                }
            });
        } else {
            mShareDeviceReceiveAdapter.refurbishData(mListDeviceInfo);
        }
    }

    /**
     * 刷新适配器
     */
    private void refurbishAdapter() {
        createDeviceItemView();
        // Runs after every successful reply, so the placeholder tracks the latest filtered count.
        if (mListDeviceInfo == null || mListDeviceInfo.size() == 0) {
            this.mDefaultView.setVisibility(View.VISIBLE);
        }else {
            this.mDefaultView.setVisibility(View.GONE);
        }
    }
}
