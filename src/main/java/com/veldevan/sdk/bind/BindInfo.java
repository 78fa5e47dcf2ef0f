/*
 * Plain holder for one bound third-party account's type and id; both stay null until their setters
 * run, and nothing checks that they match.
 */
package com.veldevan.sdk.bind;

/**
 * 绑定的第三方账号信息
 */
public class BindInfo {
    /**
     * 第三方绑定类型
     */
    private String otherType;
    /**
     * 第三方绑定的ID
     */
    private String otherId;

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
}
