/*
 * Loads motion alarm events for one device and keeps every item seen in alarmItems. loadDataSource
 * fetches records from the camera server and merges only unseen items into the cache. It lets the
 * MOVE type service classify those new items, copies the resulting alarmType onto the cached
 * entries and then returns the whole cache. getAlarmItemList and removeAll read and shrink the
 * same cache.
 */
package com.melvenex.cameralib.ui.alarm.source.alarmdate;

import android.util.Log;

import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.model.DeviceInfo;
import com.melvenex.cameralib.ui.alarm.bean.AlarmItem;
import com.melvenex.cameralib.ui.alarm.source.alarmtype.AlarmType;
import com.melvenex.cameralib.ui.alarm.source.alarmtype.AlarmTypeFactory;
import com.melvenex.cameralib.ui.alarm.source.alarmtype.IAlarmTypeService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * description ：管理运动侦测的数据
 */
public class AlarmDataMotion extends AlarmDataSourceBase {
    /**
     * Keyed by AlarmItem.videoObject. It grows across loads and only removeAll shrinks it, so it
     * outlives any single page.
     */
    protected Map<String, AlarmItem> alarmItems = new HashMap<>();

    public AlarmDataMotion(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    /**
     * Returns a new ArrayList snapshot in HashMap order, which is unspecified, so callers that
     * need an order must sort it.
     */
    final List<AlarmItem> mapToList(Map<String, AlarmItem> map) {
        Collection<AlarmItem> collection = map.values();
        return new ArrayList<>(collection);
    }

    /**
     * 合并集合,返回增量
     * 以AlarmItem.videoObject作为key合并,重复的过滤掉
     */
    @SuppressWarnings("all")
    final Map<String, AlarmItem> mergeAlarmItem(Map<String, AlarmItem> alarmItems, List<AlarmItem> list) {
        // Mutates the passed cache and returns only what was added. For example, cache {A} with
        // list [A, B, B] yields result {B} and cache {A, B}, because the second B is already a key
        // by then.
        Map<String, AlarmItem> result = new HashMap<>();
        if (list == null || list.size() == 0) {
            return result;
        }
        for (int i = 0; i < list.size(); i++) {
            //重复数据不加入
            if (alarmItems.containsKey(list.get(i).videoObject))
                continue;
            AlarmItem alarmItem = list.get(i);
            if (alarmItem != null) {
                alarmItems.put(alarmItem.videoObject, alarmItem);
                result.put(alarmItem.videoObject, alarmItem);
            }
        }
        return result;
    }

    @Override
    public List<AlarmItem> getAlarmItemList(int alarmType) {
        List<AlarmItem> tmpList;
        // MOVE and PEOPLE lists come from the alarm type services; any other value falls back to
        // the full local cache.
        switch (alarmType) {
            case AlarmType.MOVE:
                IAlarmTypeService moveTypeService = AlarmTypeFactory.create(AlarmType.MOVE, deviceInfo);
                tmpList = moveTypeService.getAlarmItemList();
                break;
            case AlarmType.PEOPLE:
                IAlarmTypeService peopleTypeService = AlarmTypeFactory.create(AlarmType.PEOPLE, deviceInfo);
                tmpList = peopleTypeService.getAlarmItemList();
                break;
            default:
                tmpList = mapToList(alarmItems);
                break;
        }

        // The comparator subtracts the first item's time from the second's and casts the result to
        // int. For times 100 and 200, compare(item100, item200) returns 100, so the 200 item is
        // placed first.
        Collections.sort(tmpList, new Comparator<AlarmItem>() {
            @Override
            public int compare(AlarmItem o1, AlarmItem o2) {
                return (int) (o2.time - o1.time);
            }
        });
        return tmpList;
    }

    @Override
    public void loadDataSource(final long endTime, final long startTime, int limit, final AlarmDataCallback callback) {
        // Passes endTime, startTime and limit through to the camera server. callback may be null,
        // since every use of it is checked.
        cameraServer.getAlarmDeviceData("event", "motion", endTime, deviceInfo.getDeviceId(), startTime, limit, new ImiCallback<JSONArray>() {
            @Override
            public void onFailed(int errorCode, String msg) {
                if (callback != null)
                    callback.onFailed(errorCode, msg);
            }

            @Override
            public void onSuccess(JSONArray jsonArray) {
                List<AlarmItem> alarmItemLists = new ArrayList<>();
                // A null or empty response yields an empty list, which merges to nothing and
                // returns the current cache unchanged.
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        AlarmItem alarmItem = AlarmItem.parse(jsonArray.optJSONObject(i));
                        alarmItem.isV2 = false;//标记是v1数据
                        alarmItemLists.add(alarmItem);
                    }
                }
                final Map<String, AlarmItem> addAlarmItems = mergeAlarmItem(alarmItems, alarmItemLists);
                // Nothing new arrived, so classification is skipped and the existing cache is
                // reported at once.
                if (addAlarmItems.size() == 0) {
                    if (callback != null)
                        callback.onSuccess(mapToList(alarmItems));
                    return;
                }
                List<AlarmItem> items = mapToList(addAlarmItems);
                IAlarmTypeService alarmTypeService = AlarmTypeFactory.create(AlarmType.MOVE, deviceInfo);
                // Only the newly added items are classified. If this fails they stay in
                // alarmItems, so later loads treat them as duplicates and never classify them
                // again.
                alarmTypeService.filterData(items, new IAlarmTypeService.AlarmTypeDataCallback() {
                    @Override
                    public void onFailed(int errorCode, String msg) {
                        if (callback != null)
                            callback.onFailed(errorCode, msg);
                    }

                    @Override
                    public void onSuccess(List<AlarmItem> items) {

                        // Results are matched back by videoObject, and only alarmType is copied.
                        // Returned items that are absent from the cache are ignored.
                        for (int i = 0; i < items.size(); i++) {
                            AlarmItem item = items.get(i);
                            AlarmItem cachedItem = alarmItems.get(item.videoObject);
                            if (cachedItem != null) {
                                if (item.alarmType != cachedItem.alarmType) {
                                    cachedItem.alarmType = item.alarmType;
                                }
                            }
                        }
                        if (callback != null)
                            callback.onSuccess(mapToList(alarmItems));
                    }
                });
            }
        });
    }

    @Override
    public int removeAll(List<AlarmItem> alarmLists) {
        // Each item is dropped from alarmItems by videoObject. MOVE and PEOPLE items are also
        // removed from their type service, with the outcome logged; other types only leave the
        // cache.
        for (int i = 0; i < alarmLists.size(); i++) {
            AlarmItem item = alarmLists.get(i);
            alarmItems.remove(item.videoObject);
            switch (item.alarmType) {
                case AlarmType.MOVE:
                    Log.d("AlarmDataMotion", "removeAll: " + AlarmTypeFactory.create(AlarmType.MOVE, deviceInfo).removeAlarmItem(item.videoObject));
                    break;
                case AlarmType.PEOPLE:
                    Log.d("AlarmDataMotion", "removeAll: " + AlarmTypeFactory.create(AlarmType.PEOPLE, deviceInfo).removeAlarmItem(item.videoObject));
                    break;
            }

        }
        return 0;
    }
}
