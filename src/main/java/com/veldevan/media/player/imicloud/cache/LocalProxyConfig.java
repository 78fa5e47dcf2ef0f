/*
 * Immutable value object: every field is final, set once by the constructor and only read through
 * getters. VideoDownloadManager.Build.buildConfig creates instances with its defaults.
 */
package com.veldevan.media.player.imicloud.cache;

import java.io.File;

/**
 * Settings shared by the video download managers and their tasks: cache root and size limit,
 * time-outs, and the host and port that the local proxy playlists point at.
 */
public class LocalProxyConfig {
    /**
     * Parent of the per-video cache folders; StorageManager treats the parent of the folder in use
     * as the root whose total size is limited.
     */
    private final File cacheRoot;
    /**
     * Limit in bytes on the root's total size, in the form StorageManager.checkCacheFile takes it;
     * Build's default is 2 GiB.
     */
    private final long cacheSize;
    private final int readTimeOut;
    private final int connTimeOut;
    private final int socketTimeOut;
    private final boolean redirect;
    private final boolean ignoreAllCertErrors;
    private final int concurrentCount;
    private final String host;
    private final int port;

    /**
     * The three time-outs are all ints and come in the order read, connect, socket, the same order
     * as Build.setTimeOut. Arguments swapped by mistake still compile.
     */
    public LocalProxyConfig(File cacheRoot, long cacheSize, int readTimeOut, int connTimeOut,
                            int socketTimeOut, boolean redirect, boolean ignoreAllCertErrors,
                            int concurrentCount, String host, int port) {
        this.cacheRoot = cacheRoot;
        this.cacheSize = cacheSize;
        this.readTimeOut = readTimeOut;
        this.connTimeOut = connTimeOut;
        this.socketTimeOut = socketTimeOut;
        this.redirect = redirect;
        this.ignoreAllCertErrors = ignoreAllCertErrors;
        this.concurrentCount = concurrentCount;
        this.host = host;
        this.port = port;
    }

    public File getCacheRoot() {
        return cacheRoot;
    }

    public long getCacheSize() {
        return cacheSize;
    }

    public int getReadTimeOut() {
        return readTimeOut;
    }

    public int getConnTimeOut() {
        return connTimeOut;
    }

    public int getSocketTimeOut() {
        return socketTimeOut;
    }

    public boolean isRedirect() {
        return redirect;
    }

    public boolean shouldIgnoreAllCertErrors() {
        return ignoreAllCertErrors;
    }

    public int getConcurrentCount() {
        return concurrentCount;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
