/*
 * Source-retained int set for event types; IMIEventLogReportStrategyAl sends 0 as click, 1 as
 * monitor, 2 as crash and 3 as userAction.
 */
package com.telvelia.statistics.main.statistics.annotation;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({ReportType.MONITOR, ReportType.CLICK, ReportType.CRASH,ReportType.USERACTION})
@Retention(RetentionPolicy.SOURCE)
public @interface ReportType {

    public static final int MONITOR = 1;
    public static final int CLICK = 0;
    public static final int CRASH = 2;
    public static final int USERACTION = 3;

}
