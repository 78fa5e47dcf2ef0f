/*
 * Mutable holder with a getter and setter per field; until set, the plan id is null and streamType
 * is 0.
 */
package com.melvenex.cameralib.alibaba.apiimpl.bean;

/**
 * The event recording plan bound to a camera stream, as the cloud returns it.
 */
public class EventRecordPlanResponse {
    private String eventRecordPlanId;
    private int streamType;

    public String getEventRecordPlanId() {
        return eventRecordPlanId;
    }

    public void setEventRecordPlanId(String eventRecordPlanId) {
        this.eventRecordPlanId = eventRecordPlanId;
    }

    public int getStreamType() {
        return streamType;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }
}
