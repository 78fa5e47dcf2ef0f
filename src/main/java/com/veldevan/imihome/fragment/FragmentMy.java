/*
 * Builds the "My" tab: it shows the signed-in user's name, ID and avatar, and opens the about,
 * settings, help, share, feedback, upgrade and user-info screens. It also drives red dots for an
 * app update, device firmware updates and unread feedback. The checks run in onResume, on
 * background threads and in library callbacks; each one only sets its flag (isNeedUpdate,
 * isDeviceNeedUpdate, isFeedbackReadHot) and posts message 1001. handleMessage then redraws both
 * dots from those shared flags and broadcasts the combined state for the tab bar. initData
 * registers the local broadcast receiver, and onDestroy unregisters it.
 */
package com.veldevan.imihome.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.veldevan.base.BaseImiFragment;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.OEMUtils;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.model.UpdateInfo;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imifeedbackmodule.net.FeedbackManager;
import com.veldevan.imihome.R;
import com.veldevan.imihome.activity.AboutActivity;
import com.veldevan.imihome.activity.MySettingActivity;
import com.veldevan.imihome.activity.UpgradeActivity;
import com.veldevan.imihome.activity.UserInfoActivity;
import com.veldevan.imihome.pub.Constant;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.iot.api.req.bean.APPVersionInfoResult;
import com.veldevan.independent.ui.share.ShareManagerActivity;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.sdk.login.IMIPeople;
import com.veldevan.sdk.login.LoginComponent;
import com.veldevan.sdk.login.LoginPlatform;
import com.veldevan.sdk.utils.ApkUtil;
import com.fentaria.loglib.Ilog;
import com.telvelia.statistics.main.statistics.EventOption;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FragmentMy extends BaseImiFragment implements View.OnClickListener {

    private ImageView ivMyHeadIcon;
    private View rlAbout;//关于
    private View rlUserInfo;
    private View rlHelp;//帮助
    private View rl_share;//分享
    private View mFeedback;//反馈
    private TextView mUserID;
    private TextView mUserName;
    private RelativeLayout mUpdateItem;//更新
    private ImageView mUpdateView;//更新提醒红点
    private ImageView mNewFeedbackRed;//反馈提醒红点
    private EventOption appOption;

    private final String TAG = FragmentMy.class.getSimpleName();
    // 检查版本更新
    private boolean isNeedUpdate;//是否需要更新
    /**
     * Set from the server's version reply. When it is true together with isNeedUpdate,
     * showAPPUpgradeInfoView opens the upgrade screen instead of only showing the red dot.
     */
    private boolean isCoerce;//是否强制更新
    // 检查设备更新
    private boolean isDeviceNeedUpdate;//有没有必要更新的设备

    // 检查是否有新的反馈消息
    private boolean isFeedbackReadHot;

    /**
     * Runs showAPPUpgradeInfoView, which blocks on a latch while it waits for the server. Because
     * there is one thread, a second device-list broadcast waits until the first check has
     * finished, and the main thread is never blocked.
     */
    private final ExecutorService mSingleThreadExecutor = Executors.newSingleThreadExecutor();

    @Override
    protected void handleBundle(Bundle b) {

    }

    @Override
    protected void initFragmentNeed() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my;
    }

    @Override
    protected void initView() {
        mUpdateView = (ImageView) findView(R.id.new_update_red);
        mNewFeedbackRed = (ImageView) findView(R.id.new_feedback_red);
        ivMyHeadIcon = (ImageView) findView(R.id.ivMyHeadIcon);
        mUserName = (TextView) findView(R.id.tvMyName);
        mUserID = (TextView) findView(R.id.tvMyID);
        rl_share = findView(R.id.rl_share);
        rlAbout = findView(R.id.rlAbout);
        rlHelp = findView(R.id.rl_help);
        mFeedback = findView(R.id.rl_help_feedback);
        mUpdateItem = (RelativeLayout) findView(R.id.rl_update);
        rlUserInfo = findView(R.id.rl_user_info);
        TextView versionCodeView = (TextView) findView(R.id.tv_versionCode);
        // Prefixes the installed version name, so version 1.2.3 is shown as "V1.2.3".
        versionCodeView.setText("V" + ApkUtil.getVersionName(activity()));
        // Fills in name and avatar straight away; they are refreshed again on a login broadcast
        // and in onResume.
        refurbishUserName();
        refurbishUserICON();

    }

    @Override
    protected void initData() {
        appOption = EventOption.getAppOption(getUserId());
        // Of the three actions, only login success and device-list success do any work in
        // mBroadcastReceiver; any other action falls to the default branch.
        IntentFilter filter = new IntentFilter("ACTION_login_success");
        filter.addAction("ACTION_app_config_update");
        filter.addAction("action_device_list_success");
        LocalBroadcastManager.getInstance(activity()).registerReceiver(mBroadcastReceiver, filter);
    }

    /**
     * LocalBroadcastManager delivers on the main thread, so the login case updates views directly.
     * The device-list case hands the blocking upgrade check to mSingleThreadExecutor.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "ACTION_login_success":
                    refurbishUserName();
                    refurbishUserICON();
                    break;
                case "action_device_list_success":
                    // 触发设备更新
                    mSingleThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            showAPPUpgradeInfoView();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void setListener() {
        rlAbout.setOnClickListener(this);
        rlHelp.setOnClickListener(this);
        rl_share.setOnClickListener(this);
        mUpdateItem.setOnClickListener(this);
        mFeedback.setOnClickListener(this);
        findView(R.id.rlSetting).setOnClickListener(this);
        ivMyHeadIcon.setOnClickListener(this);
        mUserID.setOnClickListener(this);
        mUserName.setOnClickListener(this);
        rlUserInfo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Tapping the name, the ID, the avatar or the user-info row all open the same user-info
        // screen.
        switch (v.getId()) {
            case R.id.rlAbout://关于
                doClickGotoAbout();
                break;
            case R.id.rlSetting://设置
                startActivity(new Intent(activity(), MySettingActivity.class));
                break;
            case R.id.rl_help: //帮助
                doClickGotoHelp();
                break;
            case R.id.rl_share: // 添加分享
                doClickGotoShare();
                break;
            case R.id.rl_help_feedback: // 反馈
                doClickGotoFeedback();
                break;
            case R.id.rl_update:
                doClickGotoUpdate();
                break;
            case R.id.tvMyName:
            case R.id.tvMyID:
            case R.id.ivMyHeadIcon:
            case R.id.rl_user_info:
                doClickGotoUserInfo();
                break;
            default:
                break;
        }
    }

    private void doClickGotoAbout() {
        AboutActivity.showAboutActivity(activity());
    }

    private void doClickGotoFeedback() {
        IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.Feedback, activity());

    }

    protected void doClickGotoShare() {
        startActivity(ShareManagerActivity.createIntent(activity()));
    }

    private void doClickGotoFileManager() {
    }

    private void doClickGotoHelp() {
        Router.getInstance().toUrl(activity(), "link://feedback/pages/FAQFeedback");
    }

    private void doClickGotoUpdate() {
        UpgradeActivity.showUpgradeActivity(activity());
    }

    private void doClickGotoUserInfo() {
        UserInfoActivity.showUserInfoActivity(activity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // When no one is signed in, nothing is refreshed or checked, so the red dots keep their
        // previous state.
        if (!IndependentHelper.getImiHostApi().isLogin()) {
            return;
        }
        refurbishUserName();
        refurbishUserICON();
        // 每次切换到前台，连接到服务器拿数据即可
        doCheckAllDevice();
        doCheckFeedbackMessage();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Only what 1001 is handled. It recomputes both dots and the tab dot from the current
        // flags, so repeated posts (one per device result) just redraw the same state. The tab dot
        // is the OR of all three flags: for example, app up to date, one device needing firmware
        // and no new feedback gives true.
        switch (msg.what) {
            // 记录红点状态
            case 1001:
                // 设备或 APP 有升级时显示
                if (isDeviceNeedUpdate || isNeedUpdate) {
                    mUpdateView.setVisibility(View.VISIBLE);
                } else {
                    mUpdateView.setVisibility(View.GONE);
                }

                // 反馈
                if (isFeedbackReadHot) {
                    mNewFeedbackRed.setVisibility(View.VISIBLE);
                } else {
                    mNewFeedbackRed.setVisibility(View.GONE);
                }
                // 红点状态更新
                sendUpdateTagRedPointMsg(isDeviceNeedUpdate || isFeedbackReadHot || isNeedUpdate);
                break;
            default:
                break;
        }

    }

    /**
     * The page index sent depends on the OEM config. With cloud purchase enabled, a page size of 3
     * sends 2 and 4 sends 3, and any other size sends no page extra. With cloud purchase disabled
     * it always sends 1.
     */
    private void sendUpdateTagRedPointMsg(boolean isShow) {
        Intent intent = new Intent("action_red_point_REFURBISH");
        boolean isOpenCloudBuy = OEMUtils.getOemUtils().isOpenCloudBuy();
        int pageSize = OEMUtils.getOemUtils().getPageSize();
        if (isOpenCloudBuy) {
            if (pageSize == 3) {
                intent.putExtra("intent_fragment_page", 2);
            } else if (pageSize == 4) {
                intent.putExtra("intent_fragment_page", 3);
            }
        } else {
            intent.putExtra("intent_fragment_page", 1);
        }
        intent.putExtra("intent_fragment_page_red_isShow", isShow);
        LocalBroadcastManager.getInstance(activity()).sendBroadcast(intent);
    }

    /**
     * 检查是否有设备需要升级，并显示升级提醒红点
     */
    private void doCheckAllDevice() {
        // An empty list clears the device flag and posts 1001 at once, so the app and feedback
        // dots are still redrawn.
        List<DeviceInfo> devList = IndependentHelper.getCommDeviceManager().getDevList();
        if (devList.isEmpty()) {
            isDeviceNeedUpdate = false;
            mHandler.obtainMessage(1001).sendToTarget();
            return;
        }
        int size = devList.size();
        for (int i = 0; i < size; i++) {
            final DeviceInfo device = devList.get(i);
            // Shared devices and devices where isSubset() is true are skipped and never checked.
            if (device.isShare) {
                continue;
            }
            if (!device.isSubset()) {
                // Each remaining device gets its own pool task. A device that needs no update
                // leaves the flag as it was; the flag is cleared only in the empty-list branch and
                // in showAPPUpgradeInfoView.
                ThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        long time = System.currentTimeMillis();
                        IndependentHelper.getCommDeviceManager().checkFirmwareUpgradeInfo(device, new ILCallback<UpdateInfo>() {
                            @Override
                            public void onSuccess(UpdateInfo info) {
                                if (info.isNeedUpdate()) {
                                    isDeviceNeedUpdate = true;
                                }
                                mHandler.obtainMessage(1001).sendToTarget();
                            }

                            // A failed check leaves the flag and the dots unchanged.
                            @Override
                            public void onFailed(ILException e) {

                            }
                        });
                        Log.i(TAG, "run: " + (System.currentTimeMillis() - time));
                    }
                });

            }
        }
    }

    /**
     * 检查是否有新的反馈消息，并显示反馈提醒红点
     */
    private void doCheckFeedbackMessage() {
        // The Boolean result replaces the feedback flag directly. A failure keeps the previous
        // value.
        FeedbackManager.getInstance().readHot(new ILCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean value) {
                isFeedbackReadHot = value;
                mHandler.obtainMessage(1001).sendToTarget();
            }

            @Override
            public void onFailed(ILException e) {

            }
        });
    }

    /**
     * Returns without changing the views when there is no login component or no user object.
     */
    private void refurbishUserName() {
        LoginComponent loginComponent = LoginPlatform.getInstance().getLoginComponent();
        if (loginComponent == null || loginComponent.getIMIPeople() == null) {
            return;
        }
        IMIPeople mImiPeople = loginComponent.getIMIPeople();
        String data = "";
        // The display name falls back in order: user name, then account user ID, then email, then
        // phone (the phone is used even if it is empty). For example, with an empty user name and
        // ID "12345", the name line shows "12345".
        if (!TextUtils.isEmpty(mImiPeople.getUserName())) {
            data = mImiPeople.getUserName();
        } else if (!TextUtils.isEmpty(mImiPeople.getImiAccount().getUserID())) {
            data = mImiPeople.getImiAccount().getUserID();
        } else if (!TextUtils.isEmpty(mImiPeople.getUserEmail())) {
            data = mImiPeople.getUserEmail();
        } else {
            data = mImiPeople.getUserPhone();
        }
        // The ID line always shows the account user ID, formatted through the user_info_id string
        // resource, whichever value the name line uses.
        mUserID.setText(String.format(getResources().getString(R.string.user_info_id), mImiPeople.getImiAccount().getUserID()));
        mUserName.setText(data);
        mUserName.setVisibility(View.VISIBLE);
    }

    private void refurbishUserICON() {
        IMIPeople mImiPeople = LoginPlatform.getInstance().getLoginComponent().getIMIPeople();
        if (mImiPeople != null) {
            // Draws the avatar as a circle and passes the same default avatar drawable for both
            // fallback arguments.
            ImageUtils.getInstance().displayCircleImg(ivMyHeadIcon, mImiPeople.getIcon(), R.drawable.mine_icon_defauletavatar, R.drawable.mine_icon_defauletavatar);
        }
    }

    /**
     * Blocks the calling thread until the version callback runs, so it is only called from
     * mSingleThreadExecutor. When Constant.isGoogle is true it returns at once and leaves
     * isNeedUpdate as it was.
     */
    private void checkAppUpdate() {
        if (Constant.isGoogle) {
            return;
        }
        final CountDownLatch latch = new CountDownLatch(1);
        IMIServerConfigApi.getInstance().getAppVersionInfo(new ImiCallback<APPVersionInfoResult>() {
            @Override
            public void onFailed(int rc, String httpMessage) {
                // Failure also counts down, so await returns and the flags keep their previous
                // values.
                latch.countDown();
            }

            @Override
            public void onSuccess(APPVersionInfoResult appVersionInfo) {

                // A null result leaves isNeedUpdate and isCoerce unchanged.
                if (appVersionInfo != null) {
                    int appVersionCode = appVersionInfo.getAppVersionCode();
                    // Compares version codes. Installed 120 against server 125 sets the flag;
                    // installed 125 against server 125 clears it.
                    if (ApkUtil.getVersionCode(activity()) < appVersionCode) {
                        isNeedUpdate = true;
                    } else {
                        isNeedUpdate = false;
                    }
                    isCoerce = appVersionInfo.isCoerce();
                }
                latch.countDown();
            }
        });
        try {
            // If the wait is interrupted, the trace is printed and the caller continues with
            // whatever the flags hold.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the device and forced-update flags, then waits for the app check. A forced update
     * opens the upgrade screen. An optional update only posts 1001 and skips the device checks.
     * With no app update, doCheckAllDevice runs and posts 1001 itself. isNeedUpdate is not reset
     * here, so it is cleared only by a server reply.
     */
    private void showAPPUpgradeInfoView() {
        isDeviceNeedUpdate = false;
        isCoerce = false;
        checkAppUpdate();

        if (isNeedUpdate) {
            if (isCoerce) {// 是否强制更新
                UpgradeActivity.showUpgradeActivity(activity());
            } else {
                mHandler.obtainMessage(1001).sendToTarget();
            }
        } else {
            doCheckAllDevice();
        }
    }

    /**
     * Logs and returns an empty ID when there is no user object; otherwise returns the account
     * user ID.
     */
    private String getUserId() {
        IMIPeople imiPeople = LoginPlatform.getInstance().getLoginComponent().getIMIPeople();
        if (imiPeople == null) {
            Ilog.e("", "getUserId  imiPeople == nul");
            return "";
        }
        return imiPeople.getImiAccount().getUserID();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData, so the receiver is removed when the fragment is
        // destroyed.
        LocalBroadcastManager.getInstance(activity()).unregisterReceiver(mBroadcastReceiver);
    }

}
