/*
 * Gives every failure of a call one exception type with a numeric code: an HTTP status, a server
 * code, or one of the negative local codes below. handleException is the single point that
 * BaseRequest runs on every error path.
 */
package com.veldevan.net.exception;

import com.veldevan.common.exception.ILException;

/**
 * 请求失败：code 为 HTTP 状态码或服务端返回的 code（本地错误为负数）。
 */
public class ApiException extends ILException {

    /** 网络连接失败 */
    public static final int ERROR_NETWORK = -1;
    /** 返回内容无法解析 */
    public static final int ERROR_PARSE = -2;

    public ApiException(int code, String message) {
        super(code, message);
    }

    public ApiException(Throwable cause, int code) {
        super(cause, code);
    }

    /**
     * Wraps any throwable of a call: ApiException and InterceptorException keep their code, a
     * failed connection or I/O is ERROR_NETWORK, anything else ERROR_PARSE.
     */
    public static ApiException handleException(Throwable e) {
        // The same instance comes back, so wrapping twice, as execute(CallBack) does after
        // execute(Class), keeps the first code.
        if (e instanceof ApiException) {
            return (ApiException) e;
        }
        // This check comes before the IOException one because InterceptorException is itself an
        // IOException; in the other order its HTTP code would become ERROR_NETWORK.
        if (e instanceof InterceptorException) {
            return new ApiException(e, ((InterceptorException) e).getCode());
        }
        if (e instanceof java.io.IOException) {
            return new ApiException(e, ERROR_NETWORK);
        }
        return new ApiException(e, ERROR_PARSE);
    }

    @Override
    public String toString() {
        return "ApiException{code=" + getCode() + ", message=" + getMessage() + '}';
    }
}
