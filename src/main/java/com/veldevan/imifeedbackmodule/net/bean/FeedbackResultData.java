/*
 * Holds one response of the feedback list request: a total and the records.
 */
package com.veldevan.imifeedbackmodule.net.bean;

import java.util.List;

/**
 * A page of the feedback list.
 */
public class FeedbackResultData {
    private int total;
    /**
     * May stay null; FeedbackRecordListActivity checks for null before copying it.
     */
    private List<FeedbackBean> list;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<FeedbackBean> getList() {
        return list;
    }

    public void setList(List<FeedbackBean> list) {
        this.list = list;
    }
}
