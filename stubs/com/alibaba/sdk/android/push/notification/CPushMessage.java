// Stand-in for the Alibaba cloud push SDK: a received push message.
package com.alibaba.sdk.android.push.notification;

import com.alibaba.fastjson.JSONObject;

public class CPushMessage {

    private String messageId;
    private String appId;
    private String title;
    private String content;
    private String traceInfo;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTraceInfo() {
        return traceInfo;
    }

    public void setTraceInfo(String traceInfo) {
        this.traceInfo = traceInfo;
    }

    /** The message as the agoo channel reports clicks and dismissals: its ids as JSON text. */
    public static String to(CPushMessage message) {
        JSONObject o = new JSONObject();
        o.put("messageId", message.getMessageId());
        o.put("appId", message.getAppId());
        o.put("traceInfo", message.getTraceInfo());
        return o.toJSONString();
    }
}
