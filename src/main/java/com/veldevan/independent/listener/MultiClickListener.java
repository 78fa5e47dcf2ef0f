/*
 * Subclasses put their action in onMultiClick, and onClick filters taps by elapsed time.
 */
package com.veldevan.independent.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that lets through one click per interval, so quick repeated taps start the
 * action once.
 */
public abstract class MultiClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL = 1000;

    private long mLastClickTime;

    public abstract void onMultiClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // Zero means there has been no click yet. Dropped taps leave the time unchanged: after a
        // click at 5000 ms, a tap at 5600 is ignored and one at 6000 runs.
        if (mLastClickTime != 0 && now - mLastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        mLastClickTime = now;
        onMultiClick(v);
    }
}
