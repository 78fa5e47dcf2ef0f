package com.veldevan.imihome.pub;

import com.telvelia.statistics.main.statistics.IMIEventLogReportStrategyAl;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the same map instance it was given, so callers and later calls see each other's
 * changes.
 */
public final class CommonReportMapGetter implements IMIEventLogReportStrategyAl.ReportCommonGetter {
    private final Map<String, String> commonMap;

    public CommonReportMapGetter(Map<String, String> commonMap) {
        this.commonMap = commonMap;
    }

    @Override
    public final Map<String, Object> getReportCommonMap() {
        // Profile data is added to the shared map on every call before a copy of it is returned.
        SDKInitEnd.getCommonProperties(commonMap);
        return new HashMap<>(commonMap);
    }
}
