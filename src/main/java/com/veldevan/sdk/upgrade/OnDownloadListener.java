/*
 * Callbacks for a download's start, its progress as a maximum and a current amount, the finished
 * file, a cancel, and an error.
 */
package com.veldevan.sdk.upgrade;

import java.io.File;

/**
 * 下载过程回调
 */
public interface OnDownloadListener {

    void start();

    void downloading(int max, int progress);

    void done(File file);

    void cancel();

    void error(Exception e);
}
