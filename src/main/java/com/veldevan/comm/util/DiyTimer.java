/*
 * Runs a one-second loop on the given Handler. running records the start and posts a tick at once.
 * Each tick reports the elapsed time and posts the next, and cancel stops the loop. Every message
 * carries the caller's what, which is how onResume and cancel find and remove pending ticks.
 */
package com.veldevan.comm.util;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.util.Locale;

/**
 * Counts up from when it starts running and hands the time passed, as "mm:ss" (or "H:mm:ss"
 * past an hour), to its listener once a second on the given handler.
 */
public class DiyTimer {
    private static final long TICK = 1000L;

    public interface ITimerListener {
        void onResult(String time);
    }

    private final Handler mHandler;
    private ITimerListener mListener;
    private int mWhat;
    private long mStartAt;
    private boolean mRunning;

    public DiyTimer(Handler handler) {
        mHandler = handler;
    }

    /** Starts counting from zero; what marks this timer's messages on the handler. */
    public void running(ITimerListener listener, int what) {
        mListener = listener;
        mWhat = what;
        // elapsedRealtime does not jump with wall-clock changes and keeps counting during deep
        // sleep.
        mStartAt = SystemClock.elapsedRealtime();
        mRunning = true;
        schedule(0);
    }

    /** Shows the current time at once and goes on ticking (after the screen comes back). */
    public void onResume() {
        if (mRunning) {
            // Removing the pending tick first keeps two loops from running side by side.
            mHandler.removeMessages(mWhat);
            schedule(0);
        }
    }

    public void cancel() {
        mRunning = false;
        mHandler.removeMessages(mWhat);
    }

    private void schedule(long delay) {
        Message msg = Message.obtain(mHandler, new Runnable() {
            @Override
            public void run() {
                tick();
            }
        });
        msg.what = mWhat;
        mHandler.sendMessageDelayed(msg, delay);
    }

    private void tick() {
        // A tick that still runs after cancel stops here, so the loop does not post again.
        if (!mRunning) {
            return;
        }
        // Elapsed time is measured from the start each time, so late ticks do not add up to drift.
        long seconds = (SystemClock.elapsedRealtime() - mStartAt) / 1000;
        mListener.onResult(format(seconds));
        schedule(TICK);
    }

    static String format(long seconds) {
        // For example, 3725 s splits into 1, 2 and 5, giving "1:02:05", and 59 s gives "00:59".
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%02d:%02d", m, s);
    }
}
