/*
 * Contract for starting a file download with progress callbacks and for cancelling it.
 */
package com.veldevan.sdk.upgrade;

public interface IDownloadManager {

    void download(String url, String fileName, OnDownloadListener listener);

    void cancel();
}
