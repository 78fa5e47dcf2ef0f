/*
 * Callback both presenters use when the session is expired or missing.
 */
package com.aliyun.iot.aep.sdk.page.account.bind;

public interface UnauthorizedListener {
    /**
     * 用户信息过期处理
     */
    void onUnauthorized();
}
