/*
 * Plain holder for a user's bind profile: nickname, sex, third-party type and id, and photo. The
 * setters store values as given, with no checks or conversions. Every field stays null until its
 * setter is called, so readers must handle null for anything not filled in.
 */
package com.veldevan.link.sdk.bind;

/**
 * 绑定的用户信息
 */
public class BindInfo {
    /**
     * 昵称
     */
    private String nickName;
    /**
     * 性别
     */
    private String sex;
    /**
     * 第三方绑定类型
     */
    private String otherType;
    /**
     * 第三方绑定的ID
     */
    private String otherId;
    /**
     * 绑定的头像
     */
    private String photo;

    public String getNickName() {
        return nickName;
    }

    public String getOtherId() {
        return otherId;
    }

    public String getOtherType() {
        return otherType;
    }

    public String getPhoto() {
        return photo;
    }

    public String getSex() {
        return sex;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOtherId(String otherId) {
        this.otherId = otherId;
    }

    public void setOtherType(String otherType) {
        this.otherType = otherType;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }
}
