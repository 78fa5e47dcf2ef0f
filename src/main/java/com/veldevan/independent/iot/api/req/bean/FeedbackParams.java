/*
 * Carries one feedback submission. All values are set once in the constructor and only getters
 * exist, so an instance cannot change after it is built.
 */
package com.veldevan.independent.iot.api.req.bean;

/**
 * The body of a feedback commit: the device model, the contact, the text, the time in seconds and
 * the app version.
 */
public class FeedbackParams {

    private String model;
    private String contact;
    private String content;
    /**
     * An int of seconds, not a millisecond long, so a millisecond clock must be divided by 1000
     * before it is passed in.
     */
    private int time;
    private String appVersion;

    public FeedbackParams(String model, String contact, String content, int time, String appVersion) {
        this.model = model;
        this.contact = contact;
        this.content = content;
        this.time = time;
        this.appVersion = appVersion;
    }

    public String getModel() {
        return model;
    }

    public String getContact() {
        return contact;
    }

    public String getContent() {
        return content;
    }

    public int getTime() {
        return time;
    }

    public String getAppVersion() {
        return appVersion;
    }
}
