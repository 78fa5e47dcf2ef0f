/*
 * Process-wide entry point for the decoder checks and for storing their results in the preferences
 * file named by SP_PERFORMANCE. testVideoSaveData links a hardware link to a soft link and starts
 * the hardware one. Outcomes reach the given listener asynchronously. Storing is left to
 * writePerformanceData, which this class does not call itself.
 */
package com.veldevan.decoder.performance.duty;

import android.content.Context;

import com.veldevan.decoder.utils.SharePrefHelper;
import com.veldevan.decoder.utils.VideoConstants;

public class PerformanceManager {
    public static final String TAG = "PerformanceManager";
    public static final String SP_KEY_PERFORMANCE_SYSTEM_INFO = "sp_key_performance_system_info";
    public static final String SP_KEY_PERFORMANCE_DECODER_TYPE = "sp_key_performance_decoder_type";
    public static final String SP_KEY_PERFORMANCE_DECODER_FORMAT = "sp_key_performance_decoder_format";
    public static final String SYSTEM_INFO_CPUNAME_KEY = "cpu_name";
    public static final String SYSTEM_INFO_MODEL_KEY = "model";

    private volatile static PerformanceManager instance;
    private Context context;
    private SharePrefHelper prefHelper;

    private PerformanceManager(Context context) {
        // Only the application context is kept, so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.prefHelper =
                new SharePrefHelper(this.context, VideoConstants.SP_PERFORMANCE);
    }

    /**
     * Double-checked locking on the volatile field creates one instance; later calls return it and
     * ignore their context argument.
     */
    public static PerformanceManager getSingleton(Context c) {
        if (instance == null) {
            synchronized (PerformanceManager.class) {
                if (instance == null) {
                    instance = new PerformanceManager(c);
                }
            }
        }

        return instance;
    }

    public String readPerformanceData(String key) {
        if (prefHelper != null) {
            return prefHelper.getStrValue(key);
        }
        return VideoConstants.DECODER_H264;
    }

    public void testVideoSaveData(PerformanceListener listener) {
        final Performance performanceHardList = new PerformanceHard();
        final Performance performanceSoft = new PerformanceSoft();

        performanceHardList.setNexPerformance(performanceSoft);
        // A null next link makes the soft link report its own decode failure to the listener
        // instead of passing it on.
        performanceSoft.setNexPerformance(null);
        performanceHardList.handleRequest(listener);

    }

    public void writePerformanceData(String key,String value) {
        if (prefHelper != null) {
            prefHelper.putValue(key, value);
        }
    }
}
