/*
 * Row type mapped by DBTable to tb_home_msg_red_point, holding a type string and an Integer isWant
 * flag, with a clone method for making copies.
 */
package com.veldevan.imihome.bean;

import com.veldevan.comm.sqlite.annotation.DBTable;

@DBTable("tb_home_msg_red_point")
public class HomeMsgRedPoint implements Cloneable {

    private String type;
    private Integer isWant;

    public HomeMsgRedPoint() {
    }

    public Integer getIsWant() {
        return isWant;
    }

    public String getType() {
        // Returns an empty string instead of null, so callers can compare the type without a null
        // check.
        return this.type == null ? "" : this.type;
    }

    public void setIsWant(Integer isWant) {
        this.isWant = isWant;
    }

    public void setType(String type) {
        this.type = type;
    }

    public HomeMsgRedPoint(String type, int isWant) {
        this.type = type;
        this.isWant = isWant;
    }

    @Override
    public HomeMsgRedPoint clone() {
        try {
            return (HomeMsgRedPoint) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Leaves isWant null, unlike the two-argument constructor.
     */
    public HomeMsgRedPoint(String type) {
        this.type = type;
    }
}
