/*
 * Upgrade screen that lists firmware updates for the user's own devices and offers an app update.
 * On each resume, doCheckAllDevice clears mUpdateInfoItem and requests firmware info for every
 * device that is neither shared nor a subset. It posts MSG_UPDATE_ADAPTER after each callback and
 * once straight away. handleMessage sends those messages to updateDeviceView, which redraws the
 * list and then runs doCheckAppUpgrade. The app row appears only when the server version code is
 * higher than the installed one.
 */
package com.veldevan.imihome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.model.UpdateInfo;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.R;
import com.veldevan.imihome.adapter.UpgradeDeviceAdapter;
import com.veldevan.imihome.pub.Constant;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.iot.api.req.bean.APPVersionInfoResult;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.link.utils.ApkUtil;
import com.veldevan.sdk.upgrade.OnDownloadListener;
import com.fentaria.view.PieProgressBar;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UpgradeActivity extends BaseImiActivity implements View.OnClickListener, OnDownloadListener {
    /**
     * Message that makes handleMessage redraw the list from mUpdateInfoItem.
     */
    public static final int MSG_UPDATE_ADAPTER = 101;
    private View mReturn;
    private View mTitleBar;
    private TextView mTitleText;
    private TextView mUpdateBtn;
    private TextView mUpdateAllBtn;

    private RecyclerView mRecyclerView;
    private UpgradeDeviceAdapter mUpgradeAdapter;
    /**
     * Copy-on-write list, so additions from firmware callbacks do not disturb an iteration already
     * in progress. The adapter is given this same list instance.
     */
    private List<UpdateInfo> mUpdateInfoItem = new CopyOnWriteArrayList<>();

    // app upgrade
    private TextView mAPPUpgradeName;
    private TextView mAPPUpgradeInfo;
    private TextView mAPPUpgradeNewVersion;
    private TextView mAPPUpgradeCurVersion;
    private ImageView mAPPUpgradeIcon;
    private View mAPPUpgradeRoot;
    /**
     * 没有升级时显示的界面
     */
    private View mMsgDefault;
    private ImageView mMsgDefaultIV;
    private TextView mMsgDefaultTV;
    /**
     * 进度条
     */
    private PieProgressBar mPbProgress;
    /**
     * 进度文字
     */
    private TextView mTxtProgress;
    /**
     * 设备升级标题
     */
    private View mDeviceTitleText;
    /**
     * 进度框
     */
    private View mPbProgressRoot;
    /**
     * 设备Root
     */
    private View mDeviceRoot;


    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_upgradle;
    }


    private void startDownloadApp() {
        mPbProgressRoot.setVisibility(View.VISIBLE);
        mUpdateBtn.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        mReturn = findView(R.id.title_bar_return);
        mTitleBar = findView(R.id.title_bar_more);
        mTitleBar.setVisibility(View.GONE);
        mTitleText = (TextView) findView(R.id.title_bar_title);
        mTitleText.setText(R.string.comm_setting_upgrade);

        // Device upgrade
        mDeviceRoot = findView(R.id.device_upgrade_root_ll);
        mRecyclerView = (RecyclerView) findView(R.id.device_upgrade_list);

        // no msg default
        mMsgDefault = findView(R.id.no_message_default);
        mMsgDefault.setVisibility(View.VISIBLE);
        mMsgDefaultIV = (ImageView) findView(R.id.msg_default_iv);
        mMsgDefaultTV = (TextView) findView(R.id.msg_default_tv);


        mMsgDefaultIV.setImageResource(R.drawable.pic_tick);
        mMsgDefaultTV.setText(R.string.upgrade_none);

        //more>>>
        mAPPUpgradeRoot = findViewById(R.id.app_upgrade_root_ll);
        mUpdateBtn = (TextView) findView(R.id.upgrade_btn);

        mAPPUpgradeName = (TextView) findViewById(R.id.msg_system_item_title);
        mAPPUpgradeName.setText(R.string.app_main_name);

        mAPPUpgradeIcon = (ImageView) findViewById(R.id.msg_system_item_icon);


        mAPPUpgradeCurVersion = (TextView) findViewById(R.id.msg_system_item_date);

        mAPPUpgradeNewVersion = (TextView) findViewById(R.id.msg_system_item_content);
        mAPPUpgradeInfo = (TextView) findViewById(R.id.upgrade_info);

        mPbProgressRoot = findViewById(R.id.rl_progress_root);
        mPbProgress = findViewById(R.id.pb_progress);
        mTxtProgress = findViewById(R.id.txt_progress);

        mPbProgress.setPercentView(mTxtProgress);
        mPbProgress.setBackgroundResource(R.drawable.link_progress_filled_not);
        // Starts the progress bar at 1.0.
        mPbProgress.setPercent(1.0F);

        // more<<<
        mDeviceTitleText = findView(R.id.upgrade_device_title);
        // Hidden until updateDeviceView gets at least one result.
        mDeviceTitleText.setVisibility(View.GONE);
        mUpdateAllBtn = (TextView) findViewById(R.id.upgrade_all_btn);
    }

    @Override
    public void setListener() {
        mReturn.setOnClickListener(this);
        mUpdateAllBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_return) {
            finish();
        } else if (id == R.id.upgrade_all_btn) {
            upgradeAllDevice();
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mUpgradeAdapter != null){
            // Lets the adapter stop its own work when the screen is destroyed.
            mUpgradeAdapter.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume rebuilds the list from scratch, so updates finished elsewhere drop out.
        doCheckAllDevice();
    }

    // 刷新设备升级列表
    private void updateDeviceView(List<UpdateInfo> result) {

        // An empty list shows the "no upgrade" view, but showAPPUpgradeInfoView may hide it again
        // if an app update exists.
        showDefaultNoneView(result.size() <= 0);

        if (result.size() > 0) {
            mDeviceTitleText.setVisibility(View.VISIBLE);
        } else {
            mDeviceTitleText.setVisibility(View.GONE);
        }

        if (mUpgradeAdapter == null) {
            // The adapter is created once. Later refreshes pass it the same list object.
            mUpgradeAdapter = new UpgradeDeviceAdapter(activity(), result);
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity());
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setAdapter(mUpgradeAdapter);
        } else {
            mUpgradeAdapter.refurbishData(result);
        }

        //检查应用升级
        doCheckAppUpgrade();
    }

    // 应用类：升级提示界面显示
    private void showAPPUpgradeInfoView(APPVersionInfoResult result) {
        if (result == null) {
            return;
        }

        // Integer version codes are compared. With 120 installed and 118 latest, the method
        // returns and shows nothing.
        int latestVersionCode = result.getAppVersionCode();
        int currentVersionCode = ApkUtil.getVersionCode(activity());
        if (currentVersionCode >= latestVersionCode) {
            return;
        }

        // Hides the default view even when no device needs an update.
        showDefaultNoneView(false);

        // 版本升级root
        mAPPUpgradeRoot.setVisibility(View.VISIBLE);

        String msgContent = result.getIssueLog();

        String currTitle = String.format(getResources().getString(R.string.upgrade_cur_version), ApkUtil.getVersionName(activity()));
        String latestTitle = String.format(getResources().getString(R.string.upgrade_new_version), result.getAppVersion());

        mAPPUpgradeInfo.setText(msgContent);
        mAPPUpgradeNewVersion.setText(latestTitle);
        mAPPUpgradeCurVersion.setText(currTitle);


        // Opens the app store page. If that throws, a toast reports that no store was found.
        mUpdateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ApkUtil.gotoScore(activity());
                } catch (Exception ex) {
                    ToastUtil.showMessage(activity(), R.string.not_found_appstore, Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * 显示默认提示界面
     *
     * @param isVisible 是否显示
     */
    private void showDefaultNoneView(boolean isVisible) {
        mMsgDefault.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * 升级
     */
    private void upgradeAllDevice() {
        // 升级
        mUpdateBtn.performClick();

        // 升级设备
        if (mUpgradeAdapter != null && mUpgradeAdapter.list.size() > 0) {

            for (int i = 0; i < mUpgradeAdapter.list.size(); i++) {

                // Only holders currently laid out are returned. Off-screen rows are bound to a
                // holder of their own, so that their button is tapped too.
                BaseRecyclerHolder holder = (BaseRecyclerHolder) mRecyclerView.findViewHolderForAdapterPosition(i);
                if (holder == null) {
                    holder = mUpgradeAdapter.createViewHolder(mRecyclerView, mUpgradeAdapter.getItemViewType(i));
                    mUpgradeAdapter.bindViewHolder(holder, i);
                }

                if (holder != null) {
                    TextView txt = (TextView) holder.getView(R.id.upgrade_btn);

                    // Only buttons still labelled update_now are clicked, so rows with any other
                    // label are left alone.
                    if (getResources().getString(R.string.update_now).equals(txt.getText().toString())) {
                        txt.performClick();
                    }
                }
            }
        }
    }

    private void doCheckAllDevice() {
        // Clearing first stops results from an earlier resume from piling up.
        mUpdateInfoItem.clear();
        List<DeviceInfo> deviceList = IndependentHelper.getCommDeviceManager().getDevList();
        for (DeviceInfo deviceInfo : deviceList) {
            // Shared and subset devices are never checked.
            if (!(deviceInfo.isShare || deviceInfo.isSubset())) {
                IndependentHelper.getCommDeviceManager().checkFirmwareUpgradeInfo(deviceInfo, new ILCallback<UpdateInfo>() {
                    @Override
                    public void onSuccess(UpdateInfo result) {
                        if (result.isNeedUpdate()) {
                            mUpdateInfoItem.add(result);
                        }
                        mHandler.obtainMessage(MSG_UPDATE_ADAPTER).sendToTarget();
                    }

                    @Override
                    public void onFailed(ILException ex) {
                        mHandler.obtainMessage(MSG_UPDATE_ADAPTER).sendToTarget();
                    }
                });
            }
        }
        // Draws the current, just-cleared state right away, even with no devices. With two
        // eligible devices, three messages are posted in total.
        mHandler.obtainMessage(MSG_UPDATE_ADAPTER).sendToTarget();
    }

    private void doCheckAppUpgrade() {
        // Google builds skip the app update check.
        if (Constant.isGoogle) {
            return;
        }

        // Shows the cached version info first, then shows the server result when it arrives.
        // Failures are ignored.
        showAPPUpgradeInfoView(IMIServerConfigApi.getInstance().getAPPVersionInfo());
        IMIServerConfigApi.getInstance().getAppVersionInfo(new ImiCallback<APPVersionInfoResult>() {

            @Override
            public void onSuccess(APPVersionInfoResult result) {
                showAPPUpgradeInfoView(result);
            }

            @Override
            public void onFailed(int code, String msg) {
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
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // Only MSG_UPDATE_ADAPTER is handled here. Other messages go only to the base class.
        switch (msg.what) {
            case MSG_UPDATE_ADAPTER:
                updateDeviceView(mUpdateInfoItem);
                break;
        }
    }

    /*******start DownloadListener*******/
    @Override
    public void start() {

    }

    @Override
    public void cancel() {

    }

    @Override
    public void done(File apk) {

    }

    private void downloadingApp(int progress) {
        // Sets the pie progress to the given int value.
        mPbProgress.setPercent(progress);
    }

    private void downloadFinishApp() {
        // Hides the progress panel, brings the button back and relabels it as install.
        mPbProgressRoot.setVisibility(View.GONE);
        mUpdateBtn.setVisibility(View.VISIBLE);
        mUpdateBtn.setText(R.string.upgrade_install);
    }

    @Override
    public void downloading(int max, int progress) {

    }

    @Override
    public void error(Exception e) {

    }
    /*******end DownloadListener*********/

    public static void showUpgradeActivity(Activity activity) {
        // Opens the screen from the given activity without extra flags.
        Intent intent = new Intent(activity, UpgradeActivity.class);
        activity.startActivity(intent);
    }
}
