/*
 * Runs Alipay's OpenAuthTask account authorization for a given activity and passes the outcome to
 * the caller's callback. auth registers this object as a lifecycle observer of the activity.
 * onResult forwards the SDK result, while the stop and start hooks report a failure when the user
 * comes back to the activity without a result. The callback is cleared after a result or on
 * destroy, so a cleared callback is not called again.
 */
package com.aliyun.iot.sdk.account.bind;

import android.os.Bundle;

import androidx.annotation.RequiresPermission;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.alipay.sdk.app.OpenAuthTask;

import java.util.HashMap;
import java.util.Map;

public class AlipayOpenAuthService implements LifecycleObserver, OpenAuthTask.Callback, OpenAuthService {

    /**
     * Caller's callback for the auth in progress; it is null once a result was delivered or the
     * activity was destroyed.
     */
    private OpenAuthTask.Callback callback;

    /**
     * Set by ON_STOP and cleared by ON_RESUME, so ON_START can tell that the activity is returning
     * from the background.
     */
    private boolean stopped;

    /**
     * Reset at each auth call so that a result from an earlier call does not hide a missing one.
     */
    private boolean resultReceived;

    AlipayOpenAuthService() {

    }

    @Override
    @RequiresPermission(allOf = {"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"})
    public void auth(FragmentActivity fragmentActivity, OpenAuthTask.Callback callback) {
        this.callback = callback;
        resultReceived = false;
        fragmentActivity.getLifecycle().addObserver(this);
        OpenAuthTask authTask = new OpenAuthTask(fragmentActivity);
        String appid = AuthConfigManager.getInstance().getAppId();
        Map<String, String> authInfoMap = new HashMap<String, String>();
        // The app id from AuthConfigManager is put into the authorization URL, so setAppID must
        // run first.
        authInfoMap.put("url", String.format("https://authweb.alipay.com/auth?auth_type=PURE_OAUTH_SDK&app_id=%s&scope=auth_base&state=init", appid));

        // This object is passed as the SDK callback, so results pass through onResult before
        // reaching the caller.
        authTask.execute(null, OpenAuthTask.BizType.AccountAuth, authInfoMap, this, false);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy(LifecycleOwner lifecycleOwner) {
        // Detaches from the destroyed activity and drops the callback so that it is neither held
        // nor called afterwards.
        lifecycleOwner.getLifecycle().removeObserver(this);
        callback = null;
    }

    @Override
    public void onResult(int resultCode, String memo, Bundle bundle) {
        // Skips the caller if the callback was already cleared, for example after ON_DESTROY.
        if (callback != null) {
            callback.onResult(resultCode, memo, bundle);
        }
        callback = null;
        resultReceived = true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume(LifecycleOwner lifecycleOwner) {
        // ON_RESUME follows ON_START, so onStart has already seen stopped as true; after a return
        // from the background the observer detaches itself.
        if(stopped) {
            lifecycleOwner.getLifecycle().removeObserver(this);
        }
        stopped = false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart(LifecycleOwner lifecycleOwner) {
        // Fires only when the host returns without a result having arrived; the null check guards
        // a callback cleared on destroy.
        if(stopped && !resultReceived) {
            if (callback != null) {
                // Reports code 4000 with an empty bundle; because the code is not 9000,
                // AccountBindService passes this code and memo on to its listener.
                callback.onResult(4000, "系统异常", new Bundle());
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop(LifecycleOwner lifecycleOwner) {
        stopped = true;
    }

    @Override
    public String getType() {
        return "ALIPAY";
    }
}
