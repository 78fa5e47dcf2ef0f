/*
 * Holds two long values, feedback and system, plus an int isRead. isRead starts at 1 on
 * construction, the value of MessageRead.READ, rather than 0.
 */
package com.veldevan.independent.iot.api.req.bean;

public class MessageTimeResult {

    private int isRead = 1;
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

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }
}
