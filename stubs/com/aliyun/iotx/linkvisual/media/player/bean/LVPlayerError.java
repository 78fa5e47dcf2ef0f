/*
 * Stand-in for the Link Visual media SDK (com.aliyun.iotx.linkvisual.media): a player error.
 */
package com.aliyun.iotx.linkvisual.media.player.bean;

public class LVPlayerError {
    public static final int SOURCE_ERROR = 1;
    private final int code;
    private final int subCode;
    private final String message;

    public LVPlayerError(int code, int subCode, String message) {
        this.code = code;
        this.subCode = subCode;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public int getSubCode() {
        return subCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "LVPlayerError{code=" + code + ", subCode=" + subCode + ", message='" + message + "'}";
    }
}
