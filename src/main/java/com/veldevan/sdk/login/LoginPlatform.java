/*
 * A single shared registry of LOGIN components, created lazily through a holder class, that looks
 * up a component by name or by the SDK type named in the configuration.
 */
package com.veldevan.sdk.login;

import com.veldevan.sdk.Component;
import com.veldevan.sdk.ComponentType;
import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.sdk.Platform;

public class LoginPlatform extends Platform<String> {

    private static class SingletonHolder {
        public static final LoginPlatform instance = new LoginPlatform();
    }

    public static LoginPlatform getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 根据配置中的 SDK 类型获取登录组件
     */
    public LoginComponent getLoginComponent() {
        return getLoginComponent(ImiSDKManager.getInstance().getImiConfig().getSdkType().value());
    }

    public LoginComponent getLoginComponent(String name) {
        for (Component<String> component : components) {
            // Returns the first LOGIN component whose name equals the argument exactly, or null
            // when none matches.
            if (component.getType() == ComponentType.LOGIN && component.getName().compareTo(name) == 0) {
                return (LoginComponent) component;
            }
        }
        return null;
    }
}
