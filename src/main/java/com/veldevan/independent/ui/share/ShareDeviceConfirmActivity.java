/*
 * Confirms sharing a list of devices with one user and then shares each device. The first device
 * is shown as the main one with its icon and name, and the rest are joined into one line of
 * child-device names, next to the user's avatar, nickname and user name. On confirm, one
 * asynchronous share request goes out per device; each callback records an outcome in either the
 * success map or the failure map. dealShareResult shows a summary dialog once the two maps
 * together hold as many entries as the device list. That dialog's OK button sets RESULT_OK and
 * finishes the screen, which the sub-device picker passes on to its own caller.
 */
package com.veldevan.independent.ui.share;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.iot.model.UserInfo;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.R;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.common.iot.protocol.listener.IMemberCallback;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.independent.utils.IotPlatformUtils;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 确认并执行设备分享
 */
public class ShareDeviceConfirmActivity extends BaseImiActivity implements View.OnClickListener {

    public static final int REQUEST_SERVE_CHOOSE_CODE = 2001;

    /**
     * 分享用户
     */
    private UserInfo mShareUser;
    private View mReturn;

    private Button mOKBtn;
    private TextView mTvDeviceName;
    private TextView mTvChildDeviceName;
    private ImageView mIvUserHead;
    private TextView mTvUserName;
    private TextView mTvUserId;
    private ImageView mDeviceIcon;

    private XQProgressDialog mXQProgressDialog;

    /**
     * Read from the intent; handleIntent finishes the screen unless it is non-null and non-empty.
     */
    private List<DeviceInfo> mDeviceInfos;

    // 记录分享成功的设备
    private LinkedHashMap<DeviceInfo, String> mShareSuccessDevices = new LinkedHashMap<>();
    // 记录分享失败的设备
    private LinkedHashMap<DeviceInfo, String> mShareFailedDevices = new LinkedHashMap<>();

    /**
     * Wraps a single device in a list; a null device gives an empty list, which handleIntent
     * rejects by finishing.
     */
    public static Intent createIntent(Context context, DeviceInfo deviceInfo, UserInfo mShareUser) {
        List<DeviceInfo> deviceInfos = new ArrayList<>();
        if (deviceInfo != null) {
            deviceInfos.add(deviceInfo);
        }
        return createIntent(context, deviceInfos, mShareUser);
    }

    /**
     * The user extra is written only when the list is non-null, so a null list yields an intent
     * with neither extra, and the screen it opens finishes at once.
     */
    public static Intent createIntent(Context context, List<DeviceInfo> deviceInfo, UserInfo userInfo) {
        Intent intent = new Intent(context, ShareDeviceConfirmActivity.class);
        if (deviceInfo != null) {
            // Copied into an ArrayList because putParcelableArrayListExtra accepts only that type.
            intent.putParcelableArrayListExtra("key_device_deviceinfo_list", new ArrayList<>(deviceInfo));
            intent.putExtra("user_info", userInfo);
        }
        return intent;
    }

    @Override
    protected void initActivityNeed() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_share_confirm_mi;
    }

    @Override
    protected void handleIntent(Intent intent) {
        mDeviceInfos = intent.getParcelableArrayListExtra("key_device_deviceinfo_list");
        mShareUser = intent.getParcelableExtra("user_info");
        if (mDeviceInfos == null || mDeviceInfos.size() == 0 || mShareUser == null) {
            finish();
            return;
        }
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initView() {

        TextView titleBarTitle = findView(R.id.title_bar_title);
        titleBarTitle.setText(R.string.imi_share_device_confirm);

        mReturn = findView(R.id.title_bar_return);
        mDeviceIcon = findView(R.id.device_share_icon);
        mOKBtn = findView(R.id.share_ok_btn);
        mTvDeviceName = findView(R.id.tv_device_name);
        mTvChildDeviceName = findView(R.id.tv_child_device_name);
        mIvUserHead = findView(R.id.iv_device_icon);
        mTvUserName = findView(R.id.tv_user_name);
        mTvUserId = findView(R.id.tv_user_id);

        // Stays empty if the first entry is null, and in that case the default drawable is passed
        // as placeholder and error image.
        String deviceIconUrl = "";
        if (mDeviceInfos.get(0) != null) {
            // The icon source depends on the model: for models that isAL accepts, the device's own
            // icon URL is used; otherwise the icon comes from the model table in the server
            // config.
            if (IotPlatformUtils.isAL(mDeviceInfos.get(0).getModel())) {
                deviceIconUrl = mDeviceInfos.get(0).getIconUrl();
            } else {
                deviceIconUrl = IMIServerConfigApi.getInstance().getIMIModels().getModel(mDeviceInfos.get(0).getModel()).getModelIcon();
            }
            mTvDeviceName.setText(mDeviceInfos.get(0).getNickName());
        }
        ImageUtils.getInstance().display(mDeviceIcon, deviceIconUrl, R.drawable.device_bg_default, R.drawable.device_bg_default);

        // Entries from index 1 on are the child devices; each shows its nickname, or its name when
        // the nickname is empty.
        if (mDeviceInfos.size() > 1) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 1; i < mDeviceInfos.size(); i++) {
                DeviceInfo device = mDeviceInfos.get(i);
                if (device != null) {
                    stringBuilder.append(TextUtils.isEmpty(device.getNickName()) ? device.getName() : device.getNickName());
                    // Separators go only between children: with four devices A, B, C, D the line
                    // reads "B | C | D", and with two devices just "B".
                    if (mDeviceInfos.size() > 2 && i < (mDeviceInfos.size() - 1)) {
                        stringBuilder.append(" | ");
                    }
                }
            }
            mTvChildDeviceName.setText(stringBuilder);
        }

        ImageUtils.getInstance().displayCircleImg(mIvUserHead, mShareUser.getIconUrl(), R.drawable.mine_icon_defauletavatar, R.drawable.mine_icon_defauletavatar);
        mTvUserName.setText(mShareUser.getNickName());
        mTvUserId.setText(mShareUser.getUserName());
    }

    @Override
    public void initData() {
    }

    @Override
    public void setListener() {
        mReturn.setOnClickListener(this);
        mOKBtn.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (v == mReturn) {         // 返回
            finish();
        } else if (v == mOKBtn) {  // 确定分享
            shareDevice();
        }
    }

    private void shareDevice() {
        // Without a target user id no request is sent, and only a format error is shown.
        if (TextUtils.isEmpty(mShareUser.getUserID())) {
            ToastUtil.showMessage(activity(), R.string.imi_account_format_error);
            return;
        }
        // Cleared so that pressing confirm again counts a fresh round of results rather than
        // adding to the last one.
        mShareSuccessDevices.clear();
        mShareFailedDevices.clear();
        showXqProgressDialog(ShareDeviceConfirmActivity.this.getString(R.string.wait_text));
        for (int i = 0; i < mDeviceInfos.size(); i++) {
            // The loop index copied into an effectively final local so each callback records its
            // result against its own device.
            int index = i;
            // Requests are all issued without waiting for one another, so callbacks can arrive in
            // any order.
            IndependentHelper.getCommMemberManger().shareDevice(mDeviceInfos.get(i).getDeviceId(), mShareUser.getUserID(), new IMemberCallback<String>() {
                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    // Error codes -11 and -12 both map to the already-shared message, -8 to the
                    // invalid-uid message, and every other code to a generic failure.
                    if (errorCode == ShareConstants.ERROR_CODE_ALAR_SHAER || errorCode == ShareConstants.ERROR_CODE_ALAR_SHAER_WAIT/** 已邀请 */) {
                        mShareFailedDevices.put(mDeviceInfos.get(index), getResources().getString(R.string.share_device_share_already));
                    } else if (errorCode == ShareConstants.ERROR_CODE_NOT_FOUNT_UID) {
                        mShareFailedDevices.put(mDeviceInfos.get(index), getResources().getString(R.string.share_user_uid_is_invalid));
                    } else {
                        mShareFailedDevices.put(mDeviceInfos.get(index), getResources().getString(R.string.share_user_fail));
                    }
                    // Every callback, success or failure, checks for completion, so the callback
                    // that arrives last triggers the summary.
                    dealShareResult();
                }

                @Override
                public void onSuccess(String o) {
                    mShareSuccessDevices.put(mDeviceInfos.get(index), getResources().getString(R.string.share_user_success));
                    dealShareResult();
                }
            });
        }
    }

    /**
     * 当分享的设备结果都获取到时显示分享结果
     */
    private void dealShareResult() {
        // The completeness check and the summary building run under a lock on the class object, so
        // they happen one callback at a time.
        synchronized (ShareDeviceConfirmActivity.class) {
            // Example: with three devices, two successes and one failure give 2 + 1 == 3, and the
            // summary is shown; an earlier callback sees a smaller total and returns.
            if ((mShareSuccessDevices.size() + mShareFailedDevices.size()) == mDeviceInfos.size()) {
                cancelXqProgressDialog();

                StringBuilder alertString = new StringBuilder();
                // Successes are listed first, then failures, one "nickname:message" line each, in
                // the order their callbacks arrived.
                for (Map.Entry<DeviceInfo, String> shareSuccessDevice : mShareSuccessDevices.entrySet()) {
                    alertString.append(shareSuccessDevice.getKey().getNickName()).append(":").append(shareSuccessDevice.getValue()).append("\n");
                }
                for (Map.Entry<DeviceInfo, String> shareFailedDevice : mShareFailedDevices.entrySet()) {
                    alertString.append(shareFailedDevice.getKey().getNickName()).append(":").append(shareFailedDevice.getValue()).append("\n");
                }
                showShareResultAlert(alertString.toString());
            }
        }
    }

    private void showShareResultAlert(String alertMsg) {
        // Builds and shows the dialog on the UI thread, whichever thread delivered the last
        // callback.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity());
                builder.setMessage(alertMsg);

                builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // RESULT_OK is set even when some devices failed, so the calling screen
                        // closes as well.
                        setResult(RESULT_OK);
                        ShareDeviceConfirmActivity.this.finish();
                    }
                });

                // Cancel only closes the dialog; the screen stays open, and pressing confirm again
                // re-sends a share request for every device.
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
    }

    /**
     * Replaces any dialog already showing; it cannot be dismissed by the user, so it stays until
     * the summary cancels it.
     */
    private void showXqProgressDialog(String message) {
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
        mXQProgressDialog = new XQProgressDialog(this);
        mXQProgressDialog.setCancelable(false);
        mXQProgressDialog.setMessage(message);
        mXQProgressDialog.show();
    }

    /**
     * Does nothing when no dialog is showing, and clears the reference so a later show creates a
     * fresh dialog.
     */
    private void cancelXqProgressDialog() {
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
