/*
 * Wraps a bind error code and sub-code with no message text, passing null as the message to
 * ILBindError.
 */
package com.veldevan.comm.bean;

import com.veldevan.common.iot.exception.ILBindError;

/**
 * A bind error that the screen shows with its own text for the code, not a raw message.
 */
public class ILBindErrorShowUI extends ILBindError {

    public ILBindErrorShowUI(int code, int subCode) {
        super(code, subCode, null);
    }
}
