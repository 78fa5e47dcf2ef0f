/*
 * Front end for logging events. Single events pass through the print cache strategy as a filter
 * and reach the report strategy only when it answers true. List events go straight to the report
 * strategy's reportList without that check. Both strategies come from the Builder, and
 * setPrintCache can swap the filter later.
 */
package com.telvelia.statistics.main.statistics;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telvelia.statistics.main.statistics.annotation.ReportType;
import com.telvelia.statistics.main.statistics.strategy.IEventLogReportStrategy;

import java.util.List;
import java.util.Map;

public class IMIStatisticsEvent implements IEventLog {

    public static final String PRINT_KEY = "Print_KEY";

    private final IEventLogReportStrategy mIEventLogReportStrategy;
    private IPrintCacheStrategy mIPrintCacheStrategy;

    public IMIStatisticsEvent(Builder builder) {
        this.mIEventLogReportStrategy = builder.mIEventLogReportStrategy;
        this.mIPrintCacheStrategy = builder.mIPrintCacheStrategy;
    }

    @Override
    public void event(@ReportType int reportType, String key, Object value) {
        // Passes a null map, so the report strategy receives no extra parameters.
        event(reportType,key,value,null);
    }

    @Override
    public void eventList(@ReportType int reportType, String key, List<Map<String, Object>> list) {
        mIEventLogReportStrategy.reportList(reportType,key,list);
    }

    @NonNull
    @Override
    public IPrintCacheStrategy getPrintCache() {
        return mIPrintCacheStrategy;
    }

    public boolean isPrint(@ReportType int reportType, String key, Object value,@Nullable Map<String, Object> map) {
        return mIPrintCacheStrategy.getPrint(reportType,key,value,map);
    }

    @Override
    public void setPrintCache(IPrintCacheStrategy printCache) {
        // The new filter takes effect from the next event call.
        this.mIPrintCacheStrategy = printCache;
    }

    @Override
    public void event(@ReportType int reportType, String key, Object value, Map<String, Object> map) {
        // The filter sees the same four arguments that would be reported; a false answer drops the
        // event silently.
        if(!this.isPrint(reportType, key, value, map)) return;
        this.mIEventLogReportStrategy.report(reportType, key, value, map);
    }


    /**
     * setCountReportStrategy must be called before build; otherwise both strategies stay null and
     * the first event call fails with a NullPointerException.
     */
    public static class Builder {
        public IEventLogReportStrategy mIEventLogReportStrategy;
        public IPrintCacheStrategy mIPrintCacheStrategy;

        private Context context;

        public Builder(Application context) {
            this.context = context;
        }

        public Builder() {
        }

        public IMIStatisticsEvent build() {
            return new IMIStatisticsEvent(this);
        }

        public Builder setCountReportStrategy(IEventLogReportStrategy strategy,
                                              IPrintCacheStrategy printCache) {
            this.mIEventLogReportStrategy = strategy;
            this.mIPrintCacheStrategy = printCache;
            return this;
        }

    }
}
