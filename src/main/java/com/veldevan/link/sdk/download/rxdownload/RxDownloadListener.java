/*
 * Callbacks for one download: start, repeated progress with the shared info, then completion,
 * error or cancellation.
 */
package com.veldevan.link.sdk.download.rxdownload;

/**
 * RxJava Download Listener
 */
public interface RxDownloadListener {

    void onDownloadStart();

    void onDownloadError(String error);

    void onDownloading(RxDownloadInfo info);

    void onDownloadOver(RxDownloadInfo info);

    void onDownloadCancel(RxDownloadInfo info);

}
