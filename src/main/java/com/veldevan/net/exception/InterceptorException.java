/*
 * An IOException that carries an HTTP code, so an OkHttp interceptor can end a call; ApiException
 * keeps the code, and BaseRequest's retry skips it.
 */
package com.veldevan.net.exception;

import java.io.IOException;

/**
 * Thrown by an interceptor to end a call with the given HTTP code.
 */
public class InterceptorException extends IOException {

    private final int code;

    public InterceptorException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
