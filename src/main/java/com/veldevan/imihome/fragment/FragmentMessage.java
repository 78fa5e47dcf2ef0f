package com.veldevan.imihome.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.base.BaseImiFragment;
import com.veldevan.comm.bean.HomeMsgBean;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.sqlite.dao.BaseDaoFactory;
import com.veldevan.comm.sqlite.dao.BaseDaoInterface;
import com.veldevan.comm.util.OEMUtils;
import com.veldevan.comm.util.TimeUtils;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.imihome.R;
import com.veldevan.imihome.activity.DeviceFeedbackChooseActivity;
import com.veldevan.imihome.activity.MessageDetailsActivity;
import com.veldevan.imihome.adapter.MessageAdapter;
import com.veldevan.imihome.bean.HomeMsgRedPoint;
import com.veldevan.independent.bean.share.IMIShareStatus;
import com.veldevan.independent.bean.share.ShareInfoBean;
import com.veldevan.independent.iot.api.req.bean.MessageSystemResult;
import com.veldevan.independent.iot.api.req.bean.MessageTimeResult;
import com.veldevan.common.iot.protocol.listener.IMemberCallback;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.independent.utils.IotPlatformUtils;
import com.xiaomi.smarthome.common.ui.widget.CustomPullDownRefreshListView;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class FragmentMessage extends BaseImiFragment implements View.OnClickListener {


    private List<List<HomeMsgBean>> mListDeviceInfo;
    // 系统消息
    private SettingsItemView mSystemMsgView;
    // 分享消息
    private SettingsItemView mShareMsgView;
    // 反馈记录
    private SettingsItemView mFeedbackItem;

    private View mFeedbackItemRoot;

    private CustomPullDownRefreshListView mMsgListView;
    private boolean mSystemMsgRead = true;
    private boolean mShareMsgRead = true;
    private boolean mDeviceMsgRead = true;

    private MessageAdapter mDeviceListAdapter;
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "action_message_REFURBISH_MOTION": {
                    getAllMessageRequest();
                    break;
                }
                case "ACTION_app_config_update": {
                    break;
                }
                case "action_device_list_success": {

                    addDeviceMsgListData();
                    break;
                }
                default:
                    break;
            }
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_device_message;
    }

    @Override
    protected void initView() {
        mMsgListView = (CustomPullDownRefreshListView) findView(R.id.list_view_device_msg);

        mSystemMsgView = (SettingsItemView) findView(R.id.msg_system_item);
        mShareMsgView = (SettingsItemView) findView(R.id.msg_home_share_item);
        mFeedbackItem = (SettingsItemView) findView(R.id.msg_home_feedback_item);
        mFeedbackItemRoot = findView(R.id.msg_home_feedback_item_root);
        mFeedbackItemRoot.setVisibility(View.GONE);
    }


    @Override
    protected void handleBundle(Bundle mBundle) {

    }


    @Override
    protected void initData() {
        registerReceiver();
    }


    @Override
    protected void initFragmentNeed() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unBindReceiver();
    }

    @Override
    protected void setListener() {
        mSystemMsgView.setOnClickListener(this);
        mShareMsgView.setOnClickListener(this);
        mFeedbackItem.setOnClickListener(this);
        mMsgListView.setRefreshListener(() -> {
            getAllMessageRequest(); // 请求title
            addDeviceMsgListData();// 请求列表数据
        });
        mMsgListView.doRefresh();
    }

    private void addDeviceMsgListData() {
        ILThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                Log.d("fms", "addDeviceMsgListData: ");
                Map<String, List<HomeMsgBean>> deviceMessages = new LinkedHashMap<>();
                List<DeviceInfo> deviceInfos = IndependentHelper.getCommDeviceManager().getDevList();
                if (deviceInfos.isEmpty()) {
                    updateDataArray(null);
                    mDeviceMsgRead = true;
                    sendUpdateTagRedPointMsg(false);
                    return;
                }
                CountDownLatch countDownLatch = new CountDownLatch(deviceInfos.size());
                mDeviceMsgRead = true;
                for (int i = 0; i < deviceInfos.size(); i++) {
                    DeviceInfo deviceInfo = deviceInfos.get(i);
                    // 每台设备请求第一页，10 条
                    IndependentHelper.getCommMessageManger().getDeviceMessageList(deviceInfo.getDeviceId(), 0, 10, new ImiCallback<List<MessageSystemResult>>() {
                        @Override
                        public void onSuccess(List<MessageSystemResult> result) {
                            Log.i("TAG", "getDeviceMessageList onSuccess result : " + result.toString());
                            List<HomeMsgBean> items = new ArrayList<>();
                            for (MessageSystemResult data : result) {
                                String messageTitle = data.getTitle();
                                String messageSubTitle = data.getMessage();
                                long sendTime = data.getSendTimestamp();
                                MessageSystemResult.MessageExtData ext = data.getExtData();
                                if (IotPlatformUtils.isAL(ext.getModel())) {
                                    messageTitle = ext.getDeviceName();
                                    messageSubTitle = data.getTitle();
                                }

                                HomeMsgBean bean = new HomeMsgBean(data.getId(), ext.getDeviceID(), ext.getModel(), messageTitle, messageSubTitle, String.valueOf(sendTime), data.getIsRead(), deviceInfo.isShare, deviceInfo.isUseRn());
                                bean.setIcon(ext.getIcon());
                                items.add(bean);
                            }
                            countDownLatch.countDown();
                            if (items.isEmpty()) {
                                return;
                            }
                            boolean isHasShow = items.get(0).getIsWant() == 1; // 命中第一条并且等于1 ，就不处理。
                            if (!isHasShow) {
                                mDeviceMsgRead = false;
                            }
                            deviceMessages.put(deviceInfo.getDeviceId(), items);
                        }

                        @Override
                        public void onFailed(int errorCode, String errorInfo) {
                            Log.d("FragmentMessage", "addListData onFailed: " + errorInfo + " error " + errorCode);
                            countDownLatch.countDown();
                        }
                    });
                }


                try {
                    countDownLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                updateDataArray(deviceMessages.values());
            }
        });

    }


    private String formatTime(long time) {
        return TimeUtils.millis2String(time, getResources().getString(R.string.date_format_yyyy_mm_dd_hh_mm));
    }

    private void getAllMessageRequest() {
        IndependentHelper.getCommMessageManger().getMessageSystemTime(new ImiCallback<MessageTimeResult>() {
            @Override
            public void onFailed(int errorCode, String errorInfo) {
                Log.d("mSystemMsgRead ", "onFailed: errorInfo " + errorInfo);
                mHandler.post(() -> {
                    mSystemMsgView.setRedGon();
                    sendUpdateTagRedPointMsg(false);
                });
            }

            @Override
            public void onSuccess(MessageTimeResult result) {
                mHandler.post(() -> {
                    if (!isAdded()) {
                        return;
                    }
                    long feedback = result.getFeedback();
                    long system = result.getSystem();
                    String defaultTime = getResources().getString(R.string.message_default_subtitle_msg);
                    if (feedback == 0) {
                        mFeedbackItem.setSubTitle(defaultTime);
                    } else {
                        mFeedbackItem.setSubTitle(formatTime(feedback));
                    }
                    if (system == 0) {
                        mSystemMsgView.setSubTitle(defaultTime);
                    } else {
                        mSystemMsgView.setSubTitle(formatTime(system));
                    }
                    mSystemMsgRead = result.getIsRead() == 1;
                    Log.d("mSystemMsgRead ", "onSuccess: mSystemMsgRead " + mSystemMsgRead);
                    if (mSystemMsgRead) {
                        mSystemMsgView.setRedGon();
                    } else {
                        mSystemMsgView.setRedHint();
                    }
                    sendUpdateTagRedPointMsg(!mSystemMsgRead);
                });
            }
        });
        IndependentHelper.getCommMemberManger().queryShareDeviceList(new IMemberCallback<List<ShareInfoBean>>() {

            @Override
            public void onFailed(int errorCode, String errorInfo) {
                if (!isAdded()) {
                    return;
                }
                Log.d("mSystemMsgRead ", "onFailed: errorInfo " + errorInfo);
                mHandler.post(() -> {
                    if (!isAdded()) {
                        return;
                    }
                    String defaultTime = getResources().getString(R.string.message_default_subtitle_msg);
                    sendUpdateTagRedPointMsg(!mShareMsgRead);
                    mShareMsgView.setSubTitle(defaultTime);
                    mShareMsgView.setRedGon();
                });

            }

            @Override
            public void onSuccess(List<ShareInfoBean> result) {
                if (!isAdded()) {
                    return;
                }
                mHandler.post(() -> {
                    if (!isAdded()) {
                        return;
                    }
                    String defaultTime = getResources().getString(R.string.message_default_subtitle_msg);
                    if (result.size() > 0) {
                        ShareInfoBean shareInfo = result.get(0);
                        mShareMsgView.setSubTitle(formatTime(shareInfo.getCreateTime()));
                        mShareMsgRead = shareInfo.getShareState() != IMIShareStatus.pending;
                        if (mShareMsgRead) {
                            mShareMsgView.setRedGon();
                        } else {
                            mShareMsgView.setRedHint();
                        }
                    } else {
                        mShareMsgRead = true;
                        mShareMsgView.setSubTitle(defaultTime);
                        mShareMsgView.setRedGon();
                    }
                    sendUpdateTagRedPointMsg(!mShareMsgRead);
                });
            }
        });


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.msg_system_item:
                doClickSystemMsg();
                break;
            case R.id.msg_home_share_item:
                doClickShare();
                break;
            case R.id.msg_home_feedback_item:
                doClickFeedbackHistory();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void doClickFeedbackHistory() {
        Intent intent = DeviceFeedbackChooseActivity.createIntent(activity());
        startActivity(intent);
    }

    private void doClickShare() {
        MessageDetailsActivity.showMessageDetailsActivity((BaseImiActivity) activity(), 2);
        IndependentHelper.getCommMessageManger().modifyDeviceMessage("NOTICE", "share", new ImiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mHandler.post(() -> {
                    mMsgListView.doRefresh();
                });
            }

            @Override
            public void onFailed(int errorCode, String errorInfo) {

            }
        });

    }

    private void doClickSystemMsg() {
        BaseDaoInterface<HomeMsgRedPoint> mHomeMsgRedPointDao = BaseDaoFactory.getInstance().getBaseDao(HomeMsgRedPoint.class);
        List<HomeMsgRedPoint> query = mHomeMsgRedPointDao.query(new HomeMsgRedPoint("system"));
        if (query.size() > 0) {
            mHomeMsgRedPointDao.delete(query.get(0));
        }
        MessageDetailsActivity.showMessageDetailsActivity((BaseImiActivity) activity(), 1);
        IndependentHelper.getCommMessageManger().modifyDeviceMessage("NOTICE", "announcement", new ImiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mHandler.post(() -> {
                    mMsgListView.doRefresh();
                });
            }

            @Override
            public void onFailed(int errorCode, String errorInfo) {

            }
        });

    }

    /**
     * 数据render ui
     */
    private void updateDataArray(Collection<List<HomeMsgBean>> values) {
        Log.d("FragmentMain", "updateDataArray: ");
        mHandler.post(() -> {
            if (mListDeviceInfo == null) {
                mListDeviceInfo = new ArrayList<>();
            } else {
                mListDeviceInfo.clear();
            }
            if (values != null && !values.isEmpty()) {
                mListDeviceInfo.addAll(values);
            }
            refurbishAdapter();
            sendUpdateTagRedPointMsg(!mDeviceMsgRead);
        });


    }


    private synchronized void refurbishAdapter() {
        if (mDeviceListAdapter == null) {
            mDeviceListAdapter = new MessageAdapter(activity(), mListDeviceInfo);
            mMsgListView.setAdapter(mDeviceListAdapter);
        } else {
            mDeviceListAdapter.refurbishData(mListDeviceInfo);
        }
        mMsgListView.postRefresh();
    }

    /**
     * 广播红点显示状态；隐藏时需所有消息均已读
     */
    private void sendUpdateTagRedPointMsg(boolean isShow) {
        if (!isShow && (!mDeviceMsgRead || !mShareMsgRead || !mSystemMsgRead)) {
            return;
        }
        Intent intent = new Intent("action_red_point_REFURBISH");
        if (OEMUtils.getOemUtils().isOpenCloudBuy()) {
            intent.putExtra("intent_fragment_page", 2);
        }
        intent.putExtra("intent_fragment_page_red_isShow", isShow);
        LocalBroadcastManager.getInstance(activity()).sendBroadcast(intent);
    }


    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_message_REFURBISH_MOTION");
        intentFilter.addAction("ACTION_app_config_update");
        intentFilter.addAction("action_device_list_success");
        LocalBroadcastManager.getInstance(activity()).registerReceiver(mReceiver, intentFilter);
    }

    private void unBindReceiver() {
        LocalBroadcastManager.getInstance(activity()).unregisterReceiver(mReceiver);
    }

}
