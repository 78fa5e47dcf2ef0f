/*
 * Mutable record of one requested download, which the task code updates and hands to
 * IDownloadListener callbacks. The address and mode are fixed at construction. State, progress,
 * size, proxy address and error change through setters that do no checks, so every value is
 * exactly what the last caller set.
 */
package com.veldevan.media.player.imicloud.cache.model;

import java.util.Map;

/**
 * One download asked for by the app: the video's address, the request values of its cloud session
 * and the task's state ({@link VideoTaskState}) and progress.
 */
public class VideoTaskItem {
    private final String url;
    private final int mode;
    /**
     * Stored as given, not copied, so later changes the caller makes to the map are seen through
     * getInputData.
     */
    private Map<String, Object> inputData;
    /**
     * Starts at VideoTaskState.DEFAULT until the task code sets another state.
     */
    private int taskState = VideoTaskState.DEFAULT;
    private float percent;
    private long downloadSize;
    /**
     * Null until setProxyUrl is called.
     */
    private String proxyUrl;
    /**
     * Stays null unless setError is called; setting a new task state does not clear it.
     */
    private Throwable error;

    /**
     * @param mode one of {@link VideoTaskMode}
     */
    public VideoTaskItem(String url, Map<String, Object> inputData, int mode) {
        this.url = url;
        this.inputData = inputData;
        this.mode = mode;
    }

    public String getUrl() {
        return url;
    }

    public int getMode() {
        return mode;
    }

    public Map<String, Object> getInputData() {
        return inputData;
    }

    public void setInputData(Map<String, Object> inputData) {
        this.inputData = inputData;
    }

    public int getTaskState() {
        return taskState;
    }

    public void setTaskState(int taskState) {
        this.taskState = taskState;
    }

    public float getPercent() {
        return percent;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public String getProxyUrl() {
        return proxyUrl;
    }

    public void setProxyUrl(String proxyUrl) {
        this.proxyUrl = proxyUrl;
    }

    public Throwable getError() {
        return error;
    }

    public void setError(Throwable error) {
        this.error = error;
    }

    @Override
    public String toString() {
        return "VideoTaskItem{url='" + url + "', mode=" + mode + ", taskState=" + taskState
                + ", percent=" + percent + ", downloadSize=" + downloadSize + ", proxyUrl='" + proxyUrl + "'}";
    }
}
