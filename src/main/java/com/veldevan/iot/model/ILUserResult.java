/*
 * Holds one user's cloud user id, avatar and nickname in private fields with plain getters and
 * setters. There are no checks, and every field is null until set.
 */
package com.veldevan.iot.model;

/**
 * A user found on the server: cloud user id, avatar and nickname.
 */
public class ILUserResult {

    private String aliIotUid;
    private String avatar;
    private String nickName;

    public String getAliIotUid() {
        return aliIotUid;
    }

    public void setAliIotUid(String aliIotUid) {
        this.aliIotUid = aliIotUid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
