package com.veldevan.imihomemodulebase.listener;

import android.view.View;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.common.model.DeviceInfo;

/**
 * Callbacks raised from a device list row; each gets the row holder, the device and its adapter
 * position.
 */
public interface OnListListener {
    /**
     * 点击整体条目
     *
     * @param holder
     * @param deviceInfo
     * @param position
     */
    void enterItem(BaseRecyclerHolder holder, DeviceInfo deviceInfo, int position);

    /**
     * Deletes the row's device; holder and position identify which row the request came from.
     */
    void delItem(BaseRecyclerHolder holder, DeviceInfo deviceInfo, int position);

    /**
     * @param holder
     * @param deviceInfo
     * @param position
     * @param isPlaying  true  表示原来是正在播放,false表示原来是停止播放
     */
    void playItem(BaseRecyclerHolder holder, DeviceInfo deviceInfo, int position, boolean isPlaying);


    /**
     * 更新设备离线状态
     *
     * @param holder
     * @param position
     * @param deviceInfo
     */
    void deactivate(View holder, int position, DeviceInfo deviceInfo);
}
