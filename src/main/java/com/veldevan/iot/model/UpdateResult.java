/*
 * A single flag with a getter and setter; it is false until set, so an unset answer reads as not
 * updated.
 */
package com.veldevan.iot.model;

/**
 * The server's answer to an update of the account: whether it was updated.
 */
public class UpdateResult {

    private boolean updated;

    public boolean isUpdated() {
        return updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }
}
