/*
 * Integer error codes, held as implicitly static final interface constants.
 */
package com.veldevan.link.lancomm.data;

public interface Error {
    int ERROR_CONNECT_FAIL=10001;//连接失败
}
