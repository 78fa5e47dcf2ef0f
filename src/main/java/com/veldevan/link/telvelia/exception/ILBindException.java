/*
 * Checked exception that carries the cloud's message together with a numeric error code, and
 * toString prints both.
 */
package com.veldevan.link.telvelia.exception;

/**
 * Failure of a cloud bind step: the cloud's message and its error code.
 */
public class ILBindException extends Exception {
    private final int errorCode;

    public ILBindException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "ILBindException{errorCode=" + errorCode + ", message=" + getMessage() + "}";
    }
}
