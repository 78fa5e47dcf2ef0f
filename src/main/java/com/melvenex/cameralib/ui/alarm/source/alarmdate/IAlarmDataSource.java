/*
 * Contract for the alarm data sources built by AlarmDataSourceFactory: load pages from the server,
 * read them back by alarm type, and drop items locally.
 */
package com.melvenex.cameralib.ui.alarm.source.alarmdate;

import com.melvenex.cameralib.ui.alarm.bean.AlarmItem;

import java.util.List;

/**
 * description ：报警接口数据操作
 * {@link AlarmDataSourceFactory#create(int, DeviceInfo)}
 */
public interface IAlarmDataSource {

    /**
     * 获取指定的数据集合
     */
    List<AlarmItem> getAlarmItemList(int alarmType);

    /**
     * 加载数据
     *
     * @param pageSize 每页加载大小
     * @param endTime  视频结束时间
     */
    void loadDataSource(long endTime, long startTime, int pageSize, AlarmDataCallback callback);

    /**
     * 移除本地数据
     */
    int removeAll(List<AlarmItem> alarmLists);

    /**
     * Results arrive asynchronously, and AlarmDataMotion passes its whole cache to onSuccess, not
     * just the newly loaded page.
     */
    interface AlarmDataCallback {

        int ERROR_CODE_SIZE_NULL = -1;

        void onFailed(int errorCode, String msg);

        void onSuccess(List<AlarmItem> items);
    }
}
