/*
 * Holds a third-party account's bind flag, nickname and type name. The string getters turn null
 * values into empty strings.
 */
package com.veldevan.common.iot.model;

public class ThirdUserInfo {

    /**
     * bind : 0
     * nickName : string
     * typeName : string
     */

    private int bind;//0未绑定，1已绑定
    private String nickName;//昵称
    private String typeName;//类型

    public int getBind() {
        return bind;
    }

    public String getNickName() {
        return nickName == null ? "" : nickName;
    }

    public String getTypeName() {
        return typeName == null ? "" : typeName;
    }


    /**
     * Only a bind value of exactly 1 counts as bound; 0 and every other value give false.
     */
    public boolean isBind() {
        return getBind() == 1;
    }

    public void setBind(int bind) {
        this.bind = bind;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
