/*
 * Row type mapped by DBTable to tb_home_msg_details, holding a title, a subtitle and two Integer
 * flags, with a clone method for making copies.
 */
package com.veldevan.imihome.bean;

import com.veldevan.comm.sqlite.annotation.DBTable;

@DBTable("tb_home_msg_details")
public class HomeMsgDetails implements Cloneable {

    private String title;
    private String subTitle;
    /**
     * Boxed Integer flags, so they may be null, which is distinct from 0.
     */
    private Integer isCallback;
    private Integer isWant;

    public HomeMsgDetails() {
    }

    public Integer getIsCallback() {
        return isCallback;
    }

    public Integer getIsWant() {
        return isWant;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setIsCallback(Integer isCallback) {
        this.isCallback = isCallback;
    }

    public void setIsWant(Integer isWant) {
        this.isWant = isWant;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public HomeMsgDetails(String title, String subTitle,  Integer isCallback,Integer isWant) {
        this.title = title;
        this.subTitle = subTitle;
        this.isCallback = isCallback;
        this.isWant = isWant;
    }

    @Override
    public HomeMsgDetails clone() {
        try {
            // Makes a shallow copy; because the String and Integer fields are immutable, the copy
            // is independent. The class implements Cloneable, so the catch is not expected to run.
            return (HomeMsgDetails) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
