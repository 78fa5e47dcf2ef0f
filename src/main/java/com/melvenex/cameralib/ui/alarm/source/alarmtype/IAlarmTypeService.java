/*
 * Contract for an alarm type filter: filterData narrows a list asynchronously and reports through
 * AlarmTypeDataCallback, after which getAlarmItemList and removeAlarmItem work on the kept items.
 */
package com.melvenex.cameralib.ui.alarm.source.alarmtype;

import com.melvenex.cameralib.ui.alarm.bean.AlarmItem;

import java.util.List;

public interface IAlarmTypeService {

    void filterData(List<AlarmItem> list, AlarmTypeDataCallback callback);

    List<AlarmItem> getAlarmItemList();

    int removeAlarmItem(String videoObject);


    public interface AlarmTypeDataCallback {
        /**
         * Error code reported when filtering is given a null or empty list.
         */
        int ERROR_CODE_SIZE_NULL = -1;
        void onFailed(int errorCode, String msg);

        void onSuccess(List<AlarmItem> alarmListFilter);
    }
}
