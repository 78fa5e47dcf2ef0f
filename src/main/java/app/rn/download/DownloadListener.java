/*
 * Callbacks through which a bundle download reports progress, completion, an error message, and
 * start.
 */
package app.rn.download;

import com.veldevan.link.sdk.download.rxdownload.RxDownloadInfo;

public interface DownloadListener {

    void onDownloading(RxDownloadInfo info);

    void onDownloadDone(RxDownloadInfo info);

    void onDownloadError(String error);

    void onDownloadStart();
}
