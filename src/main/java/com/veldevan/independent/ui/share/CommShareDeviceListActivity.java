/*
 * Lists users gathered from the share-user lists of every device in the account and lets one of
 * them be picked to share this device with, alongside entries for sharing by account and for share
 * management. onResume clears mShareUserList and sends one query per device. Each answer posts
 * message 1001 to mHandler, and handleMessage then drops the device owner and redraws the list.
 * Tapping a user opens a ShareDialog whose confirm button calls shareDevice, which on success
 * returns RESULT_OK and finishes. Any activity result delivered here also finishes the screen.
 */
package com.veldevan.independent.ui.share;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.R;
import com.veldevan.independent.bean.share.ShareUserInfo;
import com.veldevan.common.iot.protocol.listener.IMemberCallback;
import com.veldevan.independent.ui.setting.adapter.ShareUserListAdapter;
import com.veldevan.independent.utils.IndependentHelper;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 分享列表
 */
public class CommShareDeviceListActivity extends BaseImiActivity implements View.OnClickListener {
    /**
     * Extra key for the isManager flag; it reads as false when absent, as with the two-argument
     * createIntent.
     */
    public static final String INTENT_KEY_MANAGER_TYPE = "intent_key_manager_type";

    /**
     * 分享用户
     */
    private List<ShareUserInfo> mShareUserList = new ArrayList<>();
    /**
     * 设备信息
     */
    private DeviceInfo mDeviceInfo;
    private boolean isManager;//判断是否是分享管理
    private View mReturn;
    private SettingsItemView mSettingsItemView;
    private SettingsItemView mShareManagerItemView;
    private RecyclerView mRecyclerView;
    private XQProgressDialog mXQProgressDialog;
    private ShareUserListAdapter mShareUserListAdapter;

    public static Intent createIntent(Context context, DeviceInfo deviceInfo, boolean isManager) {
        Intent intent = new Intent(context, CommShareDeviceListActivity.class);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        intent.putExtra(INTENT_KEY_MANAGER_TYPE, isManager);
        return intent;
    }

    public static Intent createIntent(Context context, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, CommShareDeviceListActivity.class);
        intent.putExtra("key_device_deviceinfo", deviceInfo);

        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_comm_share_mi_list;
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    protected void handleIntent(Intent intent) {
        // Both extras use the keys written by the createIntent overloads.
        mDeviceInfo = intent.getParcelableExtra("key_device_deviceinfo");
        isManager = intent.getBooleanExtra(INTENT_KEY_MANAGER_TYPE, false);
        if (null == mDeviceInfo) {
            finish();
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void setListener() {
        mReturn.setOnClickListener(this);
        mSettingsItemView.setOnClickListener(this);
        mShareManagerItemView.setOnClickListener(this);
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.title_bar_title)).setText(getResources().getString(R.string.comm_setting_share).concat(mDeviceInfo.getNickName()));
        mReturn = findView(R.id.title_bar_return);
        mRecyclerView = findView(R.id.user_share_list);
        mSettingsItemView = findView(R.id.share_mi_user_item);
        mShareManagerItemView = findView(R.id.msg_share_manager);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the list reflects shares made in the screens opened from
        // here.
        addDataForSharedRequest();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // The callbacks in this class post only 1001, and both codes lead to the same refresh.
            case 1001:
            case -1001:
                refurbishAdapter();
                break;
        }
    }

    /**
     * 查询每个设备的分享用户列表
     */
    private void addDataForSharedRequest() {
        // The list is cleared once, and results then accumulate as callbacks arrive, with one
        // redraw per answered device. A failed query still posts a refresh, so results from other
        // devices are shown. When the account has no devices, no query is sent and
        // refurbishAdapter is never called.
        List<DeviceInfo> devList = IndependentHelper.getCommDeviceManager().getDevList();
        mShareUserList.clear();
        for (DeviceInfo deviceInfo : devList) {
            IndependentHelper.getCommMemberManger().queryDeviceShareUserList(deviceInfo.getDeviceId(), new IMemberCallback<List<ShareUserInfo>>() {
                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = 1001;
                    msg.sendToTarget();
                }

                @Override
                public void onSuccess(List<ShareUserInfo> shareUserInfoList) {
                    // Appends without removing duplicates, so a user sharing two devices appears
                    // twice.
                    mShareUserList.addAll(shareUserInfoList);
                    Message msg = mHandler.obtainMessage();
                    msg.what = 1001;
                    msg.sendToTarget();
                }


            });

        }
    }

    @Override
    public void onClick(View v) {
        if (v == mReturn) {
            finish();
        } else if (v == mSettingsItemView) {
            // Sharing by account is started without a result, so this screen stays open behind it.
            startActivity(CommShareDeviceActivityV2.createIntent(activity(), mDeviceInfo));
        } else if (v == mShareManagerItemView) {
            // Both branches pass true: isManager when it is true, and !isManager when it is false.
            if (isManager) {
                startActivity(ShareDeviceManagerActivity.createIntent(activity(), mDeviceInfo, isManager));
            } else {
                startActivity(ShareDeviceManagerActivity.createIntent(activity(), mDeviceInfo, !isManager));
            }
        }
    }

    /**
     * On the first call it creates the adapter over the same mShareUserList object and sets the
     * layout manager and item click handler. Later calls pass the list to refurbishData instead.
     */
    private void refurbishAdapter() {
        filterMySelf();
        if (null == mShareUserListAdapter) {
            mShareUserListAdapter = new ShareUserListAdapter(activity(), mShareUserList);
            mRecyclerView.setAdapter(mShareUserListAdapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity());
            mRecyclerView.setLayoutManager(layoutManager);
            mShareUserListAdapter.setOnItemClickListener(new ComRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView parent, View itemView, int pos) {
                    // pos indexes mShareUserList after filterMySelf has run, which is the list the
                    // adapter displays.
                    String userId = mShareUserList.get(pos).getImiAccount().getUserID();
                    String userName = mShareUserList.get(pos).getImiAccount().getUserName();
                    String userIcon = mShareUserList.get(pos).getImiAccount().getIcon();
                    showShareDialog(userId, userName, userIcon);
                }
            });
        } else {
            mShareUserListAdapter.refurbishData(mShareUserList);
        }

    }

    /**
     * Removes every entry whose user id equals the device's user id, using the iterator's own
     * remove so the list can be changed during the loop. TextUtils.equals also counts two null ids
     * as equal.
     */
    private void filterMySelf() {
        Iterator<ShareUserInfo> iterator = mShareUserList.iterator();
        while (iterator.hasNext()) {
            ShareUserInfo shareUserInfo = iterator.next();
            if (TextUtils.equals(shareUserInfo.getImiAccount().getUserID(), mDeviceInfo.getUserId())) {
                iterator.remove();
            }
        }
    }

    /**
     * The dialog shows the device nickname and the user's name and icon; only the positive button
     * triggers the share to that userId.
     */
    private void showShareDialog(final String userId, String userName, String userIcon) {
        ShareDialog.showDialog(activity(), Gravity.CENTER).setInfo(mDeviceInfo.getNickName(), userName, userIcon)
                .setPositiveButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shareDevice(userId);
                    }
                });
    }

    private void shareDevice(String userId) {
        showXqProgressDialog(getString(R.string.wait_text));
        IndependentHelper.getCommMemberManger().shareDevice(mDeviceInfo.getDeviceId(), userId, new IMemberCallback<String>() {
            @Override
            public void onFailed(int errorCode, String errorMsg) {
                cancelXqProgressDialog();
                // Codes -11, -12, -8 and -13 map to specific messages. Any other code shows the
                // generic failure text followed by " : " and the server's message. The wait dialog
                // is dismissed first in every case.
                if (errorCode == -11) {
                    ToastUtil.showMessage(activity(), R.string.share_device_share_already);
                } else if (errorCode == -12) {
                    ToastUtil.showMessage(activity(), R.string.share_user_alar_share_wait);
                } else if (errorCode == -8) {
                    ToastUtil.showMessage(activity(), R.string.share_user_uid_is_invalid);
                } else if (errorCode == -13) {
                    ToastUtil.showMessage(activity(), R.string.share_user_uid_is_self);
                } else {
                    ToastUtil.showMessage(activity(), getString(R.string.share_user_fail) + " : " + errorMsg);
                }
            }

            @Override
            public void onSuccess(String s) {
                cancelXqProgressDialog();
                ToastUtil.showMessage(activity(), R.string.share_user_success);
                // Tells the caller the share succeeded before closing.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes for any request code and any result, including a cancelled one.
        finish();
    }

    /**
     * Any earlier dialog is cancelled before a new one is made; being non-cancelable, it stays up
     * until the share request answers.
     */
    private void showXqProgressDialog(String msg) {
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }

        mXQProgressDialog = new XQProgressDialog(this);
        mXQProgressDialog.setCancelable(false);
        mXQProgressDialog.setMessage(msg);
        mXQProgressDialog.show();
    }

    private void cancelXqProgressDialog() {
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
