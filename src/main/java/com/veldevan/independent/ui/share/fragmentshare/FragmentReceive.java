/*
 * Shows the shared devices this account has received, with pull-to-refresh and an empty-state
 * placeholder. Every resume or swipe calls getDeviceList, whose callback keeps only entries whose
 * receiver flag is 1 in mListDeviceInfo. The callback then posts message 1001 on success or -1001
 * on failure to mHandler. handleMessage always stops the spinner. On success it calls
 * refurbishAdapter, which builds the adapter on first use and afterwards hands it the refilled
 * list, then shows or hides the placeholder by list size.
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
import com.veldevan.independent.ui.share.adapter.ShareDeviceReceiveAdapter;
import com.veldevan.independent.utils.IndependentHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * <p> 我接收的设备碎片 </p>
 */
public class FragmentReceive extends BaseImiFragment implements View.OnClickListener {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mDeviceRecyclerView;

    private View mDefaultView;                     //空数据默认视图
    private ImageView mMsgDefaultIV;
    private TextView mMsgDefaultTV;

    private ShareDeviceReceiveAdapter mShareDeviceReceiveAdapter;
    /**
     * Stays null until the first successful reply creates it; later replies clear and refill this
     * same instance.
     */
    private List<ShareInfoBean> mListDeviceInfo;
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

        // The placeholder's image and text are set once here; refurbishAdapter only toggles the
        // visibility of the enclosing view.
        this.mMsgDefaultIV.setImageResource(R.drawable.device_share_pic_empty);
        this.mMsgDefaultTV.setText(R.string.share_device_receive_null);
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
        // The spinner is shown before every reload on return to the page; onPause turns it off so
        // it is not left running while the page is hidden.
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
        // getDeviceList posts 1001 on success and -1001 on failure. Both stop the spinner; only
        // success redraws the list, and failure shows a toast instead.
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
        // The callback touches no views; it only fills the list and posts a message, so all view
        // updates run in handleMessage on mHandler's thread.
        IndependentHelper.getCommMemberManger().queryShareDeviceList(new IMemberCallback<List<ShareInfoBean>>() {
            @Override
            public void onSuccess(List<ShareInfoBean> shareInfoBeanList) {
                // Clearing in place keeps the same list instance that was passed to the adapter's
                // constructor.
                if (mListDeviceInfo!=null)
                    mListDeviceInfo.clear();
                else
                    mListDeviceInfo = new ArrayList<>();
                for (ShareInfoBean bean : shareInfoBeanList){
                    // Only entries flagged as received are kept. For example, three entries
                    // flagged 1, 0 and 1 leave two rows.
                    if (bean.getIsReceiver()==1){
                        mListDeviceInfo.add(bean);
                    }
                }
                mHandler.obtainMessage(1001).sendToTarget();

            }

            @Override
            public void onFailed(int code, String msg) {
                mHandler.obtainMessage(-1001).sendToTarget();
            }
        });
    }

    /**
     * 创建我接收的设备页面item
     */
    private void createDeviceItemView() {
        // The first call creates the adapter, a vertical layout manager and a click listener that
        // does nothing. Every later call only passes the refilled list to refurbishData.
        if (mShareDeviceReceiveAdapter == null) {
            mShareDeviceReceiveAdapter = new ShareDeviceReceiveAdapter(activity(), mListDeviceInfo);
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
        // A null list means no successful reply has arrived yet; both null and empty show the
        // placeholder.
        if (mListDeviceInfo == null || mListDeviceInfo.size() == 0) {
            this.mDefaultView.setVisibility(View.VISIBLE);
        }else {
            this.mDefaultView.setVisibility(View.GONE);
        }
    }
}
