/*
 * Holds one server reply's code, message and typed data; with no setters or constructor arguments,
 * code can only read it.
 */
package com.veldevan.independent.http.retrofit;

/**
 * The envelope of every IRemoteService answer: a code, a message and the data.
 */
public class ResultData<T> {

    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
