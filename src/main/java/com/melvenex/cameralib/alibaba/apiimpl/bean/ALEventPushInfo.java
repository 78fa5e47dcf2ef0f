/*
 * Mutable holder with a getter and setter per field; until set, eventId is null and noticeEnabled
 * is false.
 */
package com.melvenex.cameralib.alibaba.apiimpl.bean;

/**
 * One event's push setting in the cloud's reply: the event id and whether its notice is on.
 */
public class ALEventPushInfo {
    private String eventId;
    private boolean noticeEnabled;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public boolean isNoticeEnabled() {
        return noticeEnabled;
    }

    public void setNoticeEnabled(boolean noticeEnabled) {
        this.noticeEnabled = noticeEnabled;
    }
}
