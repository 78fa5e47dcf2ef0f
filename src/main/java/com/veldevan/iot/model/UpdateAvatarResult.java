/*
 * Holds an avatar URL and an updated flag. Unlike the other result types here, it does not extend
 * BaseBean and has no transformBeanInfo hook.
 */
package com.veldevan.iot.model;

public class UpdateAvatarResult {
    private String avatarUrl;
    private boolean updated;// 是否更新成功

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public boolean isUpdated() {
        return updated;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }
}
