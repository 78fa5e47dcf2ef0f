/*
 * Plain holder for one row of the feedback list, filled and read only through its accessors.
 */
package com.veldevan.independent.iot.api.req.bean;

/**
 * One device model that has feedback, with the time of its last post and its unread replies.
 */
public class FeedbackModelResult {

    private int id;
    private String model;
    private long postTime;
    /**
     * An int count that stays 0 when nothing sets it.
     */
    private int unReadNum;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public long getPostTime() {
        return postTime;
    }

    public void setPostTime(long postTime) {
        this.postTime = postTime;
    }

    public int getUnReadNum() {
        return unReadNum;
    }

    public void setUnReadNum(int unReadNum) {
        this.unReadNum = unReadNum;
    }
}
