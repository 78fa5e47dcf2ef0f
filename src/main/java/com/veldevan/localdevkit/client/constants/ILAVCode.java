/*
 * Shared return codes: 0 for success and -1 for failure.
 */
package com.veldevan.localdevkit.client.constants;

public interface ILAVCode {
    /**
     * 表示成功的状态码
     */
    int SUCCESS = 0;
    /**
     * 表示失败的状态码
     */
    int FAIL = -1;
}
