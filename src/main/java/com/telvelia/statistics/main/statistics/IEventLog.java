package com.telvelia.statistics.main.statistics;

import androidx.annotation.NonNull;

import com.telvelia.statistics.main.statistics.annotation.ReportType;

import java.util.List;
import java.util.Map;

/**
 * Facade that callers use to send statistics events. The print cache strategy decides whether an
 * event is reported at all.
 */
public interface IEventLog {

    /**
     * 上报一个事件
     *
     * @param reportType 事件类型
     * @param key        事件的唯一标识
     * @param value      附带上报的数据，Json格式数据
     */
    public void event(@ReportType int reportType, String key, Object value);

    /**
     * 上传一个全类型的事件
     * @param reportType 事件类型
     * @param key        事件的唯一标识
     * @param value      附带上报的数据，Json格式数据
     * @param map        附带上报的参数
     */
    public void event(@ReportType int reportType, String key, Object value, Map<String, Object> map);

    /**
     * 上传一个数组事件
     *
     * @param reportType 事件类型
     * @param key        事件的唯一标识
     * @param list       附带上报的数据，数组形式
     */
    public void eventList(@ReportType int reportType, String key, List<Map<String, Object>> list);

    /**
     * 获取上报缓存策略
     */
    @NonNull
    public IPrintCacheStrategy getPrintCache();

    /**
     * 动态设置上报缓存策略
     */
    public void setPrintCache(IPrintCacheStrategy printCache);
}
