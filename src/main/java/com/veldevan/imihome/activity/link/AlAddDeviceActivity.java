/*
 * Runs the screen for adding a device. It shows a grid of device models grouped under category
 * titles, a search list that takes the grid's place while text is typed, and a row of nearby
 * devices found while the screen is resumed. Model data is read first from the cached server
 * config and then reloaded from the server. Each load ends by posting message 1001, and
 * handleMessage then rebuilds the grid and search views. Discovery starts in onResume and stops in
 * onPause, and each success posts MSG_SCAN_DEV_SUCCESS_VIEW so devices are regrouped by model. A
 * chosen model, a scanned code or a 1002 result leads on to linking or binding.
 */
package com.veldevan.imihome.activity.link;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.component.router.Router;
import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.comm.util.GpsUtils;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.activity.ActivityManager;
import com.veldevan.imihome.R;
import com.veldevan.imihome.activity.link.bindsuccess.BindAndUseActivity;
import com.veldevan.imihome.adapter.ShowDeviceGVAdapter;
import com.veldevan.imihome.adapter.ShowDeviceSearchAdapter;
import com.veldevan.imihome.adapter.scan.ScanDeviceAdapter;
import com.veldevan.imihome.bean.DeviceModelBean;
import com.veldevan.imihome.fragment.link.AddDeviceNearbyFragmentV2;
import com.veldevan.imihome.pub.bind.BindDeviceCompat;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.scan.AddDeviceScanPlugin;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.independent.wifimanager.BaseWifiManager;
import com.veldevan.independent.wifimanager.WifiHelper;
import com.veldevan.independent.wifimanager.WifiManager;
import com.veldevan.iot.ILIotKit;
import com.clj.fastble.BleManager;
import com.github.promeg.pinyinhelper.Pinyin;
import com.fentaria.loglib.Ilog;
import com.fentaria.view.ImiDialog;
import com.fentaria.view.recyclerview.CustomGLayoutManager;
import com.fentaria.view.recyclerview.GridItemDecoration;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import zalritec.core.IScanPlugin;
import zalritec.core.ScanManager;

/**
 * Serves as its own click listener for the title bar buttons and the count badge, and as the item
 * click listener of the model grid.
 */
public class AlAddDeviceActivity extends BaseImiActivity implements View.OnClickListener, ComRecyclerAdapter.OnItemClickListener {


    private static final String TAG = AlAddDeviceActivity.class.getSimpleName();
    private List<DeviceModelBean> mDeviceSearcheList;
    private List<DeviceModelBean> mDeviceTypeList;

    private ImageView mScanView;
    private View mRootAllScanDevice;

    public static final int MSG_SCAN_DEV_SUCCESS_VIEW = 0;
    public static final int MSG_SCAN_DEV_FAIL_VIEW = 1;
    private BaseWifiManager mWifiManager;
    /**
     * Registered for the action "key_finish_ACTION" in initData and unregistered in onDestroy. Any
     * broadcast with that action closes this screen, whatever the broadcast carries.
     */
    BroadcastReceiver finishReceiver = new BroadcastReceiver() {//监听finish事件
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: "+intent.getAction());
            finish();
        }
    };
    private RecyclerView mDeviceListGridView;
    private RecyclerView mDeviceRecyclerView;
    private ShowDeviceGVAdapter mDeviceAdapter;
    private EditText mTitleBarSearchView;
    private RecyclerView mSearchView;
    private ShowDeviceSearchAdapter mSearchAdapter;
    /**
     * True only while the nearby-devices fragment is shown. The back button and onBackPressed read
     * it to choose between closing that fragment and finishing the activity.
     */
    private boolean isShowDeviceNear;
    private View mScanViewNnmRoot;
    private TextView mScanNumberText;
    /**
     * Snapshot of the server models taken at the end of initData. scanDeviceItemView resolves
     * discovered models against it, and the server reload in addCameraGridViewData does not
     * reassign it.
     */
    private ILModels mImiModels;

    private final AddDeviceScanPlugin mAddDeviceScanPlugin = new AddDeviceScanPlugin(new IScanPlugin() {
        @Override
        public boolean executePlugin(Context activity, String codeContent) {
            Log.d(TAG, "IScanPlugin executePlugin  s : " + codeContent);
            return false;
        }

        @Override
        public void dealCode(Context activity, String codeContent) {
            Uri uri = Uri.parse(codeContent);
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.mModel = uri.getQueryParameter("pk");
            deviceInfo.name = uri.getQueryParameter("dn");
            deviceInfo.mDeviceName =  uri.getQueryParameter("dn");
            deviceInfo.token = uri.getQueryParameter("token");
            Log.d(TAG, "IScanPlugin dealCode" + "  mModel : " + deviceInfo.getModel()
                    + "-  name --  " + deviceInfo.name + "--- token --" + deviceInfo.token);
            startActivity(BindAndUseActivity.createIntent(activity(), deviceInfo));
            finish();
        }
    },"AddDeviceScanPlugin");

    private ScanDeviceAdapter mScanDevAdapter;
    /**
     * One entry per device model, each holding every discovered device of that model. The same
     * list object is handed to ScanDeviceAdapter, so it is cleared and refilled in place under a
     * lock on itself.
     */
    private final ArrayList<ScanDeviceAdapter.ScanModelDeviceBean> mScanModelDeviceBeanList = new ArrayList<>();

    public static Intent createIntent(Context context) {
        return new Intent(context, AlAddDeviceActivity.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_device_al;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected void initActivityNeed() {
        // Puts this activity on the stack named "activity_stack_bind" in ActivityManager.
        ActivityManager.getInstance().addStack("activity_stack_bind", this);
    }

    @Override
    public void initView() {

        // The title bar's "more" icon is reused as a question-mark button that opens the FAQ. The
        // nearby-count badge stays hidden until scanDeviceItemView finds more than three models.
        mDeviceRecyclerView = (RecyclerView) findViewById(R.id.scan_recycler_view);

        mTitleBarSearchView = (EditText) findView(R.id.et_title_bar_title);
        mScanView = (ImageView) findView(R.id.title_bar_more);
        mScanView.setVisibility(View.VISIBLE);
        mScanView.setImageResource(R.drawable.imi_question_mark_btn_sleecter);
        mDeviceListGridView = (RecyclerView) findView(R.id.camera_gridView);
        mSearchView = (RecyclerView) findView(R.id.device_search_list);
        mTitleBarSearchView.setText("");
        startLoadRotateAnimation(findView(R.id.loading_scan_anim));

        mRootAllScanDevice = findView(R.id.ll_add_device);
        mScanViewNnmRoot = findView(R.id.ll_root_scan_num);
        mScanViewNnmRoot.setVisibility(View.GONE);
        mScanNumberText = (TextView) findViewById(R.id.tv_scan_number);
    }


    @Override
    public void initData() {

        // Registers the receiver and the scan plugin before any data is loaded. onDestroy undoes
        // both registrations.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("key_finish_ACTION");
        registerReceiver(finishReceiver, intentFilter);
        ScanManager.getInstance().registerPlugin("AddDeviceScanPlugin",mAddDeviceScanPlugin);
        addCameraGridViewData();
        // Builds the grid adapter at once, so the cached models appear before the posted 1001
        // message runs. When that message arrives, the adapter already exists and is only
        // refreshed.
        onRefreshCameraGridView();
        mImiModels = IMIServerConfigApi.getInstance().getIMIModels();
    }

    @Override
    public void setListener() {
        mScanView.setOnClickListener(this);
        findView(R.id.title_bar_return).setOnClickListener(this);
        mScanViewNnmRoot.setOnClickListener(this);
        // On each change the search adapter filters on the new text, if it has been built yet.
        // Non-empty text shows the search list and hides the grid. Empty text, for example after
        // onStop clears the field, brings the grid back.
        mTitleBarSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mSearchAdapter != null) {
                    mSearchAdapter.getFilter().filter(s.toString());
                }

                if (s.toString().length() > 0) {
                    mSearchView.setVisibility(View.VISIBLE);
                    mDeviceListGridView.setVisibility(View.GONE);
                } else {
                    mSearchView.setVisibility(View.GONE);
                    mDeviceListGridView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    private void addCameraGridViewData() {
        // Both lists are created only once. Later reloads clear and refill the same list objects.
        if (mDeviceTypeList == null) {
            mDeviceTypeList = new ArrayList<>();
        }
        if (mDeviceSearcheList == null) {
            mDeviceSearcheList = new ArrayList<>();
        }

        ILModels imiModels = IMIServerConfigApi.getInstance().getIMIModels();
        // First pass uses the cached config synchronously. The server reply below clears both
        // lists and rebuilds them, and a failure leaves the cached entries in place.
        doHandleDeviceList(imiModels);


        IMIServerConfigApi.getInstance().getAppModels(new ImiCallback<ILModels>() {
            @Override
            public void onSuccess(ILModels iLModels) {
                Log.d(TAG, "addCameraGridViewData ILModels: " + iLModels);
                mDeviceTypeList.clear();
                mDeviceSearcheList.clear();
                doHandleDeviceList(iLModels);
            }

            @Override
            public void onFailed(int code, String msg) {

            }
        });

    }

    private void doHandleDeviceList(ILModels iLModels) {
        // Adds one title entry per group to the grid list only. Each model bean goes into both
        // lists, so the grid and the search list share the same bean objects. Null model types
        // return early, and then no 1001 message is posted.
        List<ILModels.ModelTypesBean> modelTypes = iLModels.getModelTypes();
        if (modelTypes == null) {
            return;
        }
        for (ILModels.ModelTypesBean groupingCategories : modelTypes) {
            setTagTitleItem(groupingCategories);
            // Model infos are keyed by the group id as a string. A group with no entry adds no
            // models, and the later groups are still read.
            List<ILModels.ModelInfosBean> modelInfosBeanList = iLModels.getModelInfos().get(String.valueOf(groupingCategories.getGroupingId()));
            if (modelInfosBeanList == null) {
                continue;
            }
            for (ILModels.ModelInfosBean modelInfosBean : modelInfosBeanList) {
                DeviceModelBean tempModelBean = new DeviceModelBean(modelInfosBean, null);
                mDeviceTypeList.add(tempModelBean);
                //增加到搜索到数据
                mDeviceSearcheList.add(tempModelBean);
            }
        }
        // Message 1001 is handled in handleMessage, which refreshes the grid and rebuilds the
        // search list from the lists filled above.
        mHandler.obtainMessage(1001).sendToTarget();
    }

    /**
     * 获取搜索结果设备列表
     */
    private ArrayList<DeviceModelBean> fillData(List<DeviceModelBean> date) {
        // Builds a new list holding every non-title entry and tags each bean in place. The fuzzy
        // key is the uppercased first letter of the name's pinyin when it is A to Z, else "#". The
        // source key is the name itself. A name starting with "3" gets "#", and an empty name
        // gives empty pinyin, which also yields "#".
        ArrayList<DeviceModelBean> mSortList = new ArrayList<>();

        for (DeviceModelBean sortModel : date) {
            if (sortModel.getTag() == DeviceModelBean.ITEM_TYPE_TITLE) {
                continue;
            }
            //名称
            String modelName = sortModel.getModelInfosBean().getModelName();

            //汉子转化为拼音
            String pinyin = Pinyin.toPinyin(modelName, ",");
            String sortString = "#";
            if (!pinyin.isEmpty()) {
                //截取首字母
                sortString = pinyin.substring(0, 1).toUpperCase();
                // 首字母是英文字母时使用该字母
                if (sortString.matches("[A-Z]")) {
                    sortString = sortString.toUpperCase();
                } else {
                    // 否则归入 #
                    sortString = "#";
                }
            }
            sortModel.setFuzzyKey(sortString);
            sortModel.setSourceKey(modelName);
            mSortList.add(sortModel);
        }
        return mSortList;
    }


    private void getScanDeviceList() {

        // The devices passed to onSuccess are not read here. The handler later fetches the current
        // list from IndependentHelper.getCommLink(). A failure is only logged, and the nearby row
        // keeps its last contents.
        ILIotKit.getBindCenter()
                .startDiscoveryDevice(new ILCallback<List<DeviceInfo>>() {
                    @Override
                    public void onFailed(ILException e) {
                        Ilog.e(TAG, "startScan  onFailed error " + e.toString());
                    }

                    @Override
                    public void onSuccess(List<DeviceInfo> deviceInfos) {
                        //处理页面表中结果
                        mHandler.obtainMessage(MSG_SCAN_DEV_SUCCESS_VIEW).sendToTarget();
                    }
                });
    }



    private void setTagTitleItem(ILModels.ModelTypesBean groupingCategories) {
        // Title beans carry the group and no model info. onItemClick ignores them, and the grid's
        // span lookup gives them the whole row.
        DeviceModelBean deviceModelBean = new DeviceModelBean(null, groupingCategories);
        deviceModelBean.setTag(DeviceModelBean.ITEM_TYPE_TITLE);
        mDeviceTypeList.add(deviceModelBean);
    }


    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // MSG_SCAN_DEV_FAIL_VIEW is accepted but changes nothing on screen.
        switch (msg.what) {
            case MSG_SCAN_DEV_SUCCESS_VIEW:
                scanDeviceItemView();
                break;
            case MSG_SCAN_DEV_FAIL_VIEW:
                break;
            case 1001:
                onRefreshCameraGridView();
                onRefreshListView();
                break;
        }
    }

    private void scanDeviceItemView() {
        // Groups discovered devices by model. Devices with an empty model, or with a model whose
        // server entry has an empty model field, are skipped. Kept devices are renamed to the
        // server's model name. Example: devices of models m1, m1, m2 and one unknown model give
        // two groups, m1 with two devices and m2 with one, and totalCount 3.
        List<DeviceInfo> devLinkList = IndependentHelper.getCommLink().getDevLinkList();
        Log.d(TAG, "scanDeviceItemView: devLinkList "+devLinkList.size());
        synchronized (mScanModelDeviceBeanList) {
            mScanModelDeviceBeanList.clear();
            //找到相同的设备加入到设备列表
            int totalCount = 0;
            for (DeviceInfo deviceInfo : devLinkList) {
                boolean isNewModel = true;
                String deviceInfoModel = deviceInfo.getModel();
                if (TextUtils.isEmpty(deviceInfoModel)) {
                    continue;
                }
                //在服务器列表有的产品，才展示出来
                ILModels.ModelInfosBean mModel = mImiModels.getModel(deviceInfoModel);
                if (TextUtils.isEmpty(mModel.getModel())) {
                    continue;
                }
                deviceInfo.setName(mModel.getModelName());
                deviceInfo.setNickName(mModel.getModelName());
                // A group is created only when no existing group has the model, so at most one
                // group matches here. totalCount is only logged.
                for (ScanDeviceAdapter.ScanModelDeviceBean scanModelDeviceBean : mScanModelDeviceBeanList) {
                    if (TextUtils.equals(scanModelDeviceBean.getModel(), deviceInfoModel)) {
                        totalCount++;
                        scanModelDeviceBean.getListDevice().add(deviceInfo);
                        isNewModel = false;
                    }
                }

                if (!isNewModel) {
                    continue;
                }

                totalCount++;
                List<DeviceInfo> listDevice = new ArrayList<>();
                listDevice.add(deviceInfo);
                ScanDeviceAdapter.ScanModelDeviceBean bean =
                        new ScanDeviceAdapter.ScanModelDeviceBean(listDevice, deviceInfo.getModel(), deviceInfo.getAddress(), deviceInfo.getDeviceName());
                mScanModelDeviceBeanList.add(bean);
            }
            Log.d(TAG, "scanDeviceItemView:totalCount" + totalCount);
            Log.d(TAG, "scanDeviceItemView:mScanModelDeviceBeanList" + mScanModelDeviceBeanList.size());

            // Shows the badge when there are more than three groups, with the number of groups
            // beyond the first three. Five groups show "2", and tapping the badge opens the full
            // nearby list.
            if (mScanModelDeviceBeanList.size() > 3) {
                mScanViewNnmRoot.setVisibility(View.VISIBLE);
                mScanNumberText.setText(MessageFormat.format("{0}", mScanModelDeviceBeanList.size() - 3));
            } else {
                mScanViewNnmRoot.setVisibility(View.GONE);
            }


            // The first call binds a three-column adapter to the shared group list. Later calls
            // only refresh it.
            if (mScanDevAdapter == null) {
                mScanDevAdapter = new ScanDeviceAdapter(activity(), mScanModelDeviceBeanList);
                CustomGLayoutManager cgLayoutManager = new CustomGLayoutManager(activity(), 3);
                mDeviceRecyclerView.setLayoutManager(cgLayoutManager);
                mDeviceRecyclerView.setAdapter(mScanDevAdapter);

                mScanDevAdapter.setOnItemClickListener((parent, itemView, position) -> {
                    ScanDeviceAdapter.ScanModelDeviceBean scanModelBean =
                            mScanModelDeviceBeanList.get(position);
                    Ilog.i(TAG, " scanModelDeviceBean " + scanModelBean.toString());
                    ILModels iiModels = IMIServerConfigApi.getInstance().getIMIModels();
                    ILModels.ModelInfosBean model = iiModels.getModel(scanModelBean.getModel());
                    List<DeviceInfo> listDevice = scanModelBean.getListDevice();
                    // Several devices of one model open the per-model list screen. A single device
                    // goes straight to BindDeviceCompat.
                    if (listDevice.size() > 1) {
                        //多个设备页面
                        startActivity(ScanDevNearbyCategoryListActivity.createIntent(activity(), (ArrayList<DeviceInfo>) listDevice));
                    } else {
                        DeviceInfo deviceInfo = listDevice.get(0);
                        BindDeviceCompat.doRouterBindDevice(activity(), model, deviceInfo);
                    }
                });
            } else {
                mScanDevAdapter.refurbishData(mScanModelDeviceBeanList);
            }
        }
    }


    private void onRefreshCameraGridView() {
        // Creates the adapter, layout and decoration only once. Adding the GridItemDecoration
        // again on every refresh would stack spacing.
        if (mDeviceAdapter == null) {
            mDeviceAdapter = new ShowDeviceGVAdapter(activity(), mDeviceTypeList);
            mDeviceAdapter.setOnItemClickListener(this);
            CustomGLayoutManager cgLayoutManager = new CustomGLayoutManager(activity(), 3);
            cgLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Position indexes mDeviceTypeList directly, the list the adapter was built
                    // with. Titles span all three columns and models one. A title followed by four
                    // models lays out as a title row, a row of three and a row of one, and the
                    // next title starts a fresh row.
                    if (mDeviceTypeList.get(position).getTag() == DeviceModelBean.ITEM_TYPE_TITLE) {
                        return 3;
                    }
                    return 1;
                }
            });
            mDeviceListGridView.setLayoutManager(cgLayoutManager);
            mDeviceListGridView.setAdapter(mDeviceAdapter);
            mDeviceListGridView.addItemDecoration(new GridItemDecoration(3));
        } else {
            mDeviceAdapter.refurbishData(mDeviceTypeList);
        }
    }


    private void onRefreshListView() {
        // Rebuilds the adapter on every call. mDeviceSearcheList is replaced by the tagged list
        // that fillData returns, and later reloads clear and refill that new list.
        mDeviceSearcheList = fillData(mDeviceSearcheList);
        mSearchAdapter = new ShowDeviceSearchAdapter(mDeviceSearcheList);
        CustomGLayoutManager cgLayoutManager = new CustomGLayoutManager(activity(), 3);
        mSearchView.setLayoutManager(cgLayoutManager);
        mSearchView.setAdapter(mSearchAdapter);

        mSearchAdapter.setItemClickListener((parent, itemView, position) -> {
            // Reads the adapter's current data list, so a position taps the filtered result rather
            // than the full list.
            DeviceModelBean deviceModelBean = mSearchAdapter.getDataList().get(position);
            mAddDeviceScanPlugin.startLinkDelegate(activity(), deviceModelBean.getModelInfosBean(), null, null);
        });
    }

    private void startLoadRotateAnimation(View view) {
        // Loads the anim_circle_rotate animation with a linear interpolator, so the loading
        // indicator turns at a steady speed.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_circle_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        anim.setInterpolator(lin);
        view.startAnimation(anim);  //开始动画
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The title bar back button follows the same rule as onBackPressed.
        if (viewId == R.id.title_bar_return) {
            if (isShowDeviceNear) {
                closeAddDeviceNear();
            } else {
                finish();
            }

        } else if (viewId == R.id.title_bar_more) {
            toFAQ();
        } else if (viewId == R.id.ll_root_scan_num) {
            showAddDeviceNear();

        }
    }

    private void closeAddDeviceNear() {
        // Restores the search title bar and pops the transaction that showAddDeviceNear added to
        // the back stack.
        mRootAllScanDevice.setVisibility(View.GONE);
        isShowDeviceNear = false;

        findView(R.id.title_bar_title).setVisibility(View.GONE);
        mTitleBarSearchView.setVisibility(View.VISIBLE);
        mScanView.setVisibility(View.VISIBLE);

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStack();
    }


    @Override
    public void onBackPressed() {
        // While the nearby fragment is shown, back closes only that fragment and leaves the
        // activity open.
        if (isShowDeviceNear) {
            closeAddDeviceNear();
        } else {
            super.onBackPressed();
        }
    }

    private void toFAQ() {
        // Passes the device model key, a name string and feedback type 2 to the FAQ page through
        // the router.
        Bundle bundle = BundlePool.obtain();
        bundle.putString("key_device_model", "SBBD");
        bundle.putString("key_device_name", activity().getResources().getString(R.string.imi_feedback_device_bind));
        bundle.putInt("INTENT_KEY_FEEDBACK_TYPE",2);
        Router.getInstance().toUrl(activity(), "link://feedback/pages/toCommFaq", bundle);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on request code 1002 when a "productKey" extra is present, and otherwise does
        // nothing. The fields are filled from extras the same way dealCode fills them from URI
        // parameters.
        if (requestCode == 1002 && data != null && data.getStringExtra("productKey") != null) {
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.mModel = data.getStringExtra("productKey");
            deviceInfo.name = data.getStringExtra("deviceName");
            deviceInfo.mDeviceName = data.getStringExtra("deviceName");
            deviceInfo.token = data.getStringExtra("token");
            Log.d(TAG, "onActivityResult: " + deviceInfo.getModel()
                    + "- ---  " + deviceInfo.name + "-----" + deviceInfo.token);
            startActivity(BindAndUseActivity.createIntent(activity(), deviceInfo));
            finish();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Starts discovery, then runs the location, Wi-Fi and Bluetooth checks in that order. Each
        // check can open its own dialog, so several dialogs can be shown at once.
        getScanDeviceList();

        checkLocationSetting();

        checkWIFISetting();

        // 检查权限
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
				&& (ContextCompat.checkSelfPermission(activity(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(activity(), Manifest.permission.BLUETOOTH_ADVERTISE) != PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(activity(), Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED)) {
			checkSDK31BleSetting();
		} else {
			checkBleSetting();
		}
    }

    private void checkBleSetting() {
        // Returns quietly when Bluetooth is on. Otherwise OK asks BleManager to enable it, and
        // cancel leaves the screen as it is.
        boolean blueEnable = BleManager.getInstance().isBlueEnable();
        if (blueEnable) {
            return;
        }
        ImiDialog showDialog = ImiDialog.show(activity());
        showDialog.setTitleText(R.string.imi_scan_ble_close_tips);
        showDialog.setPositiveButton(R.string.open_setting);
        showDialog.setCancelButtonColor(Color.rgb(73,110,224));

        showDialog.setOnClickDecisionListener(new ImiDialog.OnClickDecisionListener() {
            @Override
            public void onClickOk(View view) {
                BleManager.getInstance().enableBluetooth();
            }

            @Override
            public void onClickCancel(View view) {
            }
        });
    }

    private void checkLocationSetting() {
        // Unlike the other checks, cancelling this dialog finishes the activity, so the screen
        // stays only with location enabled or while the user is sent to the location settings.
        boolean gpsProviderEnabled = GpsUtils.checkGpsProviderEnabled(activity());
        Ilog.i(TAG, "checkLocationSetting: checkGpsProviderEnabled :  " + gpsProviderEnabled);
        if (gpsProviderEnabled) {
            return;
        }
        ImiDialog imiDialog = ImiDialog.show(activity());
        imiDialog.setTitleText(R.string.device_link_permission_wifi_location);
        imiDialog.setPositiveButton(R.string.open_setting);
        imiDialog.setCancelButtonColor(Color.rgb(73,110,224));
        imiDialog.setOnClickDecisionListener(new ImiDialog.OnClickDecisionListener() {
            @Override
            public void onClickOk(View view) {
                GpsUtils.openLocationSetting(AlAddDeviceActivity.this.activity());
            }

            @Override
            public void onClickCancel(View view) {
                finish();

            }
        });
    }

    private void checkSDK31BleSetting() {
		// Performs no check itself, because onResume already decided that a permission is missing.
		// OK leads to the app details page.
		ImiDialog showDialog = ImiDialog.show(activity());
		showDialog.setTitleText(R.string.imi_check_ble_connect_is_open);
		showDialog.setPositiveButton(R.string.open_setting);
		showDialog.setCancelButtonColor(Color.rgb(73,110,224));

		showDialog.setOnClickDecisionListener(new ImiDialog.OnClickDecisionListener() {
			@Override
			public void onClickOk(View view) {
				openSettingPage();
			}

			@Override
			public void onClickCancel(View view) {
			}
		});
	}

	public void openSettingPage() {
		// Opens the system details page for this app's package, where permissions can be granted.
		Intent mIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		mIntent.setData(Uri.fromParts("package", getPackageName(),null));
		this.startActivity(mIntent);
	}
    private void checkWIFISetting() {
        // The Wi-Fi manager is created once and reused on later resumes. OK opens the Wi-Fi
        // settings page, and cancel does nothing.
        if (mWifiManager == null) {
            mWifiManager = (BaseWifiManager) WifiManager.create(activity());
        }
        boolean opened = mWifiManager.isOpened();
        if (opened == true) {
            return;
        }
        ImiDialog showDialog = ImiDialog.show(activity());
        showDialog.setTitleText(R.string.imi_scan_wifi_close_tips);
        showDialog.setPositiveButton(R.string.open_setting);
        showDialog.setCancelButtonColor(Color.rgb(73,110,224));

        showDialog.setOnClickDecisionListener(new ImiDialog.OnClickDecisionListener() {
            @Override
            public void onClickOk(View view) {
                WifiHelper.startWIFISettingPage(AlAddDeviceActivity.this.activity());
            }

            @Override
            public void onClickCancel(View view) {
            }
        });
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    public void onItemClick(RecyclerView parent, View itemView, int position) {
        // Positions index mDeviceTypeList, and title rows are ignored. A model starts linking
        // through the scan plugin with the two null arguments.
        DeviceModelBean deviceModelBean = this.mDeviceTypeList.get(position);
        if (deviceModelBean.getTag() == DeviceModelBean.ITEM_TYPE_TITLE) {
            return;
        }
        mAddDeviceScanPlugin.startLinkDelegate(activity(),
                deviceModelBean.getModelInfosBean(), null, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with discovery started in onResume, so scanning runs only while the screen is in
        // front.
        IndependentHelper.getCommLink().stopDiscovery();
    }


    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A screen recreated from saved state closes at once instead of restoring its lists and
        // fragment.
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the text triggers the watcher, which brings the grid back in place of the
        // search list.
        mTitleBarSearchView.setText("");
    }

    private void showAddDeviceNear() {
        mRootAllScanDevice.setVisibility(View.VISIBLE);
        isShowDeviceNear = true;
        Fragment addDeviceFragment = new AddDeviceNearbyFragmentV2();
        // Passes a new ArrayList copy, so the later clear and refill in scanDeviceItemView do not
        // change the list the fragment got. The group objects themselves are still shared.
        addDeviceFragment.setArguments(AddDeviceNearbyFragmentV2.createBundle(new ArrayList<>(mScanModelDeviceBeanList)));
        getSupportFragmentManager()
                .beginTransaction()
                .addToBackStack(null)
                .replace(R.id.ll_add_device, addDeviceFragment).commit();

        TextView viewById = (TextView) findView(R.id.title_bar_title);
        viewById.setText(R.string.imi_search_device_title);
        mTitleBarSearchView.setVisibility(View.GONE);
        mScanView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the receiver and plugin registrations made in initData.
        unregisterReceiver(finishReceiver);
        ScanManager.getInstance().unRegisterPlugin("AddDeviceScanPlugin");
    }
}
