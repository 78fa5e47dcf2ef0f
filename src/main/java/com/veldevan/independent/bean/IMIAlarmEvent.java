/*
 * Holds a product key, an event string and a notice flag for one alarm event. Both string getters
 * return an empty string in place of null, so callers need no null check. The flag stays false
 * until it is set.
 */
package com.veldevan.independent.bean;

public class IMIAlarmEvent {
    private String productKey;
    private String event;
    private boolean noticeEnabled;

    public String getEvent() {
        return event == null ? "" : event;
    }

    public String getProductKey() {
        return productKey == null ? "" : productKey;
    }

    public boolean isNoticeEnabled() {
        return noticeEnabled;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setNoticeEnabled(boolean noticeEnabled) {
        this.noticeEnabled = noticeEnabled;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }
}
