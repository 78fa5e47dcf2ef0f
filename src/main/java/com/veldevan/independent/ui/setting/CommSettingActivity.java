/*
 * Hosts the settings screen for one device taken from the intent: rename, upgrade, sharing,
 * security PIN, help, Wi-Fi change, removal and legal information rows. initView looks up the rows
 * and sets their visibility from share state and platform; setListener then registers this
 * activity as their click listener, so initView must run first. onClick routes each tap by
 * comparing the clicked view with those fields. An optional JSON string under KEY_CLICK_HANDLE can
 * block the upgrade row with a notice dialog. While the screen lives, a property listener for the
 * device ID is registered with DeviceInfoChangeManager and removed again in onDestroy.
 */
package com.veldevan.independent.ui.setting;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.component.router.Router;
import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.comm.util.RegexUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.R;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.ui.share.CommShareDeviceListActivity;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.independent.utils.IntentConstant;
import com.veldevan.independent.utils.IotPlatformUtils;
import com.veldevan.iot.manager.properties.DeviceInfoChangeManager;
import com.fentaria.utils.UIUtils;
import com.fentaria.view.ImiDialog;
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Device独立模式下的设备设置页面
 */

public class CommSettingActivity extends BaseImiActivity implements View.OnClickListener {

    /**
     * Device edited here; a successful rename updates its nickname in place, and the property
     * listener passes it to DeviceInfoChangeManager for updates.
     */
    DeviceInfo mDeviceInfo;
    SettingsItemView mDeviceNameItem;
    private SettingsItemView mDeviceUpgradeItem;
    private SettingsItemView mDeviceShareItem;
    private SettingsItemView mDeviceVerifyItem;
    private SettingsItemView mDeviceFAQItem;
    private SettingsItemView mDeviceChangeWIFIItem;
    private SettingsItemView mDeviceRemoveItem;
    private SettingsItemView mLegalInformation;
    private View mReturn;
    /**
     * Progress dialog shown while removal runs; showXqProgressDialog replaces it and
     * cancelXqProgressDialog clears it.
     */
    private XQProgressDialog mXQProgressDialog;
    /**
     * key click handle
     */
    public static final String KEY_CLICK_HANDLE = "key_click_handle";
    /**
     * Key inside the KEY_CLICK_HANDLE JSON whose object can intercept upgrade taps, read with
     * INTERCEPT_TITLE and INTERCEPT_SUB_TITLE. Example:
     * {"itemUpdate":{"interceptTitle":"T","interceptSubTitle":"S"}} makes an upgrade tap on an
     * online device show a notice titled T with subtitle S instead of opening the upgrade page.
     */
    public static final String ITEM_CLICK_UPGRADE_TYPE = "itemUpdate";
    public static final String INTERCEPT_TITLE = "interceptTitle";
    public static final String INTERCEPT_SUB_TITLE = "interceptSubTitle";

    private String mClickUpdateType;
    /**
     * 设置页面的拦截配置
     */
    private JSONObject mConfigJson;

    @Override
    public int getLayoutId() {
        return R.layout.activity_comm_setting;
    }

    @Override
    protected void handleIntent(Intent intent) {
        mDeviceInfo = intent.getParcelableExtra("key_device_deviceinfo");
        if (mDeviceInfo == null) {
            finish();
        }
        // The extra is parsed with fastjson only when non-empty; otherwise mConfigJson stays null
        // and upgrade taps are never intercepted.
        String configJson = intent.getStringExtra(KEY_CLICK_HANDLE);
        if (!TextUtils.isEmpty(configJson)) {
            mConfigJson = JSON.parseObject(configJson);
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        TextView title = (TextView) findView(R.id.title_bar_title);
        title.setText(R.string.comm_setting_title);

        mDeviceNameItem = (SettingsItemView) findView(R.id.comm_setting_device_name);
        mDeviceUpgradeItem = (SettingsItemView) findView(R.id.comm_setting_upgrade);
        mDeviceShareItem = (SettingsItemView) findView(R.id.comm_setting_share);
        mDeviceVerifyItem = (SettingsItemView) findView(R.id.comm_setting_verify);
        mDeviceFAQItem = (SettingsItemView) findView(R.id.comm_setting_faq);
        mDeviceChangeWIFIItem = (SettingsItemView) findView(R.id.comm_setting_change_wifi);
        mLegalInformation = (SettingsItemView) findView(R.id.comm_setting_legal_information);
        // The legal-information row is hidden here, so CommLicenseActivity is not offered from
        // this screen.
        mLegalInformation.setVisibility(View.GONE);
        mDeviceRemoveItem = (SettingsItemView) findView(R.id.comm_setting_del);
        mReturn = findView(R.id.title_bar_return);
        String deviceName = mDeviceInfo.getNickName();
        mDeviceNameItem.setInfo(deviceName);
        // Shared devices lose the verify row before the platform branch below, which sets its
        // visibility again either way.
        if (mDeviceInfo.getShare()) {
            mDeviceVerifyItem.setVisibility(View.GONE);
        }

        // On this platform Wi-Fi change and verification are always hidden; upgrade and sharing
        // are hidden too when the device is shared. Other platforms force Wi-Fi visible and show
        // verification unless the device is shared.
        if (IotPlatformUtils.isAL(mDeviceInfo.getModel())) {
            UIUtils.goneViews(mDeviceChangeWIFIItem, mDeviceVerifyItem);
            if (mDeviceInfo.getShare()) {
                UIUtils.goneViews(mDeviceUpgradeItem, mDeviceShareItem);
            }
        } else {
            mDeviceChangeWIFIItem.setVisibility(View.VISIBLE);
            mDeviceVerifyItem.setVisibility(mDeviceInfo.getShare() ? View.GONE : View.VISIBLE);
        }


    }

    @Override
    public void onClick(View v) {
        // Identity comparison against fields assigned in initView; each of them was registered
        // with this activity in setListener.
        if (v == mReturn) {
            finish();
        } else if (v == mDeviceNameItem) {
            doReNameDevice();
        } else if (v == mDeviceUpgradeItem) {
            // The offline check comes before interception, so an offline device gets the offline
            // toast even when an intercept is configured.
            if (!mDeviceInfo.isOnline) {
                ToastUtil.showMessage(activity(), R.string.device_offline_not_upgrade);
                return;
            }
            //升级的拦截处理
            if (mConfigJson != null) {
                JSONObject itemUpdateJsonObject = mConfigJson.getJSONObject(ITEM_CLICK_UPGRADE_TYPE);
                if (itemUpdateJsonObject != null) {
                    String title = itemUpdateJsonObject.getString(INTERCEPT_TITLE);
                    // A missing or empty title disables interception and falls through to the
                    // upgrade page; the subtitle may be null.
                    if (!TextUtils.isEmpty(title)) {
                        itemUpdateDialog(title, itemUpdateJsonObject.getString(INTERCEPT_SUB_TITLE));
                        return;
                    }
                }
            }

            // isAL models open ALDeviceUpgradeActivity, all other models DeviceUpgradeActivity.
            if (IotPlatformUtils.isAL(mDeviceInfo.getModel())) {
                startActivity(ALDeviceUpgradeActivity.createIntent(activity(), mDeviceInfo));
            } else {
                startActivity(DeviceUpgradeActivity.createIntent(activity(), mDeviceInfo));
            }
        } else if (v == mDeviceShareItem) {
            startActivity(CommShareDeviceListActivity.createIntent(activity(), mDeviceInfo));
        } else if (v == mDeviceVerifyItem) {
            startActivity(SecurityPinCodeSettingActivity.createIntent(activity(), mDeviceInfo));
        } else if (v == mDeviceFAQItem) {
            // With a device, the common help page gets it in a fresh bundle; without one, the
            // feedback page opens with a bundle from BundlePool.
            if (mDeviceInfo != null) {
                Bundle bundle = new Bundle();
                bundle.putParcelable(IntentConstant.INTENT_KEY_DEVICE_INFO, mDeviceInfo);
                Router.getInstance().toUrl(activity(), "link://feedback/pages/CommonHelp", bundle);
            } else {
                Bundle bundle = BundlePool.obtain();
                Router.getInstance().toUrl(activity(), "link://feedback/pages/Feedback", bundle);
            }
        } else if (v == mDeviceChangeWIFIItem) {
            // The Wi-Fi change row opens showDelDeviceDialog, whose confirmation removes the
            // device and opens the FastLink home page.
            showDelDeviceDialog();
        } else if (v == mDeviceRemoveItem) {
            doDelCamera();

        } else if (v == mLegalInformation) {
            doStartLegalInformation();
        }
    }

    @Override
    protected void initActivityNeed() {

    }

    /**
     * Opens CommLicenseActivity for the same device.
     */
    private void doStartLegalInformation() {
        startActivity(CommLicenseActivity.createIntent(activity(), mDeviceInfo));
    }

    /**
     * Rename dialog: the positive button ignores empty input, shows an illegal-nickname toast for
     * text that RegexUtils.matcherText matches, and otherwise sends the rename; the negative
     * button does nothing beyond the dialog's own closing.
     */
    private void doReNameDevice() {
        MLAlertDialog.Builder builder = new MLAlertDialog.Builder(activity());
        builder.setTitle(R.string.device_rename);
        builder.setEmojiCheckOpen(false);
        /**
         * 弹窗输入的内容，名称显示优先使用nickName，如果没有使用device别名
         */
        builder.setInputView(TextUtils.isEmpty(mDeviceInfo.getNickName()) ? mDeviceInfo.getName() : mDeviceInfo.getNickName(), true);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        builder.setPositiveButton(R.string.ok_button, (dialog, which) -> {
            String deviceName = builder.getInputView().getText().toString();
            if (TextUtils.isEmpty(deviceName)) {
                return;
            }
            if (RegexUtils.matcherText(deviceName)) {
                ToastUtil.showMessage(activity(), R.string.illegal_nickname);
                return;
            }
            // The name is read again from the input view, which holds the same text checked above.
            IndependentHelper.getCommDeviceManager().renameDevice(mDeviceInfo.getDeviceId(), builder.getInputView().getText().toString(), new ILCallback<String>() {
                @Override
                public void onFailed(ILException e) {
                    // Failure code 30000 shows the same illegal-nickname toast as the local check;
                    // any other code shows a generic change-failed toast.
                    if (e.getCode() == 30000) {
                        ToastUtil.showMessage(activity(), R.string.illegal_nickname);
                    } else {
                        ToastUtil.showMessage(activity(), R.string.comm_change_failed);
                    }
                }

                @Override
                public void onSuccess(String result) {
                    // Reads the input view a third time; an empty value leaves the stored nickname
                    // and the row unchanged.
                    String nickName = builder.getInputView().getText().toString();
                    if (TextUtils.isEmpty(nickName)) {
                        return;
                    }
                    // The new name is the device's nickname, which initView and the dialog show.
                    mDeviceInfo.setNickName(nickName);
                    // Resets the dialog input to the saved name so the builder matches the device.
                    builder.setInputView(nickName, true);
                    mDeviceNameItem.setInfo(mDeviceInfo.getNickName());
                }
            });
        });
        builder.show();
    }
    /**
     * 显示删除设备确认提示框
     */
    private void showDelDeviceDialog() {
        // Confirm dismisses the dialog, shows the progress dialog and removes the device; failure
        // only closes the progress dialog with no toast, while success opens the FastLink home
        // page through the host API and finishes this screen.
        final MLAlertDialog.Builder builder = new MLAlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.comm_setting_del_device));
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showXqProgressDialog(getResources().getString(R.string.wait_text));
                IndependentHelper.getCommDeviceManager().removeDevice(mDeviceInfo, new ILCallback<String>() {
                    @Override
                    public void onFailed(ILException e) {
                        cancelXqProgressDialog();
                    }

                    @Override
                    public void onSuccess(String result) {
                        cancelXqProgressDialog();
                        IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.FastLink, activity(), mDeviceInfo);
                        finish();
                    }
                });
            }
        });
        builder.show();
    }
    /**
     * Shows a non-cancelable notice with the given texts, no cancel button and an icon; both
     * decision callbacks are empty, so the notice only stops the upgrade page from opening.
     */
    private void itemUpdateDialog(String title, String subTitle) {
        ImiDialog imiDialog = ImiDialog.show(activity());
        imiDialog.setCancelButtonShow(false);
        imiDialog.setImageResourceIcon(R.drawable.low_power_tips_icon);
        imiDialog.setCancelable(false);
        imiDialog.setCanceledOnTouchOutside(false);
        imiDialog.setTitleText(title);
        imiDialog.setSubTitleText(subTitle);

        imiDialog.setOnClickDecisionListener(new ImiDialog.OnClickDecisionListener() {
            @Override
            public void onClickOk(View v) {

            }

            @Override
            public void onClickCancel(View v) {
            }
        });
    }

    /**
     * Asks for confirmation, then removes the device; unlike showDelDeviceDialog, success leads to
     * the home activity and both outcomes post their toast and dialog dismissal to the UI thread.
     */
    private void doDelCamera() {
        final ImiDialog imiDialog = ImiDialog.show(activity());
        imiDialog.setTitleText(R.string.del_device);
        imiDialog.setOnClickDecisionListener(new ImiDialog.OnClickDecisionListener() {
            @Override
            public void onClickOk(View v) {
                showXqProgressDialog(getResources().getString(R.string.wait_text));
                IndependentHelper.getCommDeviceManager().removeDevice(mDeviceInfo, new ILCallback<String>() {
                    @Override
                    public void onFailed(ILException exception) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showMessage(activity(), R.string.action_fail);
                                cancelXqProgressDialog();
                            }
                        });
                    }

                    @Override
                    public void onSuccess(String data) {
                        // The home activity is started and this screen finished before the posted
                        // toast and dialog cancel run.
                        gotoHomeActivity();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showMessage(activity(), R.string.action_success);
                                cancelXqProgressDialog();
                            }
                        });
                    }
                });
            }

            @Override
            public void onClickCancel(View v) {

            }
        });
    }

    /**
     * Cancelling any earlier dialog first keeps at most one on screen; setCancelable(false) blocks
     * back-button dismissal while removal runs.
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

    /**
     * Safe to call when no dialog is showing; the field is null afterwards.
     */
    private void cancelXqProgressDialog() {
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
    }

    /**
     * Starts the home screen by explicit package and class name with FLAG_ACTIVITY_CLEAR_TOP, then
     * finishes this screen.
     */
    private void gotoHomeActivity() {
        Intent intent = new Intent();
        intent.setClassName("com.veldevan.imihome", "com.veldevan.imihome.activity.ImiHomeMainActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Intent with no KEY_CLICK_HANDLE extra, so upgrade taps are never intercepted.
     */
    public static Intent createIntent(Context context, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, CommSettingActivity.class);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        return intent;
    }

    /**
     * handleClickType is the raw JSON text parsed in handleIntent, keyed by
     * ITEM_CLICK_UPGRADE_TYPE; null or empty disables interception.
     */
    public static Intent createIntent(Context context, DeviceInfo deviceInfo, String handleClickType) {
        Intent intent = new Intent(context, CommSettingActivity.class);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        intent.putExtra(KEY_CLICK_HANDLE, handleClickType);
        return intent;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * Forwards each property change event for this device to DeviceInfoChangeManager, which parses
     * it into mDeviceInfo so the held device stays current.
     */
    private final PropertyChangeListener mPropertyChangeListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            DeviceInfoChangeManager.getInstance(mDeviceInfo.getDeviceId())
                    .parseDevicePropertyChangeEvent(evt, mDeviceInfo);
        }
    };

    @Override
    public void setListener() {

        // Every field here is assigned in initView; calling this earlier would pass null views.
        mReturn.setOnClickListener(this);
        mDeviceNameItem.setOnClickListener(this);
        mDeviceUpgradeItem.setOnClickListener(this);
        mDeviceShareItem.setOnClickListener(this);
        mDeviceVerifyItem.setOnClickListener(this);
        mDeviceFAQItem.setOnClickListener(this);
        mDeviceChangeWIFIItem.setOnClickListener(this);
        mDeviceRemoveItem.setOnClickListener(this);
        mLegalInformation.setOnClickListener(this);


        // 设置设备状态变化的监听
        DeviceInfoChangeManager.getInstance(mDeviceInfo.getDeviceId())
                .addPropertyChangeListener(mPropertyChangeListener);
    }

    @Override
    public void onDestroy() {
        // The listener is removed through the manager looked up by the same device ID used in
        // setListener.
        super.onDestroy();
        // 添加了监听,必须在页面销毁时移除
        DeviceInfoChangeManager.getInstance(mDeviceInfo.getDeviceId())
                .removePropertyChangeListener(mPropertyChangeListener);
    }

    /**
     * 文字写入到粘贴板
     *
     * @param context
     * @param content
     */
    public static void copy(Context context, String content) {
        // Puts the text on the system clipboard as plain text with a null label, replacing the
        // current primary clip.
        ClipboardManager cm = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText(null, content);
        cm.setPrimaryClip(mClipData);
    }

}
