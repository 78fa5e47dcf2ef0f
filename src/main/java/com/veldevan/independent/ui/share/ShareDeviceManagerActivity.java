/*
 * Shows the users one device is shared with and lets the user open the share screen to add
 * another. The device comes in the launching intent. Each onResume and each pull-to-refresh calls
 * getDeviceList, whose callback stores the result in mListDeviceInfo and posts message 1001 or
 * -1001 to mHandler. handleMessage then builds or refreshes the list adapter, shows or hides the
 * empty-state panel, and stops the refresh spinner. The add button in the title bar or in the
 * empty state starts CommShareDeviceActivityV2 for a result, and an OK result closes this screen.
 */
package com.veldevan.independent.ui.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.R;
import com.veldevan.independent.bean.share.ShareUserInfo;
import com.veldevan.common.iot.protocol.listener.IMemberCallback;
import com.veldevan.independent.ui.share.adapter.ShareDeviceManagerListAdapter;
import com.veldevan.independent.utils.IndependentHelper;

import java.util.List;

/**
 * The type Share device manager activity.
 * 设备共享列表
 */
public class ShareDeviceManagerActivity extends BaseImiActivity implements View.OnClickListener {
    /**
     * Request code for the share screen started in onClick; onActivityResult closes this screen
     * when that request returns RESULT_OK.
     */
    public static final int REQUEST_CODE_SHARE_ADD = 1000;
    private View mReturn;
    private TextView mTitleBar;
    private TextView addDeviceDefaultbtn;
    private RecyclerView mDeviceRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ShareDeviceManagerListAdapter mShareDeviceManagerListAdapter;
    /**
     * Latest list from the query callback; null until the first success, and read by both
     * createDeviceItemView and emptyPage.
     */
    private List<ShareUserInfo> mListDeviceInfo;
    /**
     * Empty-state panel; emptyPage shows it when the list is null or empty and hides it otherwise.
     */
    private View mDefaultView;
    private DeviceInfo mDeviceInfo;
    /**
     * Read from the intent, and false when the two-argument createIntent was used.
     */
    private boolean isManager;

    /**
     * Create intent intent.
     *
     * @param context the context
     * @return the intent
     */
    public static Intent createIntent(Context context, DeviceInfo deviceInfo) {
        // The extra key must match the one read in handleIntent; with no manager flag, isManager
        // falls back to false.
        Intent intent = new Intent(context, ShareDeviceManagerActivity.class);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        return intent;
    }
    /**
     * Create intent intent.
     *
     * @param context the context
     * @return the intent
     */
    public static Intent createIntent(Context context, DeviceInfo deviceInfo, boolean isManager) {
        Intent intent = new Intent(context, ShareDeviceManagerActivity.class);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        intent.putExtra("intent_key_manager_type", isManager);
        return intent;
    }


    @Override
    protected void initActivityNeed() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_share_device_list_manager;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected void handleIntent(Intent intent) {
        // A missing device finishes the activity, since getDeviceList reads its device id.
        mDeviceInfo = intent.getParcelableExtra("key_device_deviceinfo");
        isManager = intent.getBooleanExtra("intent_key_manager_type", false);
        if (mDeviceInfo == null) {
            finish();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Both outcomes stop the spinner, but only success touches the list, so a failed refresh
        // leaves the earlier rows on screen.
        switch (msg.what) {
            // Message 1001 is posted by the success callback of getDeviceList.
            case 1001:
                refurbishAdapter();
                mSwipeRefreshLayout.setRefreshing(false);
                break;
            // A failed query of getDeviceList posts -1001.
            case -1001:
                ToastUtil.showMessage(activity(), R.string.request_fail);
                mSwipeRefreshLayout.setRefreshing(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void initView() {
        mReturn = findView(R.id.title_bar_return);
        mTitleBar = (TextView) findView(R.id.title_bar_title);
        mTitleBar.setText("".concat(getResources().getString(R.string.share_device_share_manager)));
        ((ImageView) findView(R.id.title_bar_more)).setVisibility(View.VISIBLE);
        ((ImageView) findView(R.id.title_bar_more)).setImageResource(R.drawable.slector_icon_add_black);
        ((ImageView) findView(R.id.title_bar_more)).setOnClickListener(this);
        mDefaultView = findView(R.id.share_device_default);
        addDeviceDefaultbtn = (TextView) findView(R.id.add_device_btn_default);


        // The empty-state icon, text and button label are set once here; later only the panel's
        // visibility changes.
        ImageView deviceIconDefault = (ImageView) findView(R.id.device_default_iv);
        TextView deviceTextDefault = (TextView) findView(R.id.device_default_tv);
        deviceIconDefault.setImageResource(R.drawable.device_share_pic_empty);
        deviceTextDefault.setText(R.string.share_device_share_no_device);
        addDeviceDefaultbtn.setText(R.string.share_device_share_add);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.main_refresh_layout);
        mDeviceRecyclerView = (RecyclerView) findView(R.id.recycler_view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result leaves this list open; onResume queries again when it comes back to
        // the front.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_SHARE_ADD) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_return) {
            finish();
        } else if (v.getId() == R.id.add_device_btn_default ||
                v.getId() == R.id.title_bar_more) {
            if (isManager) {
                startActivityForResult(CommShareDeviceActivityV2.createIntent(activity(), mDeviceInfo), REQUEST_CODE_SHARE_ADD);
            } else {
                startActivityForResult(CommShareDeviceActivityV2.createIntent(activity(), mDeviceInfo), REQUEST_CODE_SHARE_ADD);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clear the spinner so it doesn't keep running while another screen is in front; onResume
        // turns it on again.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Query again on every resume, so coming back from the share screen or from elsewhere
        // reloads the list.
        getDeviceList();
        mSwipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void setListener() {
        mReturn.setOnClickListener(this);
        addDeviceDefaultbtn.setOnClickListener(this);
        // Pull-to-refresh only starts the query; the spinner stops in handleMessage when 1001 or
        // -1001 arrives.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDeviceList();
            }
        });

    }



    @Override
    public void initData() {

    }

    private void emptyPage() {
        // Example: a list of 2 hides the panel, while null or 0 entries shows it.
        if (mListDeviceInfo != null && mListDeviceInfo.size() != 0) {
            mDefaultView.setVisibility(View.GONE);

        } else {
            mDefaultView.setVisibility(View.VISIBLE);
        }
    }

    private void getDeviceList() {

        // The callbacks only store the result and post a message; all view work happens later in
        // handleMessage through mHandler.
        IndependentHelper.getCommMemberManger().queryDeviceShareUserList(mDeviceInfo.getDeviceId(), new IMemberCallback<List<ShareUserInfo>>() {
            @Override
            public void onFailed(int code, String msg) {
                mHandler.obtainMessage(-1001).sendToTarget();
            }

            @Override
            public void onSuccess(List<ShareUserInfo> result) {
                mListDeviceInfo = result;
                mHandler.obtainMessage(1001).sendToTarget();
            }
        });
    }

    //UI更新
    private void refurbishAdapter() {
        // Rows are refreshed first, then the empty panel is matched to mListDeviceInfo.
        createDeviceItemView();
        emptyPage();
    }

    private void createDeviceItemView() {
        // The first success builds the adapter and layout manager once; later results go through
        // refurbishData instead of replacing the adapter.
        if (mShareDeviceManagerListAdapter == null) {
            mShareDeviceManagerListAdapter = new ShareDeviceManagerListAdapter(activity(), mListDeviceInfo);
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity());
            mDeviceRecyclerView.setLayoutManager(layoutManager);
            mDeviceRecyclerView.setAdapter(mShareDeviceManagerListAdapter);
            // A count change inside the adapter rechecks the empty panel, which still reads
            // mListDeviceInfo rather than the count it is given.
            mShareDeviceManagerListAdapter.setDataCountListener(new ShareDeviceManagerListAdapter.IDataCountListener() {
                @Override
                public void onCountChange(int totalCount) {
                    emptyPage();
                }
            });
        } else {
            mShareDeviceManagerListAdapter.refurbishData(mListDeviceInfo);
        }
    }
}
