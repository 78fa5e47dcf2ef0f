/*
 * Checked exception carrying a numeric error code and a separate cloud code alongside its message.
 * Either code reads as 0 when the constructor used does not set it, and the setters can change
 * both codes after the exception is built.
 */
package com.veldevan.link.telvelia.exception;

public class ILBleAuthException extends Exception {

    public int errorCode;

    public ILBleAuthException(String message) {
        super(message);
    }

    public ILBleAuthException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public ILBleAuthException(String message, int errorCode, int cloudCode) {
        super(message);
        this.errorCode = errorCode;
        this.cloudCode = cloudCode;
    }

    private int cloudCode;

    public int getCloudCode() {
        return cloudCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setCloudCode(int cloudCode) {
        this.cloudCode = cloudCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        // The printed form shows errorCode and the message but leaves out cloudCode.
        return "BleAuthException{" +
                "errorCode=" + errorCode +
                "message=" + getMessage() +
                '}';
    }
}
