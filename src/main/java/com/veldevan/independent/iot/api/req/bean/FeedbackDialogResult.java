/*
 * Plain holder for one feedback message, read and written only through its accessors. worker
 * defaults to false, so a message counts as the user's own unless the data sets it.
 */
package com.veldevan.independent.iot.api.req.bean;

/**
 * One line of a feedback conversation; worker is true for the service side's replies.
 */
public class FeedbackDialogResult {

    private int id;
    private String content;
    private long createdAt;
    private boolean worker;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public boolean isWorker() {
        return worker;
    }

    public void setWorker(boolean worker) {
        this.worker = worker;
    }
}
