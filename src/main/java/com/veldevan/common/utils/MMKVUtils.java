/*
 * Stores lists as JSON strings in the app's MMKV store under a caller-given key and reads them
 * back. Gson type tokens pass the full List element type to ILJsonUtils for both directions.
 */
package com.veldevan.common.utils;

import com.veldevan.common.data.mmkv.AppMMKV;
import com.veldevan.common.model.DeviceInfo;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class MMKVUtils {

    public static List<DeviceInfo> getDeviceList(String key) {
        Type type = new TypeToken<List<DeviceInfo>>() {
        }.getType();
        return ILJsonUtils.fromJson(AppMMKV.getInstance().getString(key), type);
    }

    public static <T> List<T> getList(String key, Class<T> classOfT) {
        // getParameterized builds List<classOfT> at run time, so the element class reaches the
        // parser despite generic erasure.
        Type type = TypeToken.getParameterized(List.class, classOfT).getType();
        return ILJsonUtils.fromJson(AppMMKV.getInstance().getString(key), type);
    }

    public static void putDeviceList(String key, List<DeviceInfo> list) {
        Type type = new TypeToken<List<DeviceInfo>>() {
        }.getType();
        AppMMKV.getInstance().put(key, ILJsonUtils.toJson(list, type));
    }

    public static <T> void putList(String key, List<T> list) {
        Type type = new TypeToken<List<T>>() {
        }.getType();
        AppMMKV.getInstance().put(key, ILJsonUtils.toJson(list, type));
    }
}
