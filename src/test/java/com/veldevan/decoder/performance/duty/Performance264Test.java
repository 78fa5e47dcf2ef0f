/*
 * Runs the benchmark link for a given previous average and collects the error codes it reports. It
 * checks that exactly one callback fires for an average of 20 and for one of 10, each with its
 * expected code.
 */
package com.veldevan.decoder.performance.duty;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The soft H264 link of the decoder benchmark: whatever average the previous link measured, the
 * listener hears which decoder to use.
 */
@RunWith(RobolectricTestRunner.class)
public class Performance264Test {

    /**
     * Both callbacks feed one list, which is read right after handleRequest returns, so only a
     * callback made during that call is counted.
     */
    private static List<Integer> codesFor(float lastOneAverageFps) {
        List<Integer> codes = new ArrayList<>();
        Performance264 performance = new Performance264();
        performance.setLastOneAverageFps(lastOneAverageFps);
        performance.handleRequest(new PerformanceListener() {
            @Override
            public void onSuccess(String msg, int errorCode) {
                codes.add(errorCode);
            }

            @Override
            public void onFailure(String msg, int errorCode) {
                codes.add(errorCode);
            }
        });
        return codes;
    }

    @Test
    public void everyAverageReportsToTheListener() {
        // Each case builds a fresh instance, so no state carries over between the two averages.
        List<Integer> high = codesFor(20);
        assertEquals(1, high.size());
        assertEquals(PerformanceListener.HARD_PLAY_SUCCESS, (int) high.get(0));

        List<Integer> atMin = codesFor(10);
        assertEquals(1, atMin.size());
        assertEquals(PerformanceListener.HARD_PLAY_PREFORMANCE_LOW, (int) atMin.get(0));
    }
}
