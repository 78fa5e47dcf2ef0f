/*
 * Carries one picture record as three mutable properties, iotId, picId and picCreateTime, read and
 * written only through getters and setters that check nothing.
 */
package com.veldevan.iotplan.telvelia.iot.api.bean;

public class DevPictureFile {

    private String iotId;
    /**
     * A boxed Long, so an unset time reads as null rather than 0.
     */
    private Long picCreateTime;
    private String picId;

    public String getIotId() {
        return iotId;
    }

    public Long getPicCreateTime() {
        return picCreateTime;
    }

    public String getPicId() {
        return picId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public void setPicCreateTime(Long picCreateTime) {
        this.picCreateTime = picCreateTime;
    }

    public void setPicId(String picId) {
        this.picId = picId;
    }
}
