package com.veldevan.imihomemodule.adapter;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.common.model.DeviceInfo;

/**
 * description ：房间列表页面条目事件接口实现
 */
public interface OnRoomListListener {
    /**
     * 点击item全屏播放视频
     */
    void playItem(BaseRecyclerHolder holder, DeviceInfo item, int position, boolean plugAvailable);

    /**
     * 点击item不是全屏播放视频
     */
    void stopItem(BaseRecyclerHolder holder, DeviceInfo item, int position, boolean fromUser);

    /**
     * 删除item设备
     */
    void delItem(BaseRecyclerHolder holder, DeviceInfo item, int position);

    /**
     * 进入item控制页面
     */
    void enterItem(BaseRecyclerHolder holder, DeviceInfo item, int position);

}
