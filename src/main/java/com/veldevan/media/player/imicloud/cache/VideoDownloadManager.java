/*
 * Keeps one LocalProxyConfig in a lazily created singleton and offers Build to assemble it from
 * defaults. buildConfig only makes the object; it takes effect once passed to initConfig, and
 * downloadConfig throws until then. VideoDownloadSessionManager keeps a config of its own, so both
 * managers need initConfig.
 */
package com.veldevan.media.player.imicloud.cache;

import android.content.Context;

import com.veldevan.media.player.imicloud.cache.utils.StorageUtils;

import java.io.File;

/**
 * Holds the download settings that the cache tasks and the image decrypting loader read.
 */
public class VideoDownloadManager {
    /**
     * volatile so that the double-checked creation in getInstance publishes a fully built object.
     */
    private static volatile VideoDownloadManager instance;
    private LocalProxyConfig config;

    private VideoDownloadManager() {
    }

    public static VideoDownloadManager getInstance() {
        if (instance == null) {
            synchronized (VideoDownloadManager.class) {
                if (instance == null) {
                    instance = new VideoDownloadManager();
                }
            }
        }
        return instance;
    }

    public void initConfig(LocalProxyConfig config) {
        this.config = config;
    }

    /**
     * The settings given to initConfig; throws while none were given.
     */
    public LocalProxyConfig downloadConfig() {
        if (config == null) {
            throw new IllegalStateException("VideoDownloadManager initConfig must be called first");
        }
        return config;
    }

    public static class Build {
        private File cacheRoot;
        /**
         * 2L makes the product a long: 2 × 1024³ = 2,147,483,648 bytes, one more than the largest
         * int, so int arithmetic would overflow to a negative value.
         */
        private long cacheSize = 2L * 1024 * 1024 * 1024;
        /**
         * The time-out defaults are 30 000 for read, 30 000 for connect and 60 000 for socket.
         */
        private int readTimeOut = 30 * 1000;
        private int connTimeOut = 30 * 1000;
        private int socketTimeOut = 60 * 1000;
        private boolean redirect = false;
        private boolean ignoreAllCertErrors = false;
        private int concurrentCount = 3;
        private String host = "127.0.0.1";
        private int port = 0;

        public Build(Context context) {
            // The default root comes from StorageUtils for this context; setCacheRoot replaces it.
            cacheRoot = StorageUtils.getVideoCacheDir(context);
        }

        public Build setCacheRoot(File cacheRoot) {
            this.cacheRoot = cacheRoot;
            return this;
        }

        public Build setCacheSize(long cacheSize) {
            this.cacheSize = cacheSize;
            return this;
        }

        public Build setTimeOut(int readTimeOut, int connTimeOut, int socketTimeOut) {
            this.readTimeOut = readTimeOut;
            this.connTimeOut = connTimeOut;
            this.socketTimeOut = socketTimeOut;
            return this;
        }

        public Build setUrlRedirect(boolean redirect) {
            this.redirect = redirect;
            return this;
        }

        public Build setIgnoreAllCertErrors(boolean ignoreAllCertErrors) {
            this.ignoreAllCertErrors = ignoreAllCertErrors;
            return this;
        }

        public Build setConcurrentCount(int concurrentCount) {
            this.concurrentCount = concurrentCount;
            return this;
        }

        /**
         * Each call builds a new config from the current values. Later setter calls don't change
         * configs already built.
         */
        public LocalProxyConfig buildConfig() {
            return new LocalProxyConfig(cacheRoot, cacheSize, readTimeOut, connTimeOut, socketTimeOut,
                    redirect, ignoreAllCertErrors, concurrentCount, host, port);
        }
    }
}
