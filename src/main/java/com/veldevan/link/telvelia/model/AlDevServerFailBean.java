/*
 * Mutable holder for a failure reply made of a numeric code, an id, a localized message and a
 * plain message. It performs no checks, so the strings stay null and code stays 0 until set.
 */
package com.veldevan.link.telvelia.model;

public class AlDevServerFailBean {

    private int code;
    private String id;
    private String localizedMsg;
    private String message;

    public int getCode() {
        return code;
    }

    public String getId() {
        return id;
    }

    public String getLocalizedMsg() {
        return localizedMsg;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLocalizedMsg(String localizedMsg) {
        this.localizedMsg = localizedMsg;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
