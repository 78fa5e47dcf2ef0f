/*
 * Lets the user pick a Wi-Fi gateway under which to bind a camera sub-device. initData loads the
 * gateway list, shows up to three gateways in a banner whose Next button follows each gateway's
 * online flag, fills a full list for the "more" page, and registers a ScanPluginSubDev with
 * ScanManager under TAG. With no gateways it also opens the empty-gateway tip page. Picking from
 * the banner or the list calls toNext, which enforces a per-gateway limit, stores the gateway id
 * in the plugin, and then opens either the bind page or, after a camera permission check, the host
 * scanner. onDestroy unregisters the plugin.
 */
package com.veldevan.imihome.activity.link;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.R;
import com.veldevan.imihome.activity.link.bindsuccess.ScanPluginSubDev;
import com.veldevan.imihome.activity.link.lowpower.EmptyGateWayTipActivity;
import com.veldevan.independent.banner.BannerView;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.permission.FanPermissionListener;
import com.veldevan.independent.permission.FanPermissionUtils;
import com.veldevan.independent.utils.IndependentHelper;
import com.fentaria.loglib.Ilog;

import java.util.ArrayList;
import java.util.List;

import zalritec.core.ScanManager;

/**
 * 网关选择
 */
public class GateWayChooseActivity extends BaseImiActivity implements View.OnClickListener {

    private View mReturn;
    private View mMore;
    private Button mBtnNext;
    private Button mBtnOther;
    private RecyclerView mChooseListView;
    private GateWayChooseAdapter mIRGateWayChooseAdapter;
    /**
     * Device from the launch intent. Its name finds the model for the tip page, and its address
     * and model decide in toNext whether scanning is skipped.
     */
    private DeviceInfo mDeviceInfo;
    private List<DeviceInfo> mDeviceInfos;
    /**
     * Gateway chosen most recently in toNext.
     */
    private DeviceInfo chooseGateWayDev;
    private BannerView mBannerView;
    private TextView mGotoShop;
    private TextView mSeeMore;
    private View mGateWayRoot;
    /**
     * Created in initData; toNext stores the chosen gateway id in it before binding or scanning.
     */
    private ScanPluginSubDev mScanPluginSubDev;
    /**
     * True while the banner page shows, false on the full-list page opened by toMore.
     */
    private boolean isFirstPage = true;

    public static Intent createIntent(Context context, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, GateWayChooseActivity.class);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        return intent;
    }

    @Override
    public void initData() {
        this.mDeviceInfos = IndependentHelper.getCommDeviceManager().getOWGateWayWifiList("wifi");
        List<DeviceInfo> bannerList = new ArrayList<>();
        // The banner holds at most three gateways. With five gateways it gets indices 0 to 2 in a
        // new list, while three or fewer share the mDeviceInfos object itself.
        if (mDeviceInfos != null && mDeviceInfos.size() > 3) {
            for (int i = 0; i < 3; i++) {
                bannerList.add(mDeviceInfos.get(i));
            }
        } else {
            bannerList = mDeviceInfos;
        }
        // finish() does not return, so the banner, list and plugin setup below still run on this
        // call.
        if (mDeviceInfos.isEmpty()) {
            ILModels iLModels = IMIServerConfigApi.getInstance().getIMIModels();
            ILModels.ModelInfosBean models = iLModels.getInfoForName(mDeviceInfo.getName());

            startActivity(EmptyGateWayTipActivity.createIntent(activity(), models));
            finish();
        }
        initBannerViewAdapter(bannerList);
        onRefreshListView(this.mDeviceInfos);
        mScanPluginSubDev = new ScanPluginSubDev(activity());
        ScanManager.getInstance().registerPlugin(TAG, mScanPluginSubDev);
    }

    private void initBannerViewAdapter(final List<DeviceInfo> deviceInfos) {
        GateWayChooseAdapterV2 adapter = new GateWayChooseAdapterV2(activity(), deviceInfos);
        mBannerView.getBannerViewPager();
        mBannerView.setAdapter(adapter);
        // Next follows the isOnline flag of the page shown; positions outside the list leave it
        // unchanged.
        mBannerView.getBannerViewPager().addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (deviceInfos != null) {
                    if (position >= 0 && position < deviceInfos.size()) {
                        mBtnNext.setEnabled(deviceInfos.get(position).isOnline);
                    }
                }
            }
        });
        if (deviceInfos != null && deviceInfos.size() > 0) {
            // Sets Next for the first page here, because the listener above only fires when the
            // page changes.
            mBtnNext.setEnabled(deviceInfos.get(0).isOnline);
        }
    }

    //刷新列表数据
    private void onRefreshListView(final List<DeviceInfo> bossDevices) {
        // The adapter and layout manager are built once, and later calls only pass new data
        // through refurbishData. The click lambda keeps the list given on the first call.
        if (mIRGateWayChooseAdapter == null) {
            this.mIRGateWayChooseAdapter = new GateWayChooseAdapter(activity(), bossDevices,
                    (v, pos) -> toNext(bossDevices, pos));
            mChooseListView.setAdapter(mIRGateWayChooseAdapter);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity());
            mChooseListView.setLayoutManager(linearLayoutManager);
        } else {
            mIRGateWayChooseAdapter.refurbishData(bossDevices);
        }
    }

    private void toNext(List<DeviceInfo> bossDevices, int i) {
        this.chooseGateWayDev = bossDevices.get(i);
        Ilog.d(TAG, " this.chooseGateWayDev.getDeviceId() " + this.chooseGateWayDev.getDeviceId());
        // Counts the sub-devices already bound under the chosen gateway id.
        int size = IndependentHelper.getCommDeviceManager()
                .getSubDevList(this.chooseGateWayDev.getDeviceId()).size();
        //网关下绑定摄像头的数量上限
        final int memberSize = 5;
        // Only an exact count of five stops here: four proceeds, while five shows the limit toast
        // and keeps the user on this page.
        if (size == memberSize) {
            ToastUtil.showLongToast(activity(), R.string.gateway_bind_camera_max);
            return;
        }
        // Set before branching, so the plugin holds the gateway id on both paths below.
        mScanPluginSubDev.setChooseGateWayDevID(this.chooseGateWayDev.getDeviceId());
        //已有地址和型号时直接进入绑定页，否则去扫码
        if (!TextUtils.isEmpty(mDeviceInfo.getAddress()) && !TextUtils.isEmpty(mDeviceInfo.getModel())) {
            // Binding uses the passed device's model, name, token and address without scanning.
            mScanPluginSubDev.startBindPage(mDeviceInfo.getModel(),
                    mDeviceInfo.getDeviceName(),
                    mDeviceInfo.getToken(),
                    mDeviceInfo.getAddress());
        } else {
            toScanPage();
        }

    }

    /**
     * Uses mDeviceInfos rather than the banner's current page, so index 0 needs at least one
     * gateway.
     */
    private void toOther() {
        //使用列表第一个设备配网
        DeviceInfo deviceInfo = this.mDeviceInfos.get(0);
        IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.FastLink, this, deviceInfo);
    }

    @Override
    protected void handleIntent(Intent intent) {
        // May be null if the caller omitted the extra.
        mDeviceInfo = intent.getParcelableExtra("key_device_deviceinfo");
    }

    @Override
    protected void initActivityNeed() {
    }

    @Override
    public void initView() {
        mBannerView = (BannerView) findView(R.id.gateway_bannerView);
        mReturn = findView(R.id.title_bar_return);
        mMore = findView(R.id.title_bar_more);
        mMore.setVisibility(View.GONE);
        mChooseListView = (RecyclerView) findView(R.id.ir_gateway_choose_list_view);
        TextView title = (TextView) findView(R.id.title_bar_title);
        mGateWayRoot = findView(R.id.no_gateway_root);
        mBtnNext = (Button) findView(R.id.next_gateway);
        mBtnOther = (Button) findView(R.id.other_gateway);
        mGotoShop = (TextView) findView(R.id.gateway_go_shop);
        mSeeMore = (TextView) findView(R.id.see_more_tips);
        // setFlags replaces the paint's whole flag set, which is why anti-aliasing is turned back
        // on for mSeeMore below.
        mGotoShop.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mSeeMore.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mSeeMore.getPaint().setAntiAlias(true);//抗锯齿
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the title-bar return: from the list page it goes back to the banner
        // page instead of closing.
        if (isFirstPage) {
            finish();
        } else {
            toFirstPage();

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_return: {
                if (isFirstPage) {
                    finish();
                } else {
                    toFirstPage();
                }
                break;
            }
            case R.id.next_gateway: {
                // The modulo maps the banner position back into the range the banner shows. For example,
                // position 7 with 3 gateways gives index 1. It throws if the list is empty.
                int i = mBannerView.getBannerViewPager().getCurrentItem() % Math.min(mDeviceInfos.size(), 3);
                Log.d(TAG, "onClick" + i);
                // The index also fits mDeviceInfos, because the banner list is its first three
                // entries in order.
                toNext(mDeviceInfos, i);
                break;
            }
            case R.id.other_gateway: {
                toOther();
                break;
            }
            case R.id.see_more_tips: {
                toMore();
                break;
            }
            default:
                break;
        }
    }

    /**
     * INVISIBLE hides views while keeping their layout space; the Other button stays visible on
     * both pages.
     */
    private void toFirstPage() {
        isFirstPage = true;
        mChooseListView.setVisibility(View.INVISIBLE);
        mBtnNext.setVisibility(View.VISIBLE);
        mBannerView.setVisibility(View.VISIBLE);
        mBtnOther.setVisibility(View.VISIBLE);
        mSeeMore.setVisibility(View.VISIBLE);
    }

    private void toMore() {
        isFirstPage = false;
        mChooseListView.setVisibility(View.VISIBLE);
        mBtnNext.setVisibility(View.INVISIBLE);
        mBannerView.setVisibility(View.INVISIBLE);
        mBtnOther.setVisibility(View.VISIBLE);
        mSeeMore.setVisibility(View.INVISIBLE);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the plugin registered under TAG in initData.
        ScanManager.getInstance().unRegisterPlugin(TAG);
    }

    @Override
    public void setListener() {
        // mMore and mGotoShop also get this listener, but their ids reach the default case in
        // onClick.
        mReturn.setOnClickListener(this);
        mMore.setOnClickListener(this);
        mBtnNext.setOnClickListener(this);
        mBtnOther.setOnClickListener(this);
        mGotoShop.setOnClickListener(this);
        mSeeMore.setOnClickListener(this);
    }

    private void toScanPage() {
        // Asks for the camera permission. A denial shows a toast, and both callbacks return early
        // when activity() is null.
        FanPermissionUtils.with(activity())
                .addPermissions(Manifest.permission.CAMERA)
                .setPermissionsCheckListener(new FanPermissionListener() {
                    @Override
                    public void permissionRequestFail(String[] permissions,
                                                      String[] grantedPermission,
                                                      String[] deniedPermission) {
                        if (activity() == null) {
                            return;
                        }
                        ToastUtil.showMessage(activity(), R.string.scan_camera_permission_denied);
                    }

                    @Override
                    public void permissionRequestSuccess() {
                        if (activity() == null) {
                            return;
                        }
                        // The bundle names the plugin by the same TAG used to register it in
                        // initData.
                        Bundle bundle = BundlePool.obtain();
                        bundle.putString("ScanPlugin_Name", TAG);
                        IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.Scan, activity(), bundle);
                    }
                }).createConfig()
                .buildConfig()
                .startCheckPermission();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_gateway_choose;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
