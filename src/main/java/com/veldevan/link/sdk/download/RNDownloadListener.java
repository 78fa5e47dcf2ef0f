/*
 * Extends OnDownloadListener with download callbacks keyed by URL for start, progress given as max
 * and current values, success, cancel and error.
 */
package com.veldevan.link.sdk.download;

import com.veldevan.sdk.upgrade.OnDownloadListener;

public interface RNDownloadListener extends OnDownloadListener {

     void error(String url,String fileName, Exception e);

     void downloading(String url, String fileName, int max, int progress) ;

     void success(String url,String savePath);

     void cancel(String url,String savePath);

     void start(String url,String savePath);
}
