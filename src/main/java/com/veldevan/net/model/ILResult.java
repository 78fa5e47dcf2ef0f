/*
 * The envelope around every server reply; code starts at -1, so a reply with no code field is not
 * taken as a success by isOk.
 */
package com.veldevan.net.model;

/**
 * 服务端统一返回体 {"code":0,"message":"","result":...}；code 为 0 表示成功。
 */
public class ILResult<T> {

    private int code = -1;
    private String message;
    private T result;

    /**
     * Only exactly 0 counts; every other value, the default included, is a failure.
     */
    public boolean isOk() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
