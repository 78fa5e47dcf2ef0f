/*
 * Static entry point to the statistics module: it owns one shared ALStatisticsReportImpl and
 * starts or stops a PrismMonitor. setServerRegion records the region, builds a StatisticsConfig
 * from it and the current debug flag, and passes that to updateReportInfo, which initializes the
 * reporter on first use. setDebug must therefore run before setServerRegion or initLogReport for
 * the flag to be passed along.
 */
package com.telvelia.statistics.main;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.telvelia.statistics.monitor.PrismMonitor;

public class StatisticsSDK {

    public final static ALStatisticsReportImpl mALStatisticsReportImpl = new ALStatisticsReportImpl();
    private static boolean isDebug;
    private static PrismMonitor.OnPrismMonitorListener mDefaultPrismMonitorListener;
    public static int sServerRegion;

    @NonNull
    public static IStatisticsReport get() {
        return mALStatisticsReportImpl;
    }

    public static void initLogReport(@NonNull Context context) {
        // Always uses the CN region; call setServerRegion directly for another one.
        setServerRegion(context, ServerRegion.CN_SERVER);
    }

    public static void initMonitor(@NonNull Application context) {
        PrismMonitor.getInstance().init(context);
    }


    public static void setDebug(boolean debug) {
        isDebug = debug;
    }

    public static void setServerRegion(@NonNull Context context, @ServerRegion int serverRegion) {
        sServerRegion = serverRegion;

        Log.d("statistics", "init called. ->  version_name: " + "1.0.5");

        // 调用 updateReportInfo 或者 init
        StatisticsConfig config = StatisticsConfigCreator.create(isDebug, serverRegion);
        IStatisticsReport report = get();
        report.updateReportInfo(context, config);
    }


    public static void startMonitor() {
        startMonitor(data -> Log.d("statistics", "onEvent:" + data.toString()));
    }

    public static void stopMonitor() {
        PrismMonitor.getInstance().stop();
        // Removes whichever listener the last startMonitor call stored.
        PrismMonitor.getInstance().removeOnPrismMonitorListener(mDefaultPrismMonitorListener);
    }

    public static void startMonitor(PrismMonitor.OnPrismMonitorListener prismMonitorListener) {
        // Only the latest listener is remembered, so stopMonitor can remove just that one.
        mDefaultPrismMonitorListener = prismMonitorListener;
        PrismMonitor.getInstance().start();
        PrismMonitor.getInstance().addOnPrismMonitorListener(mDefaultPrismMonitorListener);
    }
}
