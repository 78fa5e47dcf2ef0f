/*
 * Lazily created singleton of download settings with defaults: empty strings, a null path, false
 * for isCover and -1 for smallIcon. Readers must handle those unset values, since this class only
 * exposes getters.
 */
package com.veldevan.link.sdk.download;


/**
 * Holds the settings of the one download that RNDownloadService runs; the service reads them back
 * when it starts.
 */
public class RNDownloadManager {
    private static RNDownloadManager manager;

    private DownloadConfiguration configuration = new DownloadConfiguration();
    private boolean isCover;
    private String eventName = "";
    private String downloadPath;
    private String downloadUrl = "";
    private String fileName = "";
    private int smallIcon = -1;
    private String authorities = "";

    /**
     * Synchronized on the class, the same lock release uses, so creation and reset never
     * interleave.
     */
    public static synchronized RNDownloadManager getInstance() {
        if (manager == null) {
            manager = new RNDownloadManager();
        }
        return manager;
    }

    public DownloadConfiguration getConfiguration() {
        return configuration;
    }

    public boolean getIsCover() {
        return isCover;
    }

    public String getEventName() {
        return eventName;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public String getAuthorities() {
        return authorities;
    }

    /**
     * Drops the settings; the next getInstance starts from defaults.
     */
    public void release() {
        // Only the static reference is cleared; a caller still holding the old instance keeps
        // reading its values.
        synchronized (RNDownloadManager.class) {
            manager = null;
        }
    }
}
