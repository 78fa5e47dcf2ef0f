/*
 * Base class for login providers registered under the LOGIN component type. The public login,
 * register and logout calls store the result listener in the inherited listener field and then
 * delegate to the abstract implementation methods that subclasses supply.
 */
package com.veldevan.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.veldevan.sdk.Component;
import com.veldevan.sdk.ComponentListener;
import com.veldevan.sdk.ComponentType;

public abstract class LoginComponent extends Component<String> {

    public static final String ACTION_LOGIN_SUCCESS = "ACTION_login_success";
    public static final String ACTION_LOGOUT = "ACTION_login_out";
    public static final String ACTION_AUTHORIZED_FAIL = "ACTION_authorized_fail";

    public LoginComponent(String name) {
        super(ComponentType.LOGIN, name);
    }

    /**
     * 登录
     */
    public void login(Activity activity, ComponentListener<String> listener) {
        this.listener = listener;
        // This overload passes a null bundle, so loginImpl must accept null.
        loginImpl(activity, null);
    }

    /**
     * 注册
     */
    public void register(ComponentListener<String> listener) {
        this.listener = listener;
        registerImpl();
    }

    /**
     * 登出
     */
    public void logout(ComponentListener<String> listener) {
        this.listener = listener;
        logoutImpl();
    }

    public abstract IMIPeople getIMIPeople();

    public abstract void loginImpl(Context context, Bundle bundle);

    public abstract void logoutImpl();

    /**
     * 登录接口
     */
    public void login(Activity activity, Bundle bundle, ComponentListener<String> listener) {
        this.listener = listener;
        loginImpl(activity, bundle);
    }

    public abstract void registerImpl();

    /**
     * Does nothing by default, so the callback is never invoked unless a subclass overrides this.
     */
    public void getLoginState(ILoginState iLoginState) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

    }

    public interface ILoginState {
        /**
         * 返回状态
         */
        void onLoginState(boolean isLogin);

        /**
         * 错误
         */
        void onFail(int code, String msg);

    }
}
