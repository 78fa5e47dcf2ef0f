/*
 * Holds one feedback category from the server's configuration, read and written only through its
 * getters and setters. name refers to a string resource, not display text, so it has to be
 * resolved before it is shown.
 */
package com.veldevan.imifeedbackmodule.net.bean;

/**
 * A feedback category of the server's configuration: its code (ZH, SBBD, QT ...), the name of its
 * string resource and its icon URL.
 */
public class FeedBackConfigItem {
    private String code;
    private String name;
    private String url;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
