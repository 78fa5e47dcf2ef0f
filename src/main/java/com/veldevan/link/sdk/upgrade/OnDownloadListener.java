package com.veldevan.link.sdk.upgrade;

import java.io.File;

/**
 * 下载进度与结果回调
 */
public interface OnDownloadListener {
    void start();

    /**
     * @param max      总大小
     * @param progress 已下载的大小
     */
    void downloading(int max, int progress);

    void done(File file);

    void cancel();

    void error(Exception e);
}
