package com.telvelia.statistics.main;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * Contract for the statistics backend; the single shown implementation is ALStatisticsReportImpl.
 */
public interface IStatisticsReport {

    /**
     * 初始化
     *
     * @param context 上下文
     * @param config  init 相关参数
     */
    void init(@NonNull Context context, @NonNull StatisticsConfig config);

    /**
     * 上报日志
     *
     * @param eventName 事件名
     * @param extraMap  事件参数
     */
    void reportCustomEvent(@NonNull String eventName, @NonNull Map<String, String> extraMap);

    /**
     * 更新上报信息 如果上报参数有变化的情况 可以调用这个方法更新上报参数, 以便后续的日志重新上报
     *
     * @param context 上下文
     * @param config  init 相关参数
     */
    void updateReportInfo(@NonNull Context context, @NonNull StatisticsConfig config);

}
