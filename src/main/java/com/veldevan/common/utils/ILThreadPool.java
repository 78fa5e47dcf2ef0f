/*
 * Holds two lazily created singletons: a Handler bound to the main looper and a fixed pool of
 * daemon worker threads. Both use double-checked locking on a volatile field, so callers on any
 * thread get the same instance.
 */
package com.veldevan.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's shared threads: a pool for background work and a handler of the main thread.
 */
public class ILThreadPool {

    /** A handler of the main thread, for handing results back to the views. */
    public static class MainThreadHandler extends Handler {
        private static volatile MainThreadHandler sInstance;

        private MainThreadHandler() {
            super(Looper.getMainLooper());
        }

        public static MainThreadHandler getInstance() {
            // The first check skips the lock once the instance exists. The second check, inside
            // the lock, stops two racing threads from each building one.
            if (sInstance == null) {
                synchronized (MainThreadHandler.class) {
                    if (sInstance == null) {
                        sInstance = new MainThreadHandler();
                    }
                }
            }
            return sInstance;
        }
    }

    /** A pool of background threads, sized by the processors. */
    public static class DefaultThreadPool {
        private static volatile DefaultThreadPool sInstance;
        private final ExecutorService mExecutor;

        private DefaultThreadPool() {
            final AtomicInteger count = new AtomicInteger();
            // Always at least two threads, even on a single-core device; with eight cores there
            // are eight.
            int size = Math.max(2, Runtime.getRuntime().availableProcessors());
            mExecutor = Executors.newFixedThreadPool(size, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "ILThreadPool-" + count.incrementAndGet());
                    // Daemon threads do not keep the process from exiting. Names run
                    // ILThreadPool-1, -2 and so on, from the counter shared by this factory.
                    t.setDaemon(true);
                    return t;
                }
            });
        }

        public static DefaultThreadPool getInstance() {
            if (sInstance == null) {
                synchronized (DefaultThreadPool.class) {
                    if (sInstance == null) {
                        sInstance = new DefaultThreadPool();
                    }
                }
            }
            return sInstance;
        }

        public Future<?> submit(Runnable task) {
            // Tasks beyond the thread count wait in the fixed pool's queue. An exception thrown by
            // a task is kept in the returned Future instead of reaching the thread.
            return mExecutor.submit(task);
        }
    }
}
