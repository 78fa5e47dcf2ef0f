/*
 * Mutable message record: a title, message text, send timestamp, an int read flag and a nested
 * MessageExtData. The outer getters return fields as stored, so extData and strings may be null.
 * The nested getters turn each null string into an empty string.
 */
package com.veldevan.independent.iot.api.req.bean;

public class MessageShareResult {

    /**
     * extData may be null, so callers must check it before using the nested getters.
     */
    private MessageExtData extData;
    private long sendTimestamp;
    private String title;
    /**
     * isRead is a plain int; unset, it is 0, the value of MessageRead.UNREAD.
     */
    private int isRead;
    private String message;

    public MessageExtData getExtData() {
        return extData;
    }

    public void setExtData(MessageExtData extData) {
        this.extData = extData;
    }

    public long getSendTimestamp() {
        return sendTimestamp;
    }

    public void setSendTimestamp(long sendTimestamp) {
        this.sendTimestamp = sendTimestamp;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Static, so it can be created without an outer MessageShareResult instance.
     */
    public static class MessageExtData {

        /**
         * categoryId is an int defaulting to 0 and has no fallback, unlike the string getters
         * below.
         */
        private int categoryId;
        private String icon;
        private String deviceID;
        private String mode;
        private String deviceName;

        public int getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(int categoryId) {
            this.categoryId = categoryId;
        }

        public String getIcon() {
            return icon == null ? "" : icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getDeviceID() {
            return deviceID == null ? "" : deviceID;
        }

        public void setDeviceID(String deviceID) {
            this.deviceID = deviceID;
        }

        public String getMode() {
            return mode == null ? "" : mode;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }

        public String getDeviceName() {
            return deviceName == null ? "" : deviceName;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }
    }
}
