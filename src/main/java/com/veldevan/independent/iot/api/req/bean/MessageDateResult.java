/*
 * Holds two long values, feedback and system, both 0 until set; it has the same pair as
 * MessageTimeResult but no isRead.
 */
package com.veldevan.independent.iot.api.req.bean;

public class MessageDateResult {

    private long feedback;
    private long system;

    public long getFeedback() {
        return feedback;
    }

    public void setFeedback(long feedback) {
        this.feedback = feedback;
    }

    public long getSystem() {
        return system;
    }

    public void setSystem(long system) {
        this.system = system;
    }
}
