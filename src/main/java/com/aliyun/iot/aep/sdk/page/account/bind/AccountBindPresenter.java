/*
 * Drives an account-binding screen: it checks login, shows any cached account at once, then asks
 * the bind service for the current binding and shows that too. Each fresh result is written back
 * to the cache under one fixed key, and a 401 reply clears the cache before telling the view via
 * onUnauthorized. The view must also be a Context, since it doubles as the cache's context, and
 * after detachView the callbacks skip the view.
 */
package com.aliyun.iot.aep.sdk.page.account.bind;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.sdk.account.bind.AccountBindService;
import com.aliyun.iot.sdk.account.bind.Callback;

public class AccountBindPresenter {
    private AccountBindService bindService;

    private AccountBindView view;

    private AccountCache cache;

    public AccountBindPresenter(AccountBindView view) {
        this.view = view;
        bindService = AccountBindService.getInstance();
        cache = AccountCache.create((Context) this.view);
    }

    /**
     * 查询账号绑定信息
     */
    public void queryAccount() {
        if (!LoginBusiness.isLogin()) {
            if (view != null) {
                view.onUnauthorized();
            }
            return;
        }

        // Shown before the network call so the screen is filled at once; showAccount can then run
        // twice, first with cached and then with fresh data.
        restoreCachedAccount();
        bindService.queryBindedAccount(new Callback() {
            public void handleAccount(JSONObject accountInfo) {
                // The raw JSON is stored so restoreCachedAccount can parse the same accountType
                // and accountId fields next time; this write still happens after detachView.
                cache.put("ALIPAY", accountInfo.toJSONString());
                if (view != null) {
                    view.showAccount(accountInfo.getString("accountType"), accountInfo.getString("accountId"));
                }
            }

            @Override
            public void onFailure(int code, String message, Exception baseException) {
                if (view != null) {
                    if (code == 401) {
                        cache.clear();
                        view.onUnauthorized();
                    } else {
                        view.onQueryFailure(code, message, baseException);
                    }
                }
            }

            @Override
            public void onSuccess(Object result) {
                handleAccount((JSONObject) result);
            }
        });
    }

    private boolean restoreCachedAccount() {
        String cachedAccoutInfo = cache.get("ALIPAY");
        boolean result = !TextUtils.isEmpty(cachedAccoutInfo);
        if (result) {
            JSONObject accountInfo = JSON.parseObject(cachedAccoutInfo);
            if (view != null) {
                view.showAccount(accountInfo.getString("accountType"), accountInfo.getString("accountId"));
            }
        }
        return result;
    }

    public void detachView() {
        view = null;
    }
}
