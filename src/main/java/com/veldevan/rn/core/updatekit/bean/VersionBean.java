/*
 * Holds a models string and an int version_code, readable and writable both directly and through
 * getters and setters.
 */
package com.veldevan.rn.core.updatekit.bean;

public class VersionBean {

    public String models;
    public int version_code;

    public String getModels() {
        return models;
    }

    public int getVersion_code() {
        return version_code;
    }

    public void setModels(String models) {
        this.models = models;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }
}
