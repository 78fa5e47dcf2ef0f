// Stand-in for the Xiaomi push SDK: a received push message.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {

    private String title;
    private String description;
    private String content;
    private boolean notified;

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getDescription() { return description; }

    public void setDescription(String description) { this.description = description; }

    public String getContent() { return content; }

    public void setContent(String content) { this.content = content; }

    public boolean isNotified() { return notified; }

    public void setNotified(boolean notified) { this.notified = notified; }
}
