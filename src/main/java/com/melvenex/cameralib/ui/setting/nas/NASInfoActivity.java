/*
 * Shows the camera's NAS target and runs its actions through the device's NAS manager. initData
 * first shows the manager's local info, if any, then asks the camera for the config and shows the
 * reply. This fills the page at once and then corrects it. showInfo records whether the state is 1
 * in mSyncing, which the sync button passes back. Every action shares afterAction: a toast, then
 * either a reload or closing the page on success, and only a toast on failure.
 */
package com.melvenex.cameralib.ui.setting.nas;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.ToastUtil;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.device.MZCameraDevice;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.manager.nas.NASInfo;
import com.melvenex.cameralib.manager.nas.NASManager;
import com.melvenex.cameralib.manager.nas.NASServer;
import com.melvenex.cameralib.ui.BaseCameraPluginActivity;

/**
 * The camera's NAS backup: the share and folder it writes to, and the actions on it (pause or
 * resume syncing, clear the folder, stop using the NAS).
 */
public class NASInfoActivity extends BaseCameraPluginActivity<MZCameraDevice> implements View.OnClickListener {

    private TextView mServerView;
    private TextView mDirView;
    private TextView mSyncView;
    /**
     * True when the state shown last was 1; false until the first showInfo runs.
     */
    private boolean mSyncing;

    public static Intent createIntent(Context context) {
        return new Intent(context, NASInfoActivity.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_nas_info;
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.title_bar_title)).setText(R.string.nas_info_title);
        findViewById(R.id.title_bar_more).setVisibility(View.GONE);
        mServerView = findViewById(R.id.nas_server);
        mDirView = findViewById(R.id.nas_dir);
        mSyncView = findViewById(R.id.nas_sync);
    }

    @Override
    public void setListener() {
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        mSyncView.setOnClickListener(this);
        findViewById(R.id.nas_clear).setOnClickListener(this);
        findViewById(R.id.nas_reset).setOnClickListener(this);
    }

    @Override
    public void initData() {
        NASManager nasManager = CameraManagerSDK.getNASManager(mDeviceInfo);
        // The local info gives an immediate display while the camera's reply is awaited.
        if (nasManager.getLocalInfo() != null) {
            showInfo(nasManager.getLocalInfo());
        }
        nasManager.getNASConfig(new ImiCallback<NASInfo>() {
            @Override
            public void onSuccess(NASInfo info) {
                runOnUiThread(() -> {
                    if (isValid()) {
                        showInfo(info);
                    }
                });
            }

            @Override
            public void onFailed(int code, String msg) {
                runOnUiThread(() -> {
                    if (isValid()) {
                        ToastUtil.showMessage(activity(), R.string.retrieve_data_fail);
                    }
                });
            }
        });
    }

    private void showInfo(NASInfo info) {
        NASServer server = info.getServer();
        // A config without a server blanks both lines instead of failing.
        mServerView.setText(server == null ? "" : server.getName() + "  " + server.getAddr());
        mDirView.setText(server == null ? "" : server.getDir());
        // state 1 is syncing, any other set-up state is paused
        mSyncing = info.getState() == 1;
        mSyncView.setText(mSyncing ? R.string.nas_sync_stop : R.string.nas_sync_start);
    }

    /**
     * close chooses between finishing the page and reloading the config after a success.
     */
    private ImiCallback<Object> afterAction(boolean close) {
        return new ImiCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                runOnUiThread(() -> {
                    if (!isValid()) {
                        return;
                    }
                    ToastUtil.showMessage(activity(), R.string.settings_set_success);
                    if (close) {
                        finish();
                    } else {
                        // Reloads the config, so the sync label changes only after the camera
                        // reports the new state.
                        initData();
                    }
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
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        NASManager nasManager = CameraManagerSDK.getNASManager(mDeviceInfo);
        if (id == R.id.title_bar_return) {
            finish();
        } else if (id == R.id.nas_sync) {
            // Passes mSyncing as last shown, so a tap before any info has arrived passes false.
            nasManager.sycStatus(mSyncing, afterAction(false));
        } else if (id == R.id.nas_clear) {
            nasManager.clearNAS(afterAction(false));
        } else if (id == R.id.nas_reset) {
            // Reset is the only action that closes the page on success.
            nasManager.resetNAS(afterAction(true));
        }
    }
}
