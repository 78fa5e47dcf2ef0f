package com.veldevan.sdk.bind;

/**
 * 绑定的第三方账号信息
 */
public class BindInfo {
    /**
     * 昵称
     */
    private String nickName;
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

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getOtherType() {
        return otherType;
    }

    public void setOtherType(String otherType) {
        this.otherType = otherType;
    }

    public String getOtherId() {
        return otherId;
    }

    public void setOtherId(String otherId) {
        this.otherId = otherId;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
