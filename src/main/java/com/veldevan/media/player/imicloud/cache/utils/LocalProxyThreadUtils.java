/*
 * Holds one static daemon executor for the whole process. Because the thread is a daemon, it does
 * not keep the JVM alive. The returned Future lets a caller wait for its job or cancel it.
 */
package com.veldevan.media.player.imicloud.cache.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * One background thread for the cache's small jobs (writing cache info, rewriting playlists), so
 * they run in the order they were submitted.
 */
public class LocalProxyThreadUtils {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "LocalProxyThread");
        thread.setDaemon(true);
        return thread;
    });

    public static Future<?> submitRunnableTask(Runnable task) {
        return EXECUTOR.submit(task);
    }
}
