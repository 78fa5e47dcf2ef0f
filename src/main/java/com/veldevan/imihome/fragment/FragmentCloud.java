/*
 * Lists the user's own, non-shared devices with their cloud-storage state and lets a row open
 * either a purchase page or the device's page. A load starts on resume, on pull-to-refresh and
 * when a local device-list broadcast arrives. Each load fills mHomeCloudStateBeanList and posts
 * message 1001 to mHandler, or -1001 on failure, and handleMessage stops the refresh spinner and
 * redraws. The adapter is built once over that same list, so the list is cleared and refilled in
 * place, never replaced. While the list is empty, a default view with an optional shop button is
 * shown instead.
 */
package com.veldevan.imihome.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veldevan.base.BaseImiFragment;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.R;
import com.veldevan.imihome.adapter.cloud.CloudDeviceAdapter;
import com.veldevan.imihome.bean.cloud.HomeCloudStateBean;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.iot.api.req.IMIServerCloudApi;
import com.veldevan.independent.iot.api.req.bean.CloudStateInfos;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.third_base.country.CountryUtils;
import com.melvenex.cameralib.cloudbuy.CloudBuyBrowserActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 云存储服务页面.
 */
@Deprecated
public class FragmentCloud extends BaseImiFragment implements View.OnClickListener {

    private static final String TAG = "FragmentCloud";

    private RecyclerView mDeviceRecyclerView;
    private CloudDeviceAdapter mPlugAdapter;
    private View mDefaultView;
    private TextView mGotoShopBtn;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Registered in initData and unregistered in onDestroy. Only the device-list success action
     * triggers a reload; the config-update action is accepted but ignored.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "ACTION_app_config_update":
                    break;
                case "action_device_list_success":
                    //设备列表加载成功，刷新云存状态.
                    getDeviceCloudStateList();
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Shared with the adapter. createDeviceItemView passes this instance, so the fetch callback
     * changes it in place and the handler then refreshes the views.
     */
    private final List<HomeCloudStateBean> mHomeCloudStateBeanList = new ArrayList<>();
    /**
     * Passed as the id argument of every cloud-state request.
     */
    private final List<String> mIDList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cloud;
    }

    @Override
    protected void handleBundle(Bundle bundle) {
    }

    @Override
    protected void initView() {

        mDeviceRecyclerView = (RecyclerView) findView(R.id.cloud_device_list);
        mDefaultView = findView(R.id.device_default);
        mGotoShopBtn = (TextView) findView(R.id.add_device_btn_default);
        mGotoShopBtn.setBackgroundResource(R.drawable.imi_cloud_goto_tm_btn_select);
        mGotoShopBtn.setText(R.string.goto_imi_shop);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.main_refresh_layout);
        // Scales the spinner in and sets where it comes to rest, 300 pixels from the top.
        mSwipeRefreshLayout.setProgressViewEndTarget(true, 300);
        // The shop button appears only when CountryUtils reports China; elsewhere the empty view
        // has no button.
        mGotoShopBtn.setVisibility(CountryUtils.isChina() ? View.VISIBLE : View.GONE);
        // The empty view's image is always hidden, leaving only its text and button.
        findView(R.id.device_default_iv).setVisibility(View.GONE);
    }

    @Override
    protected void initFragmentNeed() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the empty view for whatever the list holds now, starts a reload and turns the
        // spinner on. handleMessage turns it off when a result message arrives.
        showDefaultView();
        getDeviceCloudStateList();
        mSwipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the spinner on pause so it is not left running while the fragment is hidden.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    protected void initData() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_app_config_update");
        intentFilter.addAction("action_device_list_success");
        // Uses the local broadcast manager, so only broadcasts sent within this app reach the
        // receiver.
        LocalBroadcastManager.getInstance(activity()).registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData; the receiver stays registered across pause and
        // resume.
        LocalBroadcastManager.getInstance(activity()).unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    protected void setListener() {
        mGotoShopBtn.setOnClickListener(this);
        // Pull-to-refresh reloads the list; the spinner it starts is stopped by handleMessage.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            getDeviceCloudStateList();
        });
    }

    /**
     * The first call builds the adapter and layout manager over mHomeCloudStateBeanList. Later
     * calls hand the same list back through refurbishData to redraw it.
     */
    private void createDeviceItemView() {
        if (mPlugAdapter == null) {
            mPlugAdapter = new CloudDeviceAdapter(activity(), mHomeCloudStateBeanList);
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity(),
                    LinearLayoutManager.VERTICAL, false);
            mDeviceRecyclerView.setLayoutManager(layoutManager);
            mDeviceRecyclerView.setAdapter(mPlugAdapter);
            mPlugAdapter.setOnItemClickListener(new ComRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView recyclerView, View view, int position) {
                    // Negative positions are ignored so the get() below cannot throw.
                    if (position < 0) {
                        return;
                    }
                    Log.d(TAG,"onItemClick position : "+position+
                            "  mHomeCloudStateBeanList size "+mHomeCloudStateBeanList.size());
                    // Rows map one to one onto mHomeCloudStateBeanList, so the position indexes it
                    // directly.
                    gotoDeviceCloudBuy(mHomeCloudStateBeanList.get(position));

                }
            });
        } else {
            mPlugAdapter.refurbishData(mHomeCloudStateBeanList);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the shop button is routed here; other ids fall through.
        switch (v.getId()) {
            case R.id.add_device_btn_default:
                gotoImiTMShop();
                break;
            default:
                break;
        }

    }

    private void refurbishAdapter() {
        createDeviceItemView();
        showDefaultView();
    }

    private void showDefaultView() {
        // An empty list shows the empty view, and any entry hides it.
        if (mHomeCloudStateBeanList == null || mHomeCloudStateBeanList.size() == 0) {
            mDefaultView.setVisibility(View.VISIBLE);
        } else {
            mDefaultView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing without a login, and then no message is posted. With no devices in the device
     * manager, it clears the list and posts 1001 so the empty view appears without a server call.
     * Otherwise the server reply replaces the list's contents.
     */
    private void getDeviceCloudStateList() {
        if (!IndependentHelper.getImiHostApi().isLogin()) {
            return;
        }

        if (IndependentHelper.getCommDeviceManager().getDevList().isEmpty()) {
            mHomeCloudStateBeanList.clear();
            mHandler.obtainMessage(1001).sendToTarget();
            return;
        }
        IMIServerCloudApi.getInstance().getCloudStateInfos(mIDList, new ImiCallback<Map<String, CloudStateInfos>>() {
            @Override
            public void onFailed(int code, String message) {
                // On failure the list keeps its earlier contents, and -1001 only stops the
                // spinner.
                mHandler.obtainMessage(-1001).sendToTarget();
            }

            @Override
            public void onSuccess(Map<String, CloudStateInfos> infosMap) {
                // Rebuilds the list from the reply's keys, keeping only devices the device manager
                // knows and that are not shared. For example, a reply for A (own), B (shared) and
                // C (unknown locally) leaves only A, so the size is 1.
                mHomeCloudStateBeanList.clear();
                for (String deviceId : infosMap.keySet()) {
                    DeviceInfo deviceInfo = IndependentHelper.getCommDeviceManager().getDev(deviceId);
                    if (deviceInfo != null && !deviceInfo.getShare()) {
                        HomeCloudStateBean item = new HomeCloudStateBean();
                        item.setDeviceInfo(deviceInfo);
                        item.setCloudStateInfoResult(infosMap.get(deviceId));
                        mHomeCloudStateBeanList.add(item);
                    }
                }

                Log.e(TAG, "onSuccess: mHomeCloudStateBeanList " + mHomeCloudStateBeanList.size());

                // Views are updated in handleMessage rather than here.
                mHandler.obtainMessage(1001).sendToTarget();
            }
        });
    }

    /**
     * Tries the Tmall app link, then the Taobao app link, then a web page. startActivity throws
     * when no app handles a scheme, which moves on to the next attempt; the last attempt is not
     * caught.
     */
    private void gotoImiTMShop() {
        try {
            // 启动天猫app并跳转到网店首页，失败时依次尝试淘宝app和网页
            Uri uri = Uri.parse("tmall://page.tm/shop?shopId=YOUR_SHOP_ID");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            Log.d(TAG, "opentmallerror=" + e.getMessage());
            try {
                Uri uri = Uri
                        .parse("taobao://shop.m.taobao.com/shop/shop_index.htm?shop_id=YOUR_SHOP_ID");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception e1) {
                Log.d(TAG, "opentabaoerror=" + e1.getMessage());
                Uri uri = Uri.parse("https://shop.example");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // 1001 means the list is ready, possibly empty, and redraws it along with the empty view.
        // -1001 means the request failed and only stops the spinner.
        super.handleMessage(msg);
        switch (msg.what) {
            case 1001:
                mSwipeRefreshLayout.setRefreshing(false);
                refurbishAdapter();
                break;
            case -1001:
                mSwipeRefreshLayout.setRefreshing(false);
                break;
            default:
                break;
        }
    }

    private void gotoDeviceCloudBuy(HomeCloudStateBean homeCloudStateBean) {
        // A row without state info only shows a toast.
        if (homeCloudStateBean.getCloudStateInfoResult() == null) {
            ToastUtil.showLongToast(activity(), R.string.get_dataing_text);
            return;
        }
        // States 0 and 2 open the cloud purchase page; any other state opens the device's own
        // page.
        if (homeCloudStateBean.getCloudStateInfoResult().getState() == 0
                || homeCloudStateBean.getCloudStateInfoResult().getState() == 2) {
            openCloudVip(homeCloudStateBean.getDeviceInfo());
        } else {
            DeviceInfo deviceInfo = homeCloudStateBean.getDeviceInfo();
            if (deviceInfo == null) {
                return;
            }
            // Devices flagged isUseRn open the ALARM page with key_start_core_rn set to true; the
            // others open the CLOUD page.
            if (deviceInfo.isUseRn()) {
                Bundle mBundle = new Bundle();
                mBundle.putBoolean("key_start_core_rn", true);
                IndependentHelper.getImiHostApi().startDevicePage(activity(), deviceInfo.getDeviceId(), ICommApi.PlugPage.ALARM, mBundle);
            }else {
                IndependentHelper.getImiHostApi()
                        .startDevicePage(activity(), deviceInfo.getDeviceId(), ICommApi.PlugPage.CLOUD);
            }

        }
    }

    private void openCloudVip(DeviceInfo deviceInfo) {
        // Builds the purchase-page intent from the device and starts it from this fragment.
        Intent intent = CloudBuyBrowserActivity.createIntent(activity(), deviceInfo);
        startActivity(intent);

    }
}
