/*
 * Measures one interval with System.nanoTime: start clears the earlier values and records the
 * start, and stop records the end.
 */
package com.telvelia.statistics.main.statistics;

import java.util.concurrent.TimeUnit;

public class StopWatch {
    
    private long startTime;
    private long endTime;
    private long elapsedTime;

    private void reset() {
        this.startTime = 0;
        this.endTime   = 0;
        this.elapsedTime= 0;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getTotalTimeMillis() {
        // Returns 0 until stop follows start; for example, a 2,500,000 ns interval gives 2 ms,
        // because the conversion truncates.
        return this.elapsedTime != 0 ? TimeUnit.NANOSECONDS.toMillis(this.endTime - this.startTime) : 0;
    }

    /**
     * 开始
    */
    public void start() {
        reset();
        this.startTime = System.nanoTime();
    }    

    /**
     * 结束
    */
    public void stop() {
        // Calling stop without a prior start clears all fields instead.
        if (this.startTime != 0) {
            this.endTime = System.nanoTime();
            this.elapsedTime = this.endTime - this.startTime;
        } else reset();
    }
    
}
