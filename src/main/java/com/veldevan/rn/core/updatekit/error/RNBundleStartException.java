/*
 * Checked exception for a bundle that could not be prepared, carrying a numeric code beside the
 * message; toString prints both, so code 5 with message "io" gives
 * RNBundleStartException{errorCode=5, message=io}.
 */
package com.veldevan.rn.core.updatekit.error;

/**
 * Why a plugin bundle could not be prepared; errorCode is the RNUpdate or cloud code.
 */
public class RNBundleStartException extends Exception {

    public final int errorCode;

    public RNBundleStartException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "RNBundleStartException{errorCode=" + errorCode + ", message=" + getMessage() + '}';
    }
}
