/*
 * Pairs each case of a rejected request with a fixed code and message: -1 for a null URL and -2
 * for a null parameter map.
 */
package com.veldevan.rn.core.utils;

/**
 * Errors of a request from JS that is rejected before it is sent.
 */
public enum RNReqErrorCode {
    REQ_URL_NULL(-1, "URL can't be null !!"),
    REQ_PARAM_MAP_NULL(-2, "ParamMap can't be null !!");

    public final int code;
    public final String msg;

    RNReqErrorCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
