/*
 * Pluggable account-auth provider: getType names the account type sent to the server, and auth
 * starts authorization and reports through the callback.
 */
package com.aliyun.iot.sdk.account.bind;

import androidx.fragment.app.FragmentActivity;

import com.alipay.sdk.app.OpenAuthTask;

public interface OpenAuthService {
    String getType();
    void auth(FragmentActivity fragmentActivity, OpenAuthTask.Callback callback);
}
