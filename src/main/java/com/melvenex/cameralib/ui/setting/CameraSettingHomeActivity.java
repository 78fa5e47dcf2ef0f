/*
 * Shows the camera settings home screen, a list of items that each open another settings screen or
 * run an action on the device. initView looks up the item views and hides the reboot and alarm
 * items for shared devices on the AL platform. setListener routes every item to onClick, which
 * picks the action by comparing the clicked view with each field and logs a click event for most
 * items. Reboot and delete each ask for confirmation first, then show a non-cancelable progress
 * dialog while an asynchronous call runs, and their callbacks return to the UI thread to close it.
 * The properties object built in initData is what the reboot call uses, and mDeviceInfo is the
 * device state shared by every action.
 */
package com.melvenex.cameralib.ui.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.iot.aep.component.router.Router;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.protocol.properties.IPropertiesCallback;
import com.veldevan.independent.ui.setting.CommSettingActivity;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.independent.utils.IntentConstant;
import com.veldevan.independent.utils.IotPlatformUtils;
import com.veldevan.iot.manager.properties.base.BaseDeviceProperties;
import com.fentaria.utils.CustomToast;
import com.fentaria.utils.UIUtils;
import com.telvelia.statistics.main.statistics.EventLogHelper;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.alibaba.ui.setting.ALAlarmCloudSettingActivity;
import com.melvenex.cameralib.alibaba.ui.setting.NewALAlarmSettingActivity;
import com.melvenex.cameralib.device.MZCameraDevice;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;
import com.melvenex.cameralib.ui.BaseCameraPluginActivity;
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemView;

import org.json.JSONArray;

/**
 * 设置首页
 */
public class CameraSettingHomeActivity extends BaseCameraPluginActivity<MZCameraDevice> implements View.OnClickListener {

    /**
     * Title-bar back view; onClick finishes the activity when it is tapped.
     */
    private View mReturn;
    private SettingsItemView mAlarmSetting;
    private SettingsItemView mCameraSetting;
    private SettingsItemView mStorageSetting;
    private SettingsItemView mCommSetting;
    private SettingsItemView mDelSetting;
    private SettingsItemView mRebootSetting;
    /**
     * Holds at most one progress dialog: showXqProgressDialog replaces it and
     * cancelXqProgressDialog clears it back to null.
     */
    private XQProgressDialog mXQProgressDialog;
    private SettingsItemView mFrqHelp;
    /**
     * Property handle for this device; reboot sends its restart method through it, so it must be
     * set before a reboot is confirmed.
     */
    private BaseDeviceProperties<CameraPropertiesMethod> mDeviceProperties;

    @Override
    public void initData() {
        // Built from the device info supplied by the base activity.
        mDeviceProperties = CameraManagerSDK.getCameraDeviceProperties(getDeviceInfo());
    }

    /**
     * The intent carries no extras, so this screen reads nothing from it.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, CameraSettingHomeActivity.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_camera_setting_home;
    }

    /**
     * Nothing extra to prepare for this screen.
     */
    @Override
    protected void initActivityNeed() {

    }

    /**
     * The incoming intent is ignored; device data comes from the base activity.
     */
    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    public void initView() {
        // This screen has no overflow action, so the "more" button is hidden.
        findView(R.id.title_bar_more).setVisibility(View.GONE);
        ((TextView) findView(R.id.title_bar_title)).setText(R.string.my_setting);

        mCameraSetting = (SettingsItemView) findView(R.id.camera_setting_item);
        mAlarmSetting = (SettingsItemView) findView(R.id.alarm_setting_item);
        mStorageSetting = (SettingsItemView) findView(R.id.storage_setting_item);
        mCommSetting = (SettingsItemView) findView(R.id.comm_setting_item);
        mRebootSetting = (SettingsItemView) findView(R.id.camera_reboot_device);
        mDelSetting = (SettingsItemView) findView(R.id.camera_delete_device);
        // The delete item starts hidden, yet setListener and onClick still handle it.
        mDelSetting.setVisibility(View.GONE);

        mFrqHelp = (SettingsItemView) findView(R.id.camera_frq_help);

        mReturn = findView(R.id.title_bar_return);
        // The base initView runs after every item view has been found; mDeviceInfo is read only
        // after it returns.
        super.initView();
        // Both checks must pass: a shared device on the AL platform loses reboot and alarm, while
        // an owned AL device or any non-AL device keeps both.
        if (IotPlatformUtils.isAL(mDeviceInfo.getModel())) {
            if (mDeviceInfo.getShare()) {
                UIUtils.goneViews(mRebootSetting, mAlarmSetting);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity; the comm setting, return and help branches log no event.
        if (view == mCameraSetting) {
            doGotoCameraSetting();
            EventLogHelper.click("camera_settingNumber", getDevOption());
        } else if (view == mAlarmSetting) {
            // 跳转到报警设置页面
            doGotoAlarmSetting();
            EventLogHelper.click("HouseAssistantNumber", getDevOption());
        } else if (view == mStorageSetting) {
            // 跳转到存储空间管理的页面
            doGotoStorageSetting();
            EventLogHelper.click("setting_record", getDevOption());
        } else if (view == mCommSetting) {
            // 跳转到设备设置页面
            doGotoCommSetting();
        } else if (view == mRebootSetting) {
            doRebootCamera();
            EventLogHelper.click("RebootNumber", getDevOption());
        } else if (view == mDelSetting) {
            doDelCamera();
            EventLogHelper.click("DeleteNumber", getDevOption());
        } else if (view == mReturn) {
            this.finish();
        } else if (view == mFrqHelp) {
            gotoFrqHelp();
        }
    }

    @Override
    public void setListener() {
        // Every item is registered, including the hidden delete item.
        mReturn.setOnClickListener(this);
        mCameraSetting.setOnClickListener(this);
        mAlarmSetting.setOnClickListener(this);
        mStorageSetting.setOnClickListener(this);
        mCommSetting.setOnClickListener(this);
        mRebootSetting.setOnClickListener(this);
        mDelSetting.setOnClickListener(this);
        mFrqHelp.setOnClickListener(this);
    }

    @Override
    public BasePresenter getPresenter() {
        // The screen uses no presenter.
        return null;
    }

    /**
     * 删除相机
     */
    private void doDelCamera() {
        // Delete flow: confirm first, then remove the device and report the result.
        MLAlertDialog.Builder builder = new MLAlertDialog.Builder(activity());
        builder.setMessage(getResources().getString(R.string.del_device));
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(R.string.ok_button,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showXqProgressDialog(getResources().getString(R.string.wait_text));
                        // Both callbacks post their UI work with runOnUiThread, so the toast and
                        // the dialog close run on the main thread whatever thread the callback
                        // uses.
                        IndependentHelper.getCommDeviceManager().removeDevice(mDeviceInfo, new ILCallback<String>() {
                            @Override
                            public void onFailed(ILException e) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showMessage(activity(), R.string.action_fail);
                                        cancelXqProgressDialog();
                                    }
                                });
                            }

                            @Override
                            public void onSuccess(String s) {
                                // finishParent runs directly in the callback, before the success
                                // toast is posted.
                                finishParent(null);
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
                });
        builder.show();
    }

    /**
     * 重启相机
     */
    private void doRebootCamera() {
        // This builder gets the activity itself as context, while the delete flow passes
        // activity().
        MLAlertDialog.Builder builder = new com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.setting_reset));
        builder.setMessage(getResources().getString(R.string.setting_restart));
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(R.string.ok_button,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showXqProgressDialog(getResources().getString(R.string.loading));
                        // The restart method takes no arguments, so an empty JSONArray is sent.
                        mDeviceProperties.callMethod(CameraPropertiesMethod.RESTART_DEVICE, new JSONArray(), new IPropertiesCallback<String>() {
                            @Override
                            public void onSuccess(String s) {
                                activity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        cancelXqProgressDialog();
                                        CustomToast.showToast(activity(), getString(R.string.settings_set_success), Toast.LENGTH_SHORT);
                                    }
                                });
                            }

                            @Override
                            public void onFailed(int i, String s) {
                                activity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        cancelXqProgressDialog();
                                    }
                                });
                            }
                        });
                    }
                });
        builder.show();
    }

    /**
     * 跳转到设备设置
     */
    private void doGotoCommSetting() {
        startActivity(CommSettingActivity.createIntent(activity(), mDeviceInfo));
    }

    /**
     * 跳转到报警设置页面
     */
    private void doGotoAlarmSetting() {
        // Only a device whose model is exactly this string opens the new alarm screen; every other
        // model opens the cloud alarm screen.
        startActivity(TextUtils.equals(mDeviceInfo.getModel(), "a1Ikkj5vsiK") ? NewALAlarmSettingActivity.createIntent(activity()) : ALAlarmCloudSettingActivity.createIntent(activity()));
    }

    /**
     * 跳转到摄像头设置页面
     */
    private void doGotoCameraSetting() {
        startActivity(CameraSettingsActivity.createIntent(activity()));
    }

    /**
     * 跳转到存储空间管理的页面
     */
    private void doGotoStorageSetting() {
        startActivity(FileManagerSettingActivity.createIntent(activity()));
    }

    private void showXqProgressDialog(String msg) {
        // Cancelling first means a second call never leaves an earlier dialog showing with no
        // field pointing at it.
        cancelXqProgressDialog();
        mXQProgressDialog = new XQProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it while the request runs; only the callbacks
        // close it.
        mXQProgressDialog.setCancelable(false);
        mXQProgressDialog.setMessage(msg);
        mXQProgressDialog.show();
    }

    private void cancelXqProgressDialog() {
        // The null check makes repeated calls harmless, and resetting to null marks that no dialog
        // is showing.
        if (null != mXQProgressDialog) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
    }

    private void gotoFrqHelp() {
        // With device info, the common help page opens and receives the device as a parcelable;
        // without it, the feedback page opens with a bundle from the pool.
        if (null != mDeviceInfo) {
            Bundle bundle = new Bundle();
            bundle.putParcelable(IntentConstant.INTENT_KEY_DEVICE_INFO, mDeviceInfo);
            Router.getInstance().toUrl(activity(), "link://feedback/pages/CommonHelp", bundle);
        } else {
            Bundle bundle = BundlePool.obtain();
            Router.getInstance().toUrl(activity(), "link://feedback/pages/Feedback", bundle);
        }
    }

}
