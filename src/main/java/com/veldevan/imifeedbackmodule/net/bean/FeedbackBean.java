/*
 * Carries one feedback record as the list and detail screens read it. Only select is set by the
 * app itself; the other fields come from the server.
 */
package com.veldevan.imifeedbackmodule.net.bean;

import java.util.List;

/**
 * One feedback entry: its place ("position"), text, state and, in the detail, its conversation.
 * select is the list's own mark in manage mode and is not sent.
 */
public class FeedbackBean {
    /**
     * Sent as the feedback id extra when a row opens its detail.
     */
    private int feedBackId;
    /**
     * Passed beside the id to the detail route; its values are not interpreted here.
     */
    private int flag;
    private String position;
    private String detail;
    /**
     * A string, like MessageBean.media, that carries this feedback's pictures and videos.
     */
    private String media;
    private int isRead;
    private int isSolved;
    private long createAt;
    private long updateAt;
    /**
     * Null until set, for example in list entries that carry no conversation.
     */
    private List<MessageBean> messages;
    /**
     * transient keeps this mark out of Java serialization; the list screen flips it on tap in
     * manage mode.
     */
    private transient boolean select;

    public int getFeedBackId() {
        return feedBackId;
    }

    public void setFeedBackId(int feedBackId) {
        this.feedBackId = feedBackId;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getMedia() {
        return media;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public int getIsSolved() {
        return isSolved;
    }

    public void setIsSolved(int isSolved) {
        this.isSolved = isSolved;
    }

    public long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public long getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(long updateAt) {
        this.updateAt = updateAt;
    }

    public List<MessageBean> getMessages() {
        return messages;
    }

    public void setMessages(List<MessageBean> messages) {
        this.messages = messages;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
