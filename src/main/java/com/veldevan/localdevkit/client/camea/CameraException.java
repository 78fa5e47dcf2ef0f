/*
 * Unchecked exception that carries a numeric error code alongside its message, readable through
 * getError.
 */
package com.veldevan.localdevkit.client.camea;

public class CameraException extends RuntimeException {
    public int mError;


    public CameraException(int error, String s) {
        super(s);
        mError = error;
    }

    public int getError() {
        return mError;
    }


}
