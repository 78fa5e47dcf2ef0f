/*
 * Shows one row per device with a firmware update, holding its icon, name, current and new
 * version, change notes, a pie progress bar and one action button. Binding a row stores its holder
 * by device id and calls refreshUI, which makes sure a 2500 ms polling timer exists for that
 * device and then picks the widgets' state from the upgrade state. Each timer tick asks the device
 * manager for fresh update info and repaints the row only if the holder still belongs to that
 * device. onPause disposes every timer, and the next refresh starts new ones.
 */
package com.veldevan.imihome.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.comm.BaseApplication;
import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.protocol.ICommDeviceManager;
import com.veldevan.common.iot.model.UpdateInfo;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.R;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.utils.IndependentHelper;
import com.fentaria.view.PieProgressBar;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class UpgradeDeviceAdapter extends ComRecyclerAdapter<UpdateInfo> {

    /**
     * Polling period in milliseconds between upgrade-state checks for one device.
     */
    private final int UPGRADE_TIME = 2500;
    /**
     * Incremented on every checkDeviceUpgradeState call, whether it succeeds or fails, for every
     * device. So the retry budget below is shared by all rows and all ticks.
     */
    int mRetryCount = 0;
    int MAX_RETRY_COUNT = 3;

    public UpgradeDeviceAdapter(Context context, List<UpdateInfo> datas) {
        super(context, datas);
    }


    /**
     * Active polling timer per device id. An entry that is missing or disposed makes
     * updateProgress start a new timer.
     */
    private Map<String, Disposable> disposableSet = new HashMap<>();

    /**
     * Maps a device id to the holder currently showing that device. Async callbacks check it so
     * that a recycled holder is not painted with another device's state.
     */
    private Map<String, BaseRecyclerHolder> mDeviceHolders = new HashMap<>();

    @Override
    public int getItemLayoutID(int viewType) {
        return R.layout.item_upgrade_view;
    }

    /**
     * Calls updateProgress first, so even finished or failed rows briefly get a timer. showFailure
     * and showFinish then dispose that same timer, so polling continues only for the downloading,
     * installing, waiting and needs-update states. A state not in the list falls through to
     * isNeedUpdate: false shows the open button, true shows the update button.
     */
    final void refreshUI(UpdateInfo info, BaseRecyclerHolder holder) {


        UpdateInfo.UPGRADE_STATE upgradeState = info.getUpgradeState();

        updateProgress(info.getDeviceInfo(), holder);

        if (upgradeState == UpdateInfo.UPGRADE_STATE.OTA_STATE_FAILED) {
            showFailure(info, holder);
        } else if (upgradeState == UpdateInfo.UPGRADE_STATE.OTA_STATE_DOWNLOADING
                || upgradeState == UpdateInfo.UPGRADE_STATE.OTA_STATE_DOWNLOADED) {
            showProgress(info, holder);
        } else if (upgradeState == UpdateInfo.UPGRADE_STATE.OTA_STATE_WAIT_INSTALL) {
            showWaitInstall(holder);
        } else if (upgradeState == UpdateInfo.UPGRADE_STATE.OTA_STATE_INSTALLING
                || upgradeState == UpdateInfo.UPGRADE_STATE.OTA_STATE_INSTALLED) {
            showInstalling(info, holder);
        } else if (!info.isNeedUpdate()) {
            showFinish(info, holder);
        } else {
            showUpdateInfo(holder);

        }
    }

    @Override
    public void convert(BaseRecyclerHolder holder, UpdateInfo info, int position, boolean isListItem) {

        ImageView iconView = holder.getView(R.id.upgrade_device_icon);
        // Looks up the icon through the server model table by the device's model string, with the
        // default drawable as placeholder and error image.
        String iconUrl = IMIServerConfigApi.getInstance().getIMIModels().getModel(info.getDeviceInfo().getModel()).getModelIcon();
        ImageUtils.getInstance().display(iconView, iconUrl, R.drawable.device_bg_default, R.drawable.device_bg_default);
        holder.setText(R.id.msg_system_item_title, info.getNickName());
        holder.setText(R.id.msg_system_item_date, String.format(context.getResources().getString(R.string.upgrade_cur_version), info.getCurrentVersion()));

        holder.setText(R.id.msg_system_item_content, String.format(context.getResources().getString(R.string.upgrade_new_version), info.getNewVersion()));

        holder.setText(R.id.upgrade_info, info.getUpdateContent());

        View progressRoot = holder.getView(R.id.rl_progress_root);
        TextView upgradeBtn = holder.getView(R.id.upgrade_btn);
        PieProgressBar progressBar = holder.getView(R.id.pb_progress);
        progressBar.setBackgroundResource(R.drawable.link_progress_filled_not);

        TextView textView = holder.getView(R.id.txt_progress);

        // Links the text view to the pie bar so the bar can write its own percentage label.
        progressBar.setPercentView(textView);

        // A recycled holder may still be stored under a previous device's id. This removes that
        // entry, one mapping to this holder, before re-keying it, so the old device's ticks stop
        // finding it.
        mDeviceHolders.values().remove(holder);
        mDeviceHolders.put(info.getDeviceInfo().getDeviceId(), holder);


        // 更新状态显示
        refreshUI(info, holder);

        // 升级按钮
        upgradeBtn.setOnClickListener(v -> {

            // The button's current label decides its action. The label set by showFinish means
            // open the device page, and any other label (update now, retry) starts a firmware
            // update.
            String msg = context.getResources().getString(R.string.upgrade_open);
            if (!TextUtils.equals(((TextView) v).getText().toString(), msg)) {
                // Shows the progress area at once, before the device manager answers, so the
                // button cannot be pressed twice.
                progressRoot.setVisibility(View.VISIBLE);
                upgradeBtn.setVisibility(View.INVISIBLE);

                IndependentHelper.getCommDeviceManager().updateFirmware(info.getDeviceInfo(), new ILCallback<Void>() {
                    @Override
                    public void onSuccess(Void data) {
                        // Ensures a polling timer runs for this device. If one is already active
                        // nothing new is created.
                        updateProgress(info.getDeviceInfo(), holder);

                    }

                    @Override
                    public void onFailed(ILException exception) {
                        if (exception.getCode() == ICommDeviceManager.DEVICE_OFFLINE) {
                            ToastUtil.showMessage(context, R.string.device_offline_tip);
                        }
                        // Visibility changes are posted to the global handler because this
                        // callback may arrive off the main thread. They bring the button back so
                        // the user can try again.
                        Handler handler = BaseApplication.getGlobalHandler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressRoot.setVisibility(View.GONE);
                                upgradeBtn.setVisibility(View.VISIBLE);
                            }
                        });

                    }
                });
            } else {
                // Opens the device's launcher page with a flag copied from the device info. The
                // broadcast lets whichever receiver handles this action close itself.
                Bundle bundle = BundlePool.obtain();
                bundle.putBoolean("key_start_core_rn", info.getDeviceInfo().isUseRn());
                IndependentHelper.getImiHostApi().startDevicePage(context, info.getDeviceInfo().getDeviceId(), ICommApi.PlugPage.LAUNCHER, bundle);
                context.sendBroadcast(new Intent("key_finish_ACTION"));

            }
        });
    }

    private void showWaitInstall(BaseRecyclerHolder holder) {
    }


    private void showFailure(UpdateInfo info, BaseRecyclerHolder holder) {

        // Stops polling for this device because no further progress is expected after a failure.
        timeDisposed(this.disposableSet.get(info.getDeviceInfo().getDeviceId()));


        View progressRoot = holder.getView(R.id.rl_progress_root);
        TextView upgradeBtn = holder.getView(R.id.upgrade_btn);

        progressRoot.setVisibility(View.GONE);
        upgradeBtn.setVisibility(View.VISIBLE);

        // The retry label differs from the open label, so a click on it runs updateFirmware again.
        upgradeBtn.setText(R.string.error_code_common_retry);
        upgradeBtn.setTextColor(context.getResources().getColor(R.color.white));
        upgradeBtn.setBackgroundResource(R.drawable.imi_comm_btn_select);

    }

    private void showFinish(UpdateInfo info, BaseRecyclerHolder holder) {

        // Stops polling once no update is needed, then turns the button into the open-device
        // action.
        timeDisposed(this.disposableSet.get(info.getDeviceInfo().getDeviceId()));

        View progressRoot = holder.getView(R.id.rl_progress_root);
        TextView upgradeBtn = holder.getView(R.id.upgrade_btn);

        progressRoot.setVisibility(View.GONE);
        upgradeBtn.setVisibility(View.VISIBLE);

        upgradeBtn.setText(R.string.upgrade_open);
        upgradeBtn.setTextColor(context.getResources().getColor(R.color.main_color));
        upgradeBtn.setBackgroundResource(R.drawable.imi_comm_btn_white_select);

    }


    private void showInstalling(UpdateInfo info, BaseRecyclerHolder holder) {
        View progressRoot = holder.getView(R.id.rl_progress_root);
        TextView upgradeBtn = holder.getView(R.id.upgrade_btn);
        PieProgressBar progressBar = holder.getView(R.id.pb_progress);

        progressRoot.setVisibility(View.VISIBLE);
        upgradeBtn.setVisibility(View.INVISIBLE);

        // Shows an installing label together with the reported progress value instead of a plain
        // percentage.
        progressBar.setShowText(context.getResources().getString(R.string.upgrade_installing), info.getUpgradeProgress());
    }

    private void showProgress(UpdateInfo info, BaseRecyclerHolder holder) {

        int progress = info.getUpgradeProgress();

        View progressRoot = holder.getView(R.id.rl_progress_root);
        TextView upgradeBtn = holder.getView(R.id.upgrade_btn);
        PieProgressBar progressBar = holder.getView(R.id.pb_progress);

        progressRoot.setVisibility(View.VISIBLE);
        upgradeBtn.setVisibility(View.INVISIBLE);
        progressBar.setPercent(progress);

    }

    private void showUpdateInfo(BaseRecyclerHolder holder) {

        View progressRoot = holder.getView(R.id.rl_progress_root);
        TextView upgradeBtn = holder.getView(R.id.upgrade_btn);

        progressRoot.setVisibility(View.GONE);
        upgradeBtn.setVisibility(View.VISIBLE);

        upgradeBtn.setText(R.string.update_now);

        upgradeBtn.setTextColor(context.getResources().getColor(R.color.white));
        upgradeBtn.setBackgroundResource(R.drawable.imi_comm_btn_select);

    }


    /**
     * Disposes only when a live timer exists, so null entries and repeated calls do nothing.
     */
    private void timeDisposed(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }


    /**
     * Polling is keyed by device id rather than by holder. Each tick reads the latest holder from
     * mDeviceHolders, so it follows the device when rows are rebound. interval emits its first
     * value only after one full period, so the first check runs 2500 ms after the start.
     */
    final void updateProgress(final DeviceInfo deviceInfo, BaseRecyclerHolder holder) {

        Disposable disposable = this.disposableSet.get(deviceInfo.getDeviceId());

        if (disposable == null || disposable.isDisposed()) {

            disposable = Observable.
                    // 设置轮询的间隔时间
                            interval(UPGRADE_TIME, TimeUnit.MILLISECONDS).
                    subscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) {
                            // Skips the check while no holder is registered for this device.
                            BaseRecyclerHolder current = mDeviceHolders.get(deviceInfo.getDeviceId());
                            if (current != null) {
                                checkDeviceUpgradeState(deviceInfo, current);
                            }
                        }
                    });

            this.disposableSet.put(deviceInfo.getDeviceId(), disposable);
        }

    }

    /**
     * With mRetryCount at 0, a failing check raises it to 1 and retries at once, then to 2 and 3,
     * and then to 4. Since 4 exceeds MAX_RETRY_COUNT (3), the failed image is shown after four
     * calls. Retries happen immediately, not on the next tick.
     */
    public void checkDeviceUpgradeState(final DeviceInfo deviceInfo, BaseRecyclerHolder holder) {

        mRetryCount++;
        IndependentHelper.getCommDeviceManager().checkFirmwareUpgradeInfo(deviceInfo, new ILCallback<UpdateInfo>() {
            @Override
            public void onSuccess(final UpdateInfo updateInfo) {
                Log.d("checkDeviceUpgradeState", "onSuccess: UpdateInfo " + updateInfo.toString());
                // =========== 切到主线程的方法 start ===========//
                BaseApplication.getGlobalHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Repaints only if the holder is still bound to this device, because the
                        // row may have been recycled while the request was in flight.
                        if (holder == mDeviceHolders.get(deviceInfo.getDeviceId())) {
                            refreshUI(updateInfo, holder);
                        }

                    }
                });
            }

            @Override
            public void onFailed(ILException e) {
                if (mRetryCount <= MAX_RETRY_COUNT) {

                    checkDeviceUpgradeState(deviceInfo, holder);

                } else {
                    BaseApplication.getGlobalHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (holder == mDeviceHolders.get(deviceInfo.getDeviceId())) {
                                // Marks the row with the failed image without changing the upgrade
                                // state or the button. The polling timer keeps running.
                                PieProgressBar progressBar = holder.getView(R.id.pb_progress);
                                progressBar.setBackgroundResource(R.drawable.update_img_failed);
                            }
                        }
                    });
                }

            }
        });

    }

    /**
     * Disposes every device's timer and empties the map so that later refreshUI or updateProgress
     * calls start fresh timers. Holder mappings and mRetryCount are left as they are.
     */
    public void onPause() {

        Iterator iterator = this.disposableSet.keySet().iterator();

        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            Disposable disposable = this.disposableSet.get(key);

            timeDisposed(disposable);

        }

        this.disposableSet.clear();
    }

}
