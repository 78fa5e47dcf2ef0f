/*
 * Strategy that decides through getPrint whether IMIStatisticsEvent reports a single event, and
 * that stores and reads a boolean for each event name.
 */
package com.telvelia.statistics.main.statistics;

import com.telvelia.statistics.main.statistics.annotation.ReportType;

import java.util.Map;

public interface IPrintCacheStrategy {
    public boolean saveUserIsAddPlan(boolean userIsAddPlan, String eventName);

    public boolean getUserIsAddPlan(String eventName);

    public boolean getPrint(@ReportType int reportType, String key, Object value,Map<String, Object> map);

    public interface IPrintCallback {
        public boolean getPrint(@ReportType int reportType, String key, Object value,Map<String, Object> map);
    }
}
