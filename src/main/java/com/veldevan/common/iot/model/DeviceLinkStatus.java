/*
 * A plain holder with no checks: any int status and any long time are accepted. An unset status
 * reads 0, which is the "not active" code, and an unset time reads 0.
 */
package com.veldevan.common.iot.model;

/**
 * A device's link state as the cloud reports it (/thing/status/get): status 1 online, 3
 * offline, 0 not active, 8 disabled; time is when it last changed, in milliseconds.
 */
public class DeviceLinkStatus {
    private int status;
    private long time;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
