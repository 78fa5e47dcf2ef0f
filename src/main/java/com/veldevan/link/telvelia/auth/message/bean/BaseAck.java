/*
 * Holds the one-byte result state and optional raw payload of an auth reply; the subclasses add
 * their decoded fields and reuse the state check.
 */
package com.veldevan.link.telvelia.auth.message.bean;

import java.util.Arrays;

public class BaseAck {

    public final static byte SUCCESS = 0x00;
    public final static byte NOT_OWN_MSG = 0x60;

    /**
     * Defaults to SUCCESS, but both constructors overwrite it with the state they are given.
     */
    private byte state = SUCCESS;
    private byte[] data;

    public BaseAck(byte state) {
        super();
        this.state = state;
    }

    public BaseAck(byte state, byte[] data) {
        this.state = state;
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public byte getState() {
        return state;
    }

    /**
     * Only the exact byte 0x00 counts; NOT_OWN_MSG or any other value gives false.
     */
    public boolean isSuccess() {
        return (state == SUCCESS);
    }

    @Override
    public String toString() {
        return "BaseAck{" +
                "state=" + state +
                ", data=" + Arrays.toString(data) +
                '}';
    }
}
