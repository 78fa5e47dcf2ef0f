/*
 * Extends OnDownloadListener with callbacks that also carry an event name and file name, so one
 * receiver can tell which named download an event concerns.
 */
package com.veldevan.sdk.download;

import com.veldevan.sdk.upgrade.OnDownloadListener;

public interface RNDownloadListener extends OnDownloadListener {
    void cancel(String eventName, String fileName);

    void downloading(String eventName, String fileName, int max, int progress);

    void error(String eventName, String fileName, Exception e);

    void start(String eventName, String fileName);

    void success(String eventName, String fileName);
}
