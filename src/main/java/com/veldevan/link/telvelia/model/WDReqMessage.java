/*
 * Carries a request code, optional payload bytes and a caller context object.
 */
package com.veldevan.link.telvelia.model;

import java.util.Arrays;

public class WDReqMessage {

    public int code;
    public Object cbContext = null;
    public byte[] payload = null;

    public WDReqMessage(){

    }

    public WDReqMessage(int code) {
        this.code = code;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the payload as a list of byte values, or null when none is set.
        return "WDReqMessage{" +
                "code=" + code +
                ", cbContext=" + cbContext +
                ", payload=" + Arrays.toString(payload) +
                '}';
    }
}
