/*
 * Callbacks that keep point-to-point data apart from broadcast data, each wrapped in CommData.
 */
package com.veldevan.link.lancomm.inter;

import com.veldevan.link.lancomm.data.CommData;

public interface DataListener {


    /**
     * 收到单个通讯数据
     * @param commData
     */
    void onCommandArrive(CommData commData);


    /**
     * 收到广播数据
     * @param broadcastData
     */
    void onBroadcastArrive(CommData broadcastData);
}
