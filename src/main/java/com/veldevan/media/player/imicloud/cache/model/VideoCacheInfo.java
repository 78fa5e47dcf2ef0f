/*
 * Plain serializable record of one cached video's progress, written to and read back from its
 * folder by writeProxyCacheInfo and readProxyCacheInfo. Only the address is fixed. Every other
 * field starts at zero or false and changes through setters that do no checks, so valid ranges
 * depend on the callers.
 */
package com.veldevan.media.player.imicloud.cache.model;

import java.io.Serializable;

/**
 * What is known of one cached video: its address, how many segments are cached, the progress and
 * the proxy port its playlist was written for. Saved in the video's folder between runs.
 */
public class VideoCacheInfo implements Serializable {
    /**
     * Fixed so that info files from earlier runs still deserialize; a different value makes
     * readProxyCacheInfo fail and return null, the same result as a missing file.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The only field without a setter; VideoDownloadTask names the cache folder by its MD5, so it
     * must not change after construction.
     */
    private final String url;
    /**
     * Read by startDownload as the index to resume from; a new instance holds zero, so a fresh
     * video starts at the first segment.
     */
    private int cachedTs;
    private int totalTs;
    private float percent;
    private int port;
    private boolean isCompleted;
    private long totalLength;
    private long cachedLength;

    public VideoCacheInfo(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public int getCachedTs() {
        return cachedTs;
    }

    public void setCachedTs(int cachedTs) {
        this.cachedTs = cachedTs;
    }

    public int getTotalTs() {
        return totalTs;
    }

    public void setTotalTs(int totalTs) {
        this.totalTs = totalTs;
    }

    public float getPercent() {
        return percent;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public boolean getIsCompleted() {
        return isCompleted;
    }

    public void setIsCompleted(boolean isCompleted) {
        this.isCompleted = isCompleted;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public long getCachedLength() {
        return cachedLength;
    }

    public void setCachedLength(long cachedLength) {
        this.cachedLength = cachedLength;
    }

    @Override
    public String toString() {
        return "VideoCacheInfo{url='" + url + "', cachedTs=" + cachedTs + ", totalTs=" + totalTs
                + ", percent=" + percent + ", port=" + port + ", isCompleted=" + isCompleted
                + ", totalLength=" + totalLength + ", cachedLength=" + cachedLength + '}';
    }
}
