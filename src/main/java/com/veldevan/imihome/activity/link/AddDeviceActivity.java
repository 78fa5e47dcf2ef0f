/*
 * Screen for adding a device either by scanning a code or by picking one manually. While it is
 * alive it listens for a finish broadcast and registers a scan plugin, and both are removed in
 * onDestroy. A scanned code is parsed as a URI whose pk, dn and token query parameters fill a
 * DeviceInfo, which goes to BindAndUseActivity before this screen finishes. A result for request
 * code 1002 that carries a productKey extra takes the same path. The tab labels and the ViewPager
 * are kept in step both ways: tapping a label selects its page, and swiping updates the labels.
 */
package com.veldevan.imihome.activity.link;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.CommFragmentPageAdapter;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.R;
import com.veldevan.imihome.activity.link.bindsuccess.BindAndUseActivity;
import com.veldevan.imihome.fragment.link.AddDeviceManualFragment;
import com.veldevan.imihome.fragment.link.AddDeviceNearbyFragment;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.permission.FanPermissionListener;
import com.veldevan.independent.permission.FanPermissionUtils;
import com.veldevan.independent.scan.AddDeviceScanPlugin;
import com.veldevan.independent.utils.IndependentHelper;

import java.util.ArrayList;
import java.util.List;

import zalritec.core.IScanPlugin;
import zalritec.core.ScanManager;

@Deprecated
public class AddDeviceActivity extends BaseImiActivity implements View.OnClickListener {

    /**
     * These page indices are matched against pager positions in selectTab and onPageSelected.
     */
    public static final int TAB_NEARBY_POSITION = 0;
    public static final int TAB_MANUAL_POSITION = 1;


    private TextView mAdDeviceNearby;
    private TextView mAddDeviceManual;
    private ViewPager mViewPager;
    private TextView mTitleBar;
    private ImageView mScanView;
    private CommFragmentPageAdapter mPageAdapter;
    private AddDeviceManualFragment  mAddDeviceManualFragment;
    private AddDeviceNearbyFragment mAddDeviceNearbyFragment;

    /**
     * Any broadcast with action key_finish_ACTION closes this screen, which lets another screen
     * close it.
     */
    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    public static Intent createIntent(Context context){
        return new Intent(context, AddDeviceActivity.class);
    }

    @Override
    public void initData() {
        IntentFilter filter = new IntentFilter("key_finish_ACTION");
        // This receiver is registered once per instance and must be unregistered in onDestroy.
        registerReceiver(finishReceiver, filter);
        // The registration name must match the one passed to unRegisterPlugin in onDestroy, or the
        // plugin stays registered.
        ScanManager.getInstance().registerPlugin("AddDeviceScanPlugin"
                , new AddDeviceScanPlugin(new IScanPlugin() {
                    @Override
                    public boolean executePlugin(Context context, String result) {
                        return false;
                    }

                    @Override
                    public void dealCode(Context context, String result) {
                        // For a code whose query is pk=A1&dn=cam01&token=t9, this gives mModel A1,
                        // name cam01 and token t9; a missing parameter leaves that field null.
                        Uri uri =  Uri.parse(result);
                        DeviceInfo deviceInfo = new DeviceInfo();
                        deviceInfo.mModel = uri.getQueryParameter("pk");
                        deviceInfo.name = uri.getQueryParameter("dn");
                        deviceInfo.token = uri.getQueryParameter("token");
                        Log.d(TAG, " dealCode  mModel : " + deviceInfo.getModel()+ "-  name --  " + deviceInfo.name + "--- token --"+deviceInfo.token);
                        startActivity(BindAndUseActivity.createIntent(activity(),deviceInfo));
                        // Finishing after the bind screen starts means Back from there does not
                        // come back here.
                        finish();
                    }
                }, "AddDeviceScanPlugin"));
    }

    @Override
    public void initView() {
        mTitleBar = findView(R.id.title_bar_title);
        mTitleBar.setText(R.string.add_device_text);
        mAdDeviceNearby = findView(R.id.add_device_nearby);
        mAddDeviceManual = findView(R.id.add_device_manual);
        mViewPager = findView(R.id.add_device_viewpager);
        // The nearby label starts out selected to match page 0.
        mAdDeviceNearby.setSelected(true);
        initViewPager();
        mScanView = findView(R.id.title_bar_more);
        mScanView.setVisibility(View.VISIBLE);
        mScanView.setImageResource(R.drawable.imi_scan_btn_sleecter);
        findView(R.id.add_device_root).setVisibility(View.GONE);
    }

    private void initViewPager() {
        List<Fragment> fragments = new ArrayList<>();
        // Both fragments are created only once and reused if initViewPager runs again.
        if (mAddDeviceManualFragment == null) {
            mAddDeviceManualFragment = new AddDeviceManualFragment();
        }

        if(mAddDeviceNearbyFragment==null){
            mAddDeviceNearbyFragment = new AddDeviceNearbyFragment();
        }

        fragments.add(mAddDeviceManualFragment);
        // The adapter is created and set only once; later calls keep the existing one.
        if (mPageAdapter == null) {
            mPageAdapter = new CommFragmentPageAdapter(getSupportFragmentManager(), activity(), fragments);
            mViewPager.setAdapter(mPageAdapter);
        }

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 selects the nearby label and position 1 the manual label, the same
                // mapping selectTab uses.
                mAdDeviceNearby.setSelected(position == 0);
                mAddDeviceManual.setSelected(position == 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1002 with a non-null productKey extra is handled; a missing deviceName
        // or token becomes a null field.
        if (requestCode == 1002) {
            if (data != null && data.getStringExtra("productKey") != null) {
                DeviceInfo deviceInfo = new DeviceInfo();
                deviceInfo.mModel = data.getStringExtra("productKey");
                deviceInfo.name = data.getStringExtra("deviceName");
                deviceInfo.token = data.getStringExtra("token");
                Log.d(TAG, "onActivityResult: "+deviceInfo.getModel() +"- ---  "+deviceInfo.name +"-----"+deviceInfo.token );
                startActivity(BindAndUseActivity.createIntent(activity(), deviceInfo));
                finish();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_device;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_return) {
            finish();
        } else if (id == R.id.add_device_nearby) {
            selectTab(TAB_NEARBY_POSITION);
        } else if (id == R.id.add_device_manual) {
            selectTab(TAB_MANUAL_POSITION);
        } else if (id == R.id.title_bar_more) {
            toScanPage();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, so this relies on initData having run for this instance.
        unregisterReceiver(finishReceiver);
        ScanManager.getInstance().unRegisterPlugin("AddDeviceScanPlugin");
    }

    @Override
    public void setListener() {
        mScanView.setOnClickListener(this);
        mAdDeviceNearby.setOnClickListener(this);
        mAddDeviceManual.setOnClickListener(this);
        findView(R.id.title_bar_return).setOnClickListener(this);
    }

    private void selectTab(int position) {
        mAdDeviceNearby.setSelected(position == TAB_NEARBY_POSITION);
        mAddDeviceManual.setSelected(position == TAB_MANUAL_POSITION);
        // When the page actually changes, setCurrentItem also triggers onPageSelected, which sets
        // the same label selection again.
        mViewPager.setCurrentItem(position);
    }

    private void toScanPage() {
        // The scan page opens only after camera permission is granted; a denial shows a toast and
        // leaves the user here.
        FanPermissionUtils.with(activity()).addPermissions(Manifest.permission.CAMERA)
                .setPermissionsCheckListener(new FanPermissionListener() {
                    @Override
                    public void permissionRequestSuccess() {
                        IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.Scan,activity());
                    }

                    @Override
                    public void permissionRequestFail(String[] needRequestPermissionList, String[] deniedPermissions, String[] foreverDeniedPermissions) {
                        ToastUtil.showMessage(activity(), R.string.scan_camera_permission_denied);
                    }
                })
                .createConfig()
                .buildConfig()
                .startCheckPermission();
    }
}
