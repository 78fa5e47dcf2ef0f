/*
 * Sets up the per-video state that every concrete download task shares. The constructor derives
 * the cache folder and creates it. startDownload stores the listener and passes control to the
 * abstract seek overloads, and subclasses own the executor that runs the segment downloads.
 * Progress, size and status fields are volatile, so a value written on one thread is seen on
 * others without locking. Before a new run replaces the executor, cancelDownloadTasks must be
 * called so the old workers are interrupted and waited for.
 */
package com.veldevan.media.player.imicloud.cache.download;

import com.veldevan.media.player.imicloud.cache.LocalProxyConfig;
import com.veldevan.media.player.imicloud.cache.listener.IDownloadTaskListener;
import com.veldevan.media.player.imicloud.cache.model.VideoCacheInfo;
import com.veldevan.media.player.imicloud.cache.utils.LocalProxyUtils;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Base of a task that caches one video into its own folder, named by the MD5 of the video's
 * address under the config's cache root. Subclasses run the segment downloads on {@link #executor}.
 */
public abstract class VideoDownloadTask {

    public enum OPERATE_TYPE {
        DEFAULT, WRITED
    }

    protected final LocalProxyConfig config;
    /**
     * Refers to the same LocalProxyConfig object as config; both names are set from the one
     * constructor argument.
     */
    protected final LocalProxyConfig mConfig;
    protected final VideoCacheInfo info;
    protected final HashMap<String, String> headers;
    /**
     * Same map object as headers, not a copy.
     */
    protected final HashMap<String, String> requestHeaders;
    protected final String cacheKey;
    protected final String proxyPath;
    protected final File cacheDir;
    protected volatile IDownloadTaskListener listener;
    protected volatile ThreadPoolExecutor executor;
    protected volatile long cachedLength;
    protected volatile long totalSize;
    protected volatile float percent;
    protected volatile OPERATE_TYPE operateType = OPERATE_TYPE.DEFAULT;
    protected volatile boolean proxyNotified;
    protected volatile boolean proxyReady;

    public VideoDownloadTask(LocalProxyConfig config, VideoCacheInfo info, HashMap<String, String> headers) {
        this.config = config;
        this.mConfig = config;
        this.info = info;
        this.headers = headers;
        this.requestHeaders = headers;
        // computeMD5 gives 32 lowercase hex characters, so the same address always maps to the
        // same folder and a later task finds the files of an earlier one.
        this.cacheKey = LocalProxyUtils.computeMD5(info.getUrl());
        this.proxyPath = cacheKey;
        this.cacheDir = new File(config.getCacheRoot(), cacheKey);
        // An existing folder from an earlier run is left untouched, so its files stay in place.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    public File getCacheDir() {
        return cacheDir;
    }

    /**
     * Announces the start and downloads from the segment the cache info says is next.
     */
    public void startDownload(IDownloadTaskListener listener) {
        this.listener = listener;
        // listener may be null; then no start callback is made, and notifyTaskPaused also checks
        // for null.
        if (listener != null) {
            listener.onTaskStart(info.getUrl());
        }
        // Cleared on every start, so a value left from an earlier run does not carry over.
        proxyNotified = false;
        // getCachedTs returns int, so Java picks the seekToDownload(int, listener) overload over
        // the long and float ones; a stored value of 3 starts the run at index 3.
        seekToDownload(info.getCachedTs(), listener);
    }

    public abstract void pauseDownload();

    public abstract void resumeDownload();

    public abstract void stopDownload();

    public abstract void seekToDownload(float percent);

    public abstract void seekToDownload(long curPosition, long totalDuration);

    public abstract void seekToDownload(long curPosition, IDownloadTaskListener listener);

    public abstract void seekToDownload(float percent, IDownloadTaskListener listener);

    public abstract void seekToDownload(int curTs, IDownloadTaskListener listener);

    protected void notifyTaskPaused() {
        if (listener != null) {
            listener.onTaskPaused();
        }
    }

    protected void onExecutorStopped() {
        notifyTaskPaused();
    }

    /**
     * Waits until the workers of a stopped executor have finished, so a new run does not write the
     * same files at the same time.
     */
    protected void awaitExecutorStopped() {
        // Read once into a local, so a concurrent assignment of a new executor cannot make the
        // checks and the wait act on two different pools.
        ThreadPoolExecutor current = executor;
        if (current == null) {
            return;
        }
        if (!current.isShutdown()) {
            // shutdownNow interrupts running workers and drops queued downloads that have not
            // started yet.
            current.shutdownNow();
        }
        try {
            // Waits at most 5 seconds; the boolean result is not checked, so after that time the
            // method returns whether or not the workers have finished.
            current.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Catching InterruptedException clears the interrupt flag; setting it again lets the
            // caller's thread still see the interrupt.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Stops the running downloads, if any, and waits for them before a new run starts.
     */
    protected void cancelDownloadTasks() {
        awaitExecutorStopped();
    }
}
