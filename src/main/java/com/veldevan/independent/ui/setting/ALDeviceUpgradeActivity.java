/*
 * Shows the device's firmware information when the page opens, and the upgrade button asks the
 * device manager to start an upgrade. After the manager accepts, the page sends a new query
 * through the base class's mHandler every PROGRESS_INTERVAL ms. Each answer goes to
 * showUpgradeInfo, which decides whether another query is posted. mPolling is the state these
 * methods share: it is set when an upgrade starts or is reported running, and cleared on failure,
 * on completion and in onDestroy. handleIntent must set mDeviceInfo before initData runs, and
 * initView must run before setListener, because setListener uses mUpgradeBtn.
 */
package com.veldevan.independent.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.model.UpdateInfo;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.R;
import com.veldevan.independent.utils.IndependentHelper;

/**
 * 固件升级: shows the device's firmware and the newest one; the upgrade button asks the cloud to
 * upgrade, and the page then asks for the progress every few seconds until the upgrade has
 * finished or failed.
 */
public class ALDeviceUpgradeActivity extends BaseImiActivity implements View.OnClickListener {

    /**
     * Delay in milliseconds between two progress queries, so 3 seconds.
     */
    private static final long PROGRESS_INTERVAL = 3000;

    /**
     * The device whose firmware is shown. It is read from the extra key_device_deviceinfo, which
     * this class's createIntent and the subclass's createIntent both write.
     */
    protected DeviceInfo mDeviceInfo;
    private TextView mCurrentVersion;
    private TextView mNewVersion;
    private TextView mContent;
    private TextView mState;
    private Button mUpgradeBtn;
    /**
     * True while the page follows an upgrade. It decides whether a failed query is retried, and
     * whether an upgrade that is no longer running is shown as done.
     */
    private boolean mPolling;

    /**
     * One runnable instance is always posted, so the single removeCallbacks call in onDestroy
     * cancels whichever query is pending.
     */
    private final Runnable mProgressRunnable = this::queryUpgradeInfo;

    public static Intent createIntent(Context context, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, ALDeviceUpgradeActivity.class);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        return intent;
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    protected void handleIntent(Intent intent) {
        mDeviceInfo = intent.getParcelableExtra("key_device_deviceinfo");
        // Without a device the page closes. initData checks for null again, so no query is sent
        // with a missing device.
        if (mDeviceInfo == null) {
            finish();
        }
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_upgrade;
    }

    @Override
    public void initView() {
        mCurrentVersion = findView(R.id.upgrade_current_version);
        mNewVersion = findView(R.id.upgrade_new_version);
        mContent = findView(R.id.upgrade_content);
        mState = findView(R.id.upgrade_state);
        mUpgradeBtn = findView(R.id.upgrade_btn);
    }

    @Override
    public void initData() {
        if (mDeviceInfo != null) {
            queryUpgradeInfo();
        }
    }

    @Override
    public void setListener() {
        findView(R.id.title_bar_return).setOnClickListener(this);
        mUpgradeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_return) {
            finish();
        } else if (id == R.id.upgrade_btn) {
            startUpgrade();
        }
    }

    private void startUpgrade() {
        // Only an explicit FALSE blocks the upgrade; a null isOnline lets the request go.
        if (Boolean.FALSE.equals(mDeviceInfo.isOnline)) {
            ToastUtil.showMessage(activity(), R.string.device_offline_not_upgrade);
            return;
        }
        // Disabled so the request cannot be sent twice; this method re-enables it only when the
        // request fails.
        mUpgradeBtn.setEnabled(false);
        IndependentHelper.getCommDeviceManager().updateFirmware(mDeviceInfo, new ILCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                runOnUiThread(() -> {
                    mPolling = true;
                    // The state reads 0 until the first query answers, one interval later.
                    mState.setText(getString(R.string.device_upgrade_progress, 0));
                    mHandler.postDelayed(mProgressRunnable, PROGRESS_INTERVAL);
                });
            }

            @Override
            public void onFailed(ILException e) {
                runOnUiThread(() -> {
                    mUpgradeBtn.setEnabled(true);
                    mState.setText(R.string.device_upgrade_failed);
                });
            }
        });
    }

    private void queryUpgradeInfo() {
        IndependentHelper.getCommDeviceManager().checkFirmwareUpgradeInfo(mDeviceInfo, new ILCallback<UpdateInfo>() {
            @Override
            public void onSuccess(UpdateInfo info) {
                runOnUiThread(() -> showUpgradeInfo(info));
            }

            @Override
            public void onFailed(ILException e) {
                runOnUiThread(() -> {
                    // An answer that arrives after the page is finishing changes nothing and does
                    // not post another query, so the retry chain ends.
                    if (isFinishing()) {
                        return;
                    }
                    ToastUtil.showMessage(activity(), R.string.request_fail);
                    // While polling, a failed query is retried after the same interval, so a
                    // network error does not end the following of an upgrade.
                    if (mPolling) {
                        mHandler.postDelayed(mProgressRunnable, PROGRESS_INTERVAL);
                    }
                });
            }
        });
    }

    private void showUpgradeInfo(UpdateInfo info) {
        if (isFinishing() || info == null) {
            return;
        }
        mCurrentVersion.setText(getString(R.string.device_upgrade_current, String.valueOf(info.getCurrentVersion())));
        mNewVersion.setText(getString(R.string.device_upgrade_new, String.valueOf(info.getNewVersion())));
        mContent.setText(info.getUpdateContent());
        UpdateInfo.UPGRADE_STATE state = info.getUpgradeState();
        // Depends on the declaration order of UPGRADE_STATE: every state declared after
        // OTA_STATE_INSTALLED counts as a failure, so reordering the enum changes this branch.
        // Polling stops here and no query is posted.
        if (state != null && state.ordinal() > UpdateInfo.UPGRADE_STATE.OTA_STATE_INSTALLED.ordinal()) {
            mPolling = false;
            mState.setText(R.string.device_upgrade_failed);
            // The button comes back only if the cloud still reports a newer firmware.
            mUpgradeBtn.setEnabled(info.isNeedUpdate());
        } else if (info.isUpgrading()) {
            // The cloud is still upgrading: its progress is shown and asked for again.
            mState.setText(getString(R.string.device_upgrade_progress, info.getUpgradeProgress()));
            mUpgradeBtn.setEnabled(false);
            mPolling = true;
            // Each answer that says the upgrade is running posts the next query, so the chain
            // lives only as long as the upgrade runs.
            mHandler.postDelayed(mProgressRunnable, PROGRESS_INTERVAL);
        } else if (mPolling) {
            // An upgrade this page started is no longer running and did not fail.
            mPolling = false;
            mState.setText(R.string.device_upgrade_done);
            mUpgradeBtn.setEnabled(false);
        } else {
            // Reached when no upgrade runs and none was started here. If nothing is newer the page
            // says so; otherwise the state text is left as it is.
            if (!info.isNeedUpdate()) {
                mState.setText(R.string.device_upgrade_latest);
            }
            mUpgradeBtn.setEnabled(info.isNeedUpdate());
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the flag and removing the pending runnable ends the query chain with the page.
        mPolling = false;
        mHandler.removeCallbacks(mProgressRunnable);
        super.onDestroy();
    }
}
