/*
 * Subclasses supply only the three hooks. Each instance runs once, because a Thread cannot be
 * started twice.
 */
package com.xiaomi.audioprocess;

import android.util.Log;

/**
 * A worker thread that runs doInitial once, then doRepeatWork until it is stopped (or the work is
 * interrupted), then doRelease. A positive result of doRepeatWork is a pause in ms before the next
 * round. Stopping clears mIsRunning and interrupts blocking waits; stopThreadSyn also waits for
 * the thread to finish, except when called from the thread itself.
 */
public abstract class WorkThread extends Thread {
    private static final String TAG = "WorkThread";
    protected volatile boolean mIsRunning = false;

    public WorkThread(String name) {
        super(name);
    }

    @Override
    public synchronized void start() {
        // A second start while running is ignored. After a run has ended mIsRunning is false
        // again, and super.start() then throws IllegalThreadStateException, so a new instance is
        // needed.
        if (mIsRunning) {
            return;
        }
        mIsRunning = true;
        super.start();
    }

    @Override
    public void run() {
        try {
            doInitial();
            while (mIsRunning) {
                int pauseMs = doRepeatWork();
                // There is no sleep once the thread has been stopped, so the loop ends at once.
                if (pauseMs > 0 && mIsRunning) {
                    Thread.sleep(pauseMs);
                }
            }
        } catch (InterruptedException e) {
            Log.d(TAG, getName() + " interrupted");
        } finally {
            // Cleared here so that isRunning is false after any ending, including an exception
            // from doInitial or doRepeatWork. doRelease always runs.
            mIsRunning = false;
            doRelease();
        }
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    public void stopThreadAsyn() {
        mIsRunning = false;
        interrupt();
    }

    public void stopThreadSyn() {
        stopThreadAsyn();
        // A thread joining itself would never return, and a thread that is not alive has nothing
        // to wait for.
        if (Thread.currentThread() == this || !isAlive()) {
            return;
        }
        try {
            join();
        } catch (InterruptedException e) {
            // An interrupted caller stops waiting and keeps its interrupted status.
            Thread.currentThread().interrupt();
        }
    }

    protected abstract void doInitial();

    protected abstract void doRelease();

    protected abstract int doRepeatWork() throws InterruptedException;
}
