/*
 * Maps a request error to a numeric code and builds either the app's ILException or a
 * "(code)message" text from it. Every path goes through handleExceptionCode, so the codes stay the
 * same everywhere.
 */
package com.veldevan.independent.http.retrofit;

import android.content.Context;

import com.veldevan.common.exception.ILException;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

/**
 * Turns a request's error into a code and a message: the HTTP status for an HTTP error, -2 for a
 * time-out, -3 for an unknown host, -4 for another I/O error and -1 for anything else.
 */
public class ExceptionHandle {

    /**
     * The order of the tests matters: SocketTimeoutException and UnknownHostException are both
     * IOException subclasses, so testing IOException first would turn them into -4.
     */
    public static int handleExceptionCode(Throwable e) {
        if (e instanceof HttpException) {
            return ((HttpException) e).code();
        } else if (e instanceof SocketTimeoutException) {
            return -2;
        } else if (e instanceof UnknownHostException) {
            return -3;
        } else if (e instanceof IOException) {
            return -4;
        }
        return -1;
    }

    /**
     * The error as the app's own exception: the code and message above, the error as its cause.
     */
    public static ILException handleIMIException(Context context, Throwable e) {
        return new ILException(e, handleExceptionCode(e));
    }

    public static String handleException(Context context, Throwable e) {
        String message = e.getMessage();
        // For example, a time-out with a null message gives "(-2)SocketTimeoutException".
        return "(" + handleExceptionCode(e) + ")" + (message == null ? e.getClass().getSimpleName() : message);
    }
}
