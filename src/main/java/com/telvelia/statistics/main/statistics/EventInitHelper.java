/*
 * Sets up the event logger in one call. Each initDefault builds an IMIEventLogReportStrategyAl
 * from either a server region or a full StatisticsConfig and attaches the common-field getter. It
 * then passes a builder carrying that strategy and the given print cache to EventLogHelper.init,
 * so calling it again replaces the logger EventLogHelper holds.
 */
package com.telvelia.statistics.main.statistics;

import android.app.Application;

import com.telvelia.statistics.main.StatisticsConfig;

public class EventInitHelper {

    /**
     * 初始化
     *
     * @param application 应用实例
     */
    public static void initDefault(Application application, IMIEventLogReportStrategyAl.ReportCommonGetter reportCommonGetter,
                                   int serverRegion, DefaultPrintCacheStrategy defaultPrintCacheStrategy) {
        IMIEventLogReportStrategyAl reportStrategy = new IMIEventLogReportStrategyAl(application, serverRegion);
        reportStrategy.setReportCommon(reportCommonGetter);
        EventLogHelper.init(new IMIStatisticsEvent.Builder(application)
                .setCountReportStrategy(reportStrategy, defaultPrintCacheStrategy));
    }

    /**
     * 初始化
     *
     * @param application 应用实例
     */
    public static void initDefault(Application application, IMIEventLogReportStrategyAl.ReportCommonGetter reportCommonGetter,
                                   StatisticsConfig statisticsConfig, DefaultPrintCacheStrategy defaultPrintCacheStrategy) {
        // Uses the given config as it is instead of deriving one from a region.
        IMIEventLogReportStrategyAl reportStrategy = new IMIEventLogReportStrategyAl(application, statisticsConfig);
        reportStrategy.setReportCommon(reportCommonGetter);
        EventLogHelper.init(new IMIStatisticsEvent.Builder(application)
                .setCountReportStrategy(reportStrategy, defaultPrintCacheStrategy));
    }

    /**
     * 初始化
     *
     * @param application 应用实例
     */
    public static void initDefault(Application application, int serverRegion, DefaultPrintCacheStrategy defaultPrintCacheStrategy) {
        // Passes a null common-field getter, so the strategy is set up without one.
        initDefault(application, null, serverRegion, defaultPrintCacheStrategy);
    }
}
