/*
 * Stand-in for the Link Visual media SDK (com.aliyun.iotx.linkvisual.media): a talk error.
 */
package com.aliyun.iotx.linkvisual.media.liveintercom.bean;

public class LVLiveIntercomError {
    public static final int CHANNEL_NOT_FOUND = 1;
    private final int code;
    private final String message;

    public LVLiveIntercomError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
