/*
 * Gives each direction a fixed int code, 0 to 3 in the order declared, returned by getCode.
 */
package com.melvenex.cameralib.alibaba.device;

/**
 * ActionType values of the camera's PTZActionControl service: the direction the lens turns.
 */
public enum ActionTypeEnum {
    LEFT(0),
    RIGHT(1),
    UP(2),
    DOWN(3);

    private final int code;

    ActionTypeEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
