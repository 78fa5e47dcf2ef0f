package com.veldevan.link.lancomm.inter;

import com.veldevan.link.lancomm.data.Device;

import java.util.HashMap;

/**
 * 设备搜索监听
 *
 */
public interface SearchListener {
    /**
     * 搜索开始前执行
     */
    public void onSearchStart();

    /**
     * 搜到了新的设备
     *
     * @param device
     */
    public void onSearchedNewOne(Device device);

    /**
     * 搜索结束结束后执行
     *
     * @param deviceMap
     */
    public void onSearchFinish(HashMap<String, Device> deviceMap);
}
