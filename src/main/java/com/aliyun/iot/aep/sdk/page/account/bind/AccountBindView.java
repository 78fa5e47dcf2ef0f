package com.aliyun.iot.aep.sdk.page.account.bind;

/**
 * View of the bound-account screen; it also gets onUnauthorized from UnauthorizedListener.
 */
public interface AccountBindView extends UnauthorizedListener {

    /**
     * 显示绑定的账号
     */
    void showAccount(String accountType, String accountId);

    /**
     * Called for any query failure except 401, which goes to onUnauthorized.
     */
    void onQueryFailure(int code, String message, Exception baseException);
}
