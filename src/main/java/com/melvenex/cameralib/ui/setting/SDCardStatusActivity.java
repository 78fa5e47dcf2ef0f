/*
 * Shows the camera's SD card state and free space, and offers format and eject. initData first
 * picks the model's status codes and then loads the status. showStatus turns the reply into text
 * and enables the buttons from those same codes. callCard sends a format or eject method with an
 * empty argument array. A success toasts and calls initData again to reread the card; a failure
 * only toasts. Every asynchronous reply checks isValid before it touches a view.
 */
package com.melvenex.cameralib.ui.setting;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.iot.protocol.properties.IPropertiesCallback;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.device.MZCameraDevice;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.model.SDCardInfo;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;
import com.melvenex.cameralib.ui.BaseCameraPluginActivity;
import com.melvenex.cameralib.ui.sdcard.wapper.ISDCardCode;
import com.melvenex.cameralib.ui.sdcard.wapper.SDCardCodeFactory;
import com.melvenex.cameralib.utils.FileSizeUtil;
import com.melvenex.cameralib.utils.Util;

import org.json.JSONArray;

/**
 * SD card of the camera: its status and space, with format and eject. A format or eject that the
 * camera accepts sets RESULT_OK, so the page that opened this one reads the status again.
 */
public class SDCardStatusActivity extends BaseCameraPluginActivity<MZCameraDevice> implements View.OnClickListener {

    /**
     * Status codes of this model. They are set in initData before loadStatus runs, so showStatus
     * can compare against them.
     */
    protected ISDCardCode mSdCardCode;
    private TextView mStatusView;
    private TextView mSpaceView;
    private View mFormatButton;
    private View mOutButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_sdcard_status;
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.title_bar_title)).setText(R.string.sdcard_title);
        findViewById(R.id.title_bar_more).setVisibility(View.GONE);
        mStatusView = findViewById(R.id.sdcard_status);
        mSpaceView = findViewById(R.id.sdcard_space);
        mFormatButton = findViewById(R.id.sdcard_format);
        mOutButton = findViewById(R.id.sdcard_out);
    }

    @Override
    public void setListener() {
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        mFormatButton.setOnClickListener(this);
        mOutButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Created before the load, so showStatus never meets a null code set. It is rebuilt on
        // every initData, which also runs after a format or eject.
        mSdCardCode = SDCardCodeFactory.create(mDeviceInfo.getModel());
        loadStatus(new ImiCallback<SDCardInfo>() {
            @Override
            public void onSuccess(SDCardInfo info) {
                // The reply can come after the page has closed, so isValid guards the views.
                if (isValid()) {
                    showStatus(info);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if (isValid()) {
                    mStatusView.setText(R.string.retrieve_data_fail);
                }
            }
        });
    }

    /**
     * Asks the camera for the card's status and space.
     */
    protected void loadStatus(ImiCallback<SDCardInfo> callback) {
        CameraManagerSDK.getSdcardFileManager(mDeviceInfo).getSdCardStatus(callback, true);
    }

    /**
     * The camera reports the space in bytes.
     */
    protected String formatSize(long size) {
        return FileSizeUtil.formatFileSizeNoB(size);
    }

    protected void showStatus(SDCardInfo info) {
        mStatusView.setText(Util.getSdCardStatus(getResources(), info.mStatus, mDeviceInfo.getModel()));
        mSpaceView.setText(getString(R.string.sdcard_space, formatSize(info.mFreeSize), formatSize(info.mTotalSize)));
        // The card counts as present unless the status is the model's no-card or ejected code.
        // Format stays enabled for any present state except formatting, for example a card that
        // needs formatting. Eject is enabled only for the normal state.
        boolean present = info.mStatus != mSdCardCode.stateNo() && info.mStatus != mSdCardCode.stateOut();
        mFormatButton.setEnabled(present && info.mStatus != mSdCardCode.stateForming());
        mOutButton.setEnabled(present && info.mStatus == mSdCardCode.stateYes());
    }

    private void callCard(CameraPropertiesMethod method, int successText) {
        // Sends the method with no arguments. Both reply branches post to runOnUiThread before
        // they touch the page.
        CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).callMethod(method, new JSONArray(), new IPropertiesCallback<String>() {
            @Override
            public void onSuccess(String result) {
                runOnUiThread(() -> {
                    if (!isValid()) {
                        return;
                    }
                    // Set before the reload, so the result holds even if the later status read
                    // fails.
                    setResult(Activity.RESULT_OK);
                    ToastUtil.showMessage(activity(), successText);
                    // Rereads the status, so the buttons follow the card's new state. For example,
                    // a card now formatting disables the format button.
                    initData();
                });
            }

            @Override
            public void onFailed(int code, String msg) {
                runOnUiThread(() -> {
                    if (isValid()) {
                        ToastUtil.showMessage(activity(), R.string.set_failed);
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; clicks from any other id are ignored.
        int id = v.getId();
        if (id == R.id.title_bar_return) {
            finish();
        } else if (id == R.id.sdcard_format) {
            callCard(CameraPropertiesMethod.sdCardformat, R.string.sdcard_format_success);
        } else if (id == R.id.sdcard_out) {
            callCard(CameraPropertiesMethod.sdCardOut, R.string.sdcard_out_success);
        }
    }
}
