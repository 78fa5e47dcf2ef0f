/*
 * Mutable holder for one event's report type, key name and EventOption, filled in through setters.
 */
package com.telvelia.statistics.main.statistics.strategy.bean;

import com.telvelia.statistics.main.statistics.EventOption;

public class BasePointParams {
    private int          reportType;
    private String       keyName;
    private EventOption eventOption;

    public   EventOption getEventOption() {
        return eventOption;
    }
    public String getKeyName() {
        // A null or unset key name reads as an empty string, so callers never get null; an unset
        // report type reads as 0, which is ReportType.CLICK.
        return keyName == null?"":keyName;
    }
    public int getReportType() {
        return reportType;
    }
    public void setEventOption(EventOption eventOption) {
        this.eventOption = eventOption;
    }
    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }
    public void setReportType(int reportType) {
        this.reportType = reportType;
    }
}
