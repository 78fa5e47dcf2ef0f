/*
 * Plain holder for one message, with an optional nested MessageExtData that describes its source
 * device. All fields are read and written through accessors, and nothing is checked or derived.
 */
package com.veldevan.independent.iot.api.req.bean;

/**
 * One system or device message as the message pages show it.
 */
public class MessageSystemResult {

    private String id;
    private String title;
    private String message;
    private long sendTimestamp;
    /**
     * Kept as an int flag rather than a boolean, with 0 as its default.
     */
    private int isRead;
    /**
     * Stays null unless set, so code that reads a message's device must handle a message without
     * one.
     */
    private MessageExtData extData;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getSendTimestamp() {
        return sendTimestamp;
    }

    public void setSendTimestamp(long sendTimestamp) {
        this.sendTimestamp = sendTimestamp;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public MessageExtData getExtData() {
        return extData;
    }

    public void setExtData(MessageExtData extData) {
        this.extData = extData;
    }

    /**
     * The device a message came from. The model is set through setMode and read through getModel.
     */
    public static class MessageExtData {
        private String deviceID;
        private String deviceName;
        private String model;
        private String icon;

        public String getDeviceID() {
            return deviceID;
        }

        public void setDeviceID(String deviceID) {
            this.deviceID = deviceID;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public String getModel() {
            return model;
        }

        /**
         * This setter writes model despite its name. There is no setModel, so anything filling the
         * model must call setMode, and getModel then returns that value.
         */
        public void setMode(String model) {
            this.model = model;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }
    }
}
