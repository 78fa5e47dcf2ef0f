package com.veldevan.common.iot.protocol.properties;

import com.veldevan.common.protocol.IFutureTest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Describes one device property, with a local cached value and cloud get, set and call operations.
 * The error codes run from -3 to -1.
 */
public interface IProperties<T> extends IFutureTest<T> {

    /**
     * A general failure. The two codes below are more specific.
     */
    int ERROR_FAIL = -3;
    /**
     * Used when the device argument is null.
     */
    int ERROR_TYPE_DEVICE_NULL = -2;
    /**
     * Used when the device's info is null.
     */
    int ERROR_TYPE_INFO_NULL = -1;

    /**
     * 获取本地属性
     *
     * @param device 待描述设备对象
     * @return 属性值对象
     */
    Object getProperty(T device);


    /**
     * 更新本地属性
     *
     * @param device 待描述设备对象
     * @param prop   属性值对象
     */
    void updatePropertyLocal(T device, Object prop);

    /**
     * 更新云端属性
     *
     * @param callback 请求结果回调
     */
    void updatePropertyCloud(IPropertiesCallback<String> callback);

    /**
     * 更新云端属性
     *
     * @param device  设备列表对象
     * @param callback 请求结果回调
     */
    void updatePropertyCloud(T[] device, IPropertiesCallback<String> callback);

    /**
     * 获取属性
     *
     * @param callback 请求结果回调
     */
    void getPropertyCloud(T device, IPropertiesCallback<String> callback);

    /**
     * 设置属性
     *
     * @param device  设备对象
     * @param callback 请求结果回调
     */
    void setPropertyCloud(T device, Object value, IPropertiesCallback<String> callback);

    /**
     * Lists the names to subscribe to for property change pushes.
     */
    List<String> generateSubscribeList();

    /**
     * 获取指定属性的整型值
     *
     * @param device       设备对象
     * @param defaultValue 默认值
     * @return 整型值
     */
    int getIntProperty(T device, int defaultValue);

    /**
     * 获取指定属性的字符串值
     *
     * @param device       设备对象
     * @param defaultValue 默认值
     * @return 字符串值
     */
    String getStringProperty(T device, String defaultValue);


    /**
     * 获取指定属性的布尔值
     *
     * @param device       设备对象
     * @param defaultValue 默认值
     * @return 布尔值
     */
    boolean getBooleanProperty(T device, boolean defaultValue);

    /**
     * 调用云端方法
     *
     * @param callback 请求结果回调
     */
    void callMethod(T device, JSONArray array, IPropertiesCallback<String> callback);

    /**
     * 调用云端方法
     *
     * @param callback 请求结果回调
     */
    void callMethod(T device, JSONObject json, IPropertiesCallback<String> callback);

    /**
     * 获取设置属性的接口命令
     *
     * @return 字符串类型的接口命令
     */
    String getSetMethod(T device);

    /**
     * 获取查询属性的接口命令
     *
     * @return 字符串类型的接口命令
     */
    String getGetMethod(T device);
}
