/*
 * Holds one home-page device message as a row for BaseDao, which maps each field to a column of
 * tb_home_msg. Every field is a reference or boxed type, so an unset field is null and is skipped
 * both when writing and when matching. The constructors decide which fields are set: by device id
 * alone, from a push, or from the cloud list.
 */
package com.veldevan.comm.bean;

import com.veldevan.comm.sqlite.annotation.DBTable;

/**
 * A device message on the home page, kept in tb_home_msg: isWant 1 while the message still
 * wants the user's attention (red point), 0 once seen.
 */
@DBTable("tb_home_msg")
public class HomeMsgBean implements Cloneable {
    private String id;
    private String did;
    private String type;
    private String model;
    private String name;
    private String subContent;
    private String time;
    /**
     * Null means unset, so a where object built without it does not filter on it.
     */
    private Integer isWant;
    /**
     * The getters below turn null into false, so a row stored without these columns reads as false
     * for both isShare and useRn.
     */
    private Boolean isShare;
    private Boolean useRn;
    private String icon;

    public HomeMsgBean() {
    }

    /** A "where" object for all messages of the device. */
    public HomeMsgBean(String did) {
        // Because only did is non-null, BaseDao builds the clause "did = ?" from this object.
        this.did = did;
    }

    /** A message pushed to the phone; type tells its kind. */
    public HomeMsgBean(String did, String type, String model, String name, String subContent, String time, Integer isWant) {
        this.did = did;
        this.type = type;
        this.model = model;
        this.name = name;
        this.subContent = subContent;
        this.time = time;
        this.isWant = isWant;
    }

    /** A message from the cloud's list, with its id. */
    public HomeMsgBean(String id, String did, String model, String name, String subContent, String time, int isWant, boolean isShare, boolean useRn) {
        // The primitive isWant, isShare and useRn are boxed here, so these three are never null,
        // while type stays null.
        this.id = id;
        this.did = did;
        this.model = model;
        this.name = name;
        this.subContent = subContent;
        this.time = time;
        this.isWant = isWant;
        this.isShare = isShare;
        this.useRn = useRn;
    }

    public String getId() {
        return id;
    }

    public String getDid() {
        return did;
    }

    public String getModel() {
        return model;
    }

    public String getName() {
        return name;
    }

    public String getSubContent() {
        return subContent;
    }

    public String getTime() {
        return time;
    }

    public Integer getIsWant() {
        return isWant;
    }

    public void setIsWant(Integer isWant) {
        this.isWant = isWant;
    }

    public boolean getIsShare() {
        return isShare != null && isShare;
    }

    public boolean isUseRn() {
        return useRn != null && useRn;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    @Override
    public HomeMsgBean clone() {
        try {
            // super.clone copies the fields one by one; they are all strings or boxed values,
            // which cannot change, so the copy can be altered without touching the original.
            return (HomeMsgBean) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
