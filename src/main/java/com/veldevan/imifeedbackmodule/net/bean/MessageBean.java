/*
 * Holds one message of a conversation: the sender's nickname and avatar, the send time, the text
 * and its media.
 */
package com.veldevan.imifeedbackmodule.net.bean;

/**
 * One message of a feedback conversation, from the user or the service.
 */
public class MessageBean {
    private String nickName;
    private String avatarUrl;
    /**
     * Time of the message as a long; its unit is not fixed by this class.
     */
    private long createAt;
    /**
     * The text; a message may also carry its content only in media.
     */
    private String message;
    /** JSON of a FeedbackMediaBean. */
    private String media;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMedia() {
        return media;
    }

    public void setMedia(String media) {
        this.media = media;
    }
}
