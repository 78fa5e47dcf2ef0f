/*
 * Shows a camera's storage settings screen, with rows for SD card status, record mode and NAS
 * backup, and keeps them in step with the device's cloud properties. initData builds code tables
 * for the device model and calls refreshUI at once from cached values. It also asks the cloud for
 * fresh SD card status and motion record values, then redraws again when that call ends, whether
 * it succeeds or fails. The SD card row opens a status screen for a result, and onActivityResult
 * refreshes the status when it returns. The record row opens a three-option dialog that writes the
 * choice to the cloud. The backup row fetches the NAS config and opens an info or discovery
 * screen. refreshUI writes to the three row views found in initView, so those views must be bound
 * before it runs.
 */
package com.melvenex.cameralib.ui.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.iot.protocol.properties.IPropertiesCallback;
import com.veldevan.independent.utils.IotPlatformUtils;
import com.veldevan.iot.manager.properties.base.BaseDeviceProperties;
import com.telvelia.statistics.main.statistics.EventLogHelper;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.alibaba.ui.setting.ALSDCardStatusActivity;
import com.melvenex.cameralib.device.MZCameraDevice;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.manager.nas.NASInfo;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;
import com.melvenex.cameralib.ui.BaseCameraPluginActivity;
import com.melvenex.cameralib.ui.sdcard.wapper.IRecordCode;
import com.melvenex.cameralib.ui.sdcard.wapper.ISDCardCode;
import com.melvenex.cameralib.ui.sdcard.wapper.RecordCodeFactory;
import com.melvenex.cameralib.ui.sdcard.wapper.SDCardCodeFactory;
import com.melvenex.cameralib.ui.setting.nas.NASDiscoveryActivity;
import com.melvenex.cameralib.ui.setting.nas.NASInfoActivity;
import com.melvenex.cameralib.utils.Util;
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemView;

/**
 * 文件系统管理
 */
public class FileManagerSettingActivity extends BaseCameraPluginActivity<MZCameraDevice> {

    /**
     * Cached device properties: refreshUI and the click handlers read them synchronously, and
     * updatePropertyCloud and setPropertyCloud keep them current.
     */
    private BaseDeviceProperties<CameraPropertiesMethod> mCameraProperties;
    /**
     * Model-specific SD card status codes, compared with the integer status property to decide
     * which rows are enabled.
     */
    public ISDCardCode mSdCardCode;

    private XQProgressDialog mXQProgressDialog;

    /**
     * Record mode picked in the dialog: set to the current property when the dialog opens, changed
     * by the option rows and sent only when OK is pressed.
     */
    private String mRecordStatus = "";

    /**
     * refreshUI only ever enables mSmbBackupItem, in its last branch, and never disables it.
     */
    private SettingsItemView mSDCardItem,mSmbBackupItem,mRecordModel;
    private IRecordCode mRecordCode;

    /**
     * Request code shared by both SD card status screens, so onActivityResult treats their results
     * the same way.
     */
    private final int SD_CARD_STATUS = 1001;

    public static Intent createIntent(Context context) {
        return new Intent(context,FileManagerSettingActivity.class);
    }

    @Override
    protected void initActivityNeed() {

    }

    /**
     * Creates the dialog lazily and cancels it if it is already showing before setting its
     * message, so a dialog that is reused starts from a hidden state.
     */
    private void initProgressDialog() {
        if (mXQProgressDialog == null) {
            mXQProgressDialog = new XQProgressDialog(activity());
        }
        if (mXQProgressDialog.isShowing()) {
            mXQProgressDialog.cancel();
        }
        mXQProgressDialog.setMessage(getString(R.string.smb_waiting));
        mXQProgressDialog.setCancelable(true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.file_setting_activity;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {
        // Both code tables depend on the device model, so status and record values mean different
        // things on different models.
        mSdCardCode = SDCardCodeFactory.create(mDevice.getModel());
        mRecordCode = RecordCodeFactory.create(mDevice.getModel());
        mCameraProperties = CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo);
        // Requests both properties in one call; the failure callback also redraws, so the rows
        // fall back to whatever values are cached.
        mCameraProperties.updatePropertyCloud( new CameraPropertiesMethod[]{CameraPropertiesMethod.ATTR_KEY_SDCARD_STATUS, CameraPropertiesMethod.ATTR_KEY_MOTION_RECORD}, new IPropertiesCallback<String>() {
            @Override
            public void onSuccess(String value) {
                // Stops the redraw once the activity is closing, because the callback can arrive
                // after the screen is gone.
                if (isFinishing()) {
                    return;
                }
                refreshUI();
            }

            @Override
            public void onFailed(int code, String error) {
                if (isFinishing()) {
                    return;
                }
                refreshUI();
            }

        });
        // Redraws right away from cached values, without waiting for the asynchronous cloud reply
        // above.
        refreshUI();
    }



    private void refreshUI() {
        // Reads the cached integer SD card status; every enable decision below depends on it.
        int status = mCameraProperties.getIntProperty(CameraPropertiesMethod.ATTR_KEY_SDCARD_STATUS);

        mSDCardItem.setInfo(Util.getSdCardStatus(getResources(), status, mDevice.getModel()));

        // 设置录像方式UI
        String record = mCameraProperties.getStringProperty(CameraPropertiesMethod.ATTR_KEY_MOTION_RECORD);

        // Any record value that equals neither the event code nor the close code, including null
        // or empty, is shown as the "always" label.
        if (TextUtils.equals(record, mRecordCode.eventRecord())) {
            mRecordModel.setInfo(getString(R.string.setting_record_model_move));
        } else if (TextUtils.equals(record, mRecordCode.closeRecord())) {
            mRecordModel.setInfo(getString(R.string.setting_record_model_close));
        } else {
            mRecordModel.setInfo(getString(R.string.setting_record_model_always));
        }

        // With no card, the SD row and the record row are both disabled. If the card is out or
        // needs formatting, the SD row stays clickable but the record mode is locked. Any other
        // status enables all three rows.
        if (status == mSdCardCode.stateNo()) {
            mSDCardItem.setEnabled(false);
            mRecordModel.setEnabled(false);

        } else if (status == mSdCardCode.stateOut() || status == mSdCardCode.stateNeedFormat()) {
            mRecordModel.setEnabled(false);
            mSDCardItem.setEnabled(true);

        } else {
            mSDCardItem.setEnabled(true);
            mSmbBackupItem.setEnabled(true);
            mRecordModel.setEnabled(true);
        }

    }

    @Override
    public void initView() {
        // Hides the title bar's "more" button, which this screen does not use.
        findViewById(R.id.title_bar_more).setVisibility( View.GONE);
        ((TextView) findViewById(R.id.title_bar_title)).setText(R.string.more_store_setting);

        mRecordModel = (SettingsItemView)findViewById(R.id.settings_sdcard_record);
        mSDCardItem = (SettingsItemView)findViewById(R.id.settings_sdcard);
        mSmbBackupItem =  (SettingsItemView) findViewById(R.id.settings_smb_backup);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a RESULT_OK return from the status screen triggers the refresh. The screen redraws
        // first from cache, then fetches the new status; a failed fetch is ignored and leaves the
        // cached display.
        if (requestCode == SD_CARD_STATUS && resultCode == RESULT_OK) {
            refreshUI();
            mCameraProperties.updatePropertyCloud(new CameraPropertiesMethod[]{CameraPropertiesMethod.ATTR_KEY_SDCARD_STATUS}, new IPropertiesCallback<String>() {
                @Override
                public void onSuccess(String value) {
                    if (isFinishing()) {
                        return;
                    }
                    refreshUI();
                }

                @Override
                public void onFailed(int code, String error) {

                }
            });
        } else {
            // Results for any other request code, or for a non-OK return, are passed to the base
            // class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void setListener() {
        //返回键
        findViewById(R.id.title_bar_return).setOnClickListener(v -> finish());
        //查看SDCard信息
        mSDCardItem.setOnClickListener(v -> {
            // Models for which isAL is true open ALSDCardStatusActivity, and all others open
            // SDCardStatusActivity; both use the same request code.
            if(IotPlatformUtils.isAL(mDevice.getModel())) {
                startActivityForResult(new Intent(), ALSDCardStatusActivity.class.getName(),SD_CARD_STATUS);
            } else {
                startActivityForResult(new Intent(), SDCardStatusActivity.class.getName(),SD_CARD_STATUS);
            }
            EventLogHelper.click("SDCardStatusNumber",getDevOption());
        });
        //文件系统备份
        mSmbBackupItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-reads the cached status on each click. A missing card or a card that is out
                // shows a hint dialog whose OK button only closes it. A card that needs formatting
                // still goes on to the NAS flow.
                int status = mCameraProperties.getIntProperty(CameraPropertiesMethod.ATTR_KEY_SDCARD_STATUS);
                if (status == mSdCardCode.stateNo() || status == mSdCardCode.stateOut()) {
                    MLAlertDialog.Builder builder = new MLAlertDialog.Builder(activity());
                    builder.setMessage(R.string.nas_no_sdcard_hint);
                    builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.create().show();

                } else {
                    // mCameraDevice is checked here separately from mDevice; if it is null, a
                    // data-fetch failure toast is shown instead of starting the NAS flow.
                    if (mCameraDevice != null) {
                        startNAS();
                    } else {
                        ToastUtil.showMessage(activity(), R.string.retrieve_data_fail);
                    }
                }

            }
        });
        //设置录像方式
        mRecordModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MLAlertDialog.Builder builder = new MLAlertDialog.Builder(activity());
                builder.setTitle(R.string.setting_record_model_setting);

                // Takes a snapshot of the current mode so the option rows can change mRecordStatus
                // without touching the cached property.
                mRecordStatus = mCameraProperties.getStringProperty(CameraPropertiesMethod.ATTR_KEY_MOTION_RECORD);

                View parentView = LayoutInflater.from(activity()).inflate(R.layout.file_setting_record_item, null);
                builder.setView(parentView);

                builder.setNegativeButton(R.string.cancel, null);

                builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty selection sends nothing.
                        if (TextUtils.isEmpty(mRecordStatus)) {
                            return;
                        }
                        String currentStatus = mCameraProperties.getStringProperty(CameraPropertiesMethod.ATTR_KEY_MOTION_RECORD);
                        // Writes to the cloud only when the choice differs from the cached value.
                        // For example, opening the dialog on event record and tapping row 2 again
                        // leaves the values equal, so no request is made.
                        if (!mRecordStatus.equals(currentStatus)) {
                            mCameraProperties.setPropertyCloud(CameraPropertiesMethod.ATTR_KEY_MOTION_RECORD, mRecordStatus, new IPropertiesCallback<String>() {
                                @Override
                                public void onSuccess(String value) {
                                    if (isFinishing()) {
                                        return;
                                    }
                                    // On success, shows a toast and redraws so the record row's
                                    // label shows the new cached value.
                                    Toast.makeText(activity(), R.string.settings_set_success, Toast.LENGTH_SHORT).show();
                                    refreshUI();
                                }

                                @Override
                                public void onFailed(int code, String error) {
                                    if (isFinishing()) {
                                        return;
                                    }
                                    // On failure, only a toast is shown; the row keeps its old
                                    // label.
                                    Toast.makeText(activity(), R.string.set_failed,Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        dialog.dismiss();
                    }
                });
                final TextView text1 = parentView.findViewById(R.id.text1);
                final TextView text2 = parentView.findViewById(R.id.text2);
                final TextView text3 = parentView.findViewById(R.id.text3);
                final TextView title1 = parentView.findViewById(R.id.title1);
                final TextView title2 = parentView.findViewById(R.id.title2);
                final TextView title3 = parentView.findViewById(R.id.title3);
                final ImageView select1 = parentView.findViewById(R.id.select_icon1);
                final ImageView select2 = parentView.findViewById(R.id.select_icon2);
                final ImageView select3 = parentView.findViewById(R.id.select_icon3);
                final MLAlertDialog dialog = builder.create();

                // Highlights the starting row: row 2 for event, row 1 for always, and row 3 for
                // close or any other value.
                if (TextUtils.equals(mRecordStatus, mRecordCode.eventRecord())) {
                    select2.setVisibility(View.VISIBLE);
                    text2.setSelected(true);
                    title2.setSelected(true);
                } else if (TextUtils.equals(mRecordStatus, mRecordCode.alwaysRecord())) {
                    select1.setVisibility(View.VISIBLE);
                    text1.setSelected(true);
                    title1.setSelected(true);
                } else {
                    select3.setVisibility(View.VISIBLE);
                    text3.setSelected(true);
                    title3.setSelected(true);
                }

                // Selecting row 2 clears rows 1 and 3, highlights row 2 and sets the event code.
                // Nothing is sent until OK is pressed.
                View.OnClickListener clickListener = new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        select3.setVisibility(View.INVISIBLE);
                        text3.setSelected(false);
                        title3.setSelected(false);
                        select2.setVisibility(View.VISIBLE);
                        text2.setSelected(true);
                        title2.setSelected(true);
                        select1.setVisibility(View.INVISIBLE);
                        text1.setSelected(false);
                        title1.setSelected(false);
                        mRecordStatus = mRecordCode.eventRecord();
                        // Logs which option was tapped, as "2" here, "1" for row 1 and "3" for row
                        // 3.
                        EventLogHelper.click("SDCardRecordMode","2",getDevOption());
                    }
                };
                parentView.findViewById(R.id.layout2).setOnClickListener(clickListener);
                // Row 1 follows the same pattern and sets the always-record code.
                parentView.findViewById(R.id.layout1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        select3.setVisibility(View.INVISIBLE);
                        text3.setSelected(false);
                        title3.setSelected(false);
                        select1.setVisibility(View.VISIBLE);
                        text1.setSelected(true);
                        title1.setSelected(true);
                        select2.setVisibility(View.INVISIBLE);
                        text2.setSelected(false);
                        title2.setSelected(false);
                        mRecordStatus = mRecordCode.alwaysRecord();
                        EventLogHelper.click("SDCardRecordMode","1",getDevOption());

                    }
                });
                // Row 3 follows the same pattern and sets the close code.
                parentView.findViewById(R.id.layout3).setOnClickListener(v2 -> {
                    select3.setVisibility(View.VISIBLE);
                    text3.setSelected(true);
                    title3.setSelected(true);
                    select1.setVisibility(View.INVISIBLE);
                    text1.setSelected(false);
                    title1.setSelected(false);
                    select2.setVisibility(View.INVISIBLE);
                    text2.setSelected(false);
                    title2.setSelected(false);

                    mRecordStatus = mRecordCode.closeRecord();
                    EventLogHelper.click("SDCardRecordMode","3",getDevOption());

                });
                // The dialog is shown only after all views are bound and the listeners are
                // attached.
                dialog.show();
                EventLogHelper.click("RecordModeNumber",getDevOption());
            }
        });
    }

    /**
     * Shows a progress dialog while the NAS config is fetched. A non-null result with a nonzero
     * state opens NASInfoActivity; a null result or state 0 opens NASDiscoveryActivity. A failed
     * fetch shows a toast instead.
     */
    private void startNAS() {
        if (mXQProgressDialog == null) {
            // Creates the dialog only on the first call, so later calls reuse the same instance.
            initProgressDialog();
        }
        mXQProgressDialog.show();
        CameraManagerSDK.getNASManager(mDeviceInfo).getNASConfig(new ImiCallback<NASInfo>() {
            @Override
            public void onSuccess(NASInfo result) {
                if (isFinishing()) {
                    return;
                }
                // The progress dialog is dismissed before moving on to the next screen, and also
                // on failure below.
                mXQProgressDialog.dismiss();
                if (result != null && result.getState() != 0) {
                    startActivity(new Intent(), NASInfoActivity.class.getName());
                } else {
                    startActivity(new Intent(), NASDiscoveryActivity.class.getName());
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if (isFinishing()) {
                    return;
                }
                mXQProgressDialog.dismiss();
                ToastUtil.showMessage(activity(), R.string.retrieve_data_fail);
            }
        });
    }


    @Override
    protected void handleIntent(Intent intent) {

    }
}
