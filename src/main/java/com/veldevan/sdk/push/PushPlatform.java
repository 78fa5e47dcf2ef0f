/*
 * Singleton registry for push components with a private constructor, created lazily by the holder
 * class on the first getInstance call. The no-argument lookup picks the component whose name
 * equals the configured SDK type's value string, and the named lookup scans the inherited
 * components list.
 */
package com.veldevan.sdk.push;

import com.veldevan.sdk.Component;
import com.veldevan.sdk.ComponentType;
import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.sdk.Platform;

/**
 * 推送
 */
public class PushPlatform extends Platform {


    private PushPlatform() {

    }

    public static PushPlatform getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 获取默认的PUSH组件
     */
    public PushComponent getPushComponent() {
        return getPushComponent(ImiSDKManager.getInstance().getImiConfig().getSdkType().value());
    }

    /**
     * 按名称获取PUSH组件
     */
    public PushComponent getPushComponent(String componentName) {
        for (Component component : components) {
            // The first component that is PUSH-typed with exactly this name wins; otherwise null
            // is returned.
            if (component.getType() == ComponentType.PUSH && component.getName().compareTo(componentName) == 0) {
                return (PushComponent) component;
            }
        }
        return null;
    }


    private static class SingletonHolder {
        public static final PushPlatform instance = new PushPlatform();
    }
}
