/*
 * Derives motion alarms as whatever the people filter does not keep. It copies the input, hands
 * the same input to the shared people filter, removes the items that filter returns, and tags the
 * rest MOVE. The result reaches the caller's callback on whichever thread the people filter calls
 * back on, which for the people filter is its worker thread.
 */
package com.melvenex.cameralib.ui.alarm.source.alarmtype;

import com.veldevan.common.model.DeviceInfo;
import com.melvenex.cameralib.ui.alarm.bean.AlarmItem;

import java.util.ArrayList;
import java.util.List;

public class AlarmTypeMove extends AlarmTypeBase {
    private List<AlarmItem> mAlarmItemArrayList = new ArrayList<>();

    public AlarmTypeMove(DeviceInfo info) {
        super(info);
    }

    @Override
    public void filterData(List<AlarmItem> list, AlarmTypeDataCallback callback) {
        // The working list is reset on each call, so getAlarmItemList reflects only the latest
        // filtering.
        mAlarmItemArrayList.clear();
        mAlarmItemArrayList.addAll(list);
        // 过滤有人和无人的数据
        IAlarmTypeService alarmTypePeople = AlarmTypeFactory.create(AlarmType.PEOPLE, deviceInfo);
        alarmTypePeople.filterData(list, new AlarmTypeDataCallback() {
            @Override
            public void onFailed(int errorCode, String msg) {
                // A null or empty input makes the people filter fail at once, so the caller gets
                // this failure instead of an empty move list.
                callback.onFailed(errorCode, msg);
            }

            @Override
            public void onSuccess(List<AlarmItem> alarmListFilter) {
                // 移除有人无人数据; 剩下的是移动数据
                mAlarmItemArrayList.removeAll(alarmListFilter);
                for (AlarmItem alarmItem : mAlarmItemArrayList) {
                    alarmItem.alarmType = AlarmType.MOVE;
                }
                callback.onSuccess(mAlarmItemArrayList);
            }
        });
    }

    @Override
    public List<AlarmItem> getAlarmItemList() {
        return mAlarmItemArrayList;
    }

    @Override
    public int removeAlarmItem(String videoObject) {
        // Removes the first item whose videoObject matches and returns 0, or returns -1 when none
        // matches.
        for (int i = 0; i < mAlarmItemArrayList.size(); i++) {
            AlarmItem alarmItem = mAlarmItemArrayList.get(i);
            if (alarmItem.videoObject.equals(videoObject)) {
                mAlarmItemArrayList.remove(mAlarmItemArrayList.get(i));
                return 0;
            }
        }
        return -1;
    }
}
