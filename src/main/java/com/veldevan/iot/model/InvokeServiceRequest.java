/*
 * Holds the parts of one service call. The fields are public and also have getters and setters, so
 * both kinds of access touch the same values, and each is null until set.
 */
package com.veldevan.iot.model;

import java.util.Map;

/**
 * A thing-model service call: the device (iotId), the service's identifier and its arguments.
 * It is sent as its JSON form.
 */
public class InvokeServiceRequest {

    public String iotId;
    public String identifier;
    /**
     * Maps argument names to values. The setter keeps the caller's map itself, so later changes to
     * that map show up here.
     */
    public Map<String, Object> args;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public Map<String, Object> getArgs() {
        return args;
    }

    public void setArgs(Map<String, Object> args) {
        this.args = args;
    }
}
