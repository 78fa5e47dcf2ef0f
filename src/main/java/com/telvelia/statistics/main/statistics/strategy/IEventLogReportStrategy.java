/*
 * Contract for the sending layer that IMIStatisticsEvent uses. It has calls for one event with
 * data, one event with data and extra parameters, a list of parameter maps, and parameters alone.
 */
package com.telvelia.statistics.main.statistics.strategy;

import androidx.annotation.Nullable;

import com.telvelia.statistics.main.statistics.annotation.ReportType;

import java.util.List;
import java.util.Map;

public interface IEventLogReportStrategy {


    public void report(@ReportType int reportType, String key,Object data);

    public void reportList(@ReportType int reportType, String key,List<Map<String, Object>> list);

    public void report(@ReportType int reportType, String key, Object value,@Nullable Map<String, Object> map);

    public void reportNoneAuth(@ReportType int reportType, String key,Map<String, Object> map);
}
