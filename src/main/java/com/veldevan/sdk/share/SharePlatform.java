/*
 * Singleton registry for share components, created lazily by the holder class; getShareComponent
 * scans the inherited components list for a SHARE-typed entry of the given name.
 */
package com.veldevan.sdk.share;

import com.veldevan.sdk.Component;
import com.veldevan.sdk.ComponentType;
import com.veldevan.sdk.Platform;

public class SharePlatform extends Platform {

    public static SharePlatform getInstance() {
        return SingletonHolder.instance;
    }


    public ShareComponent getShareComponent(String componentName) {
        for (Component component : components) {
            // Returns the first exact match; an empty list or no match yields null.
            if (component.getType() == ComponentType.SHARE && component.getName().compareTo(componentName) == 0) {
                return (ShareComponent) component;
            }
        }

        return null;
    }

    private static class SingletonHolder {
        public static final SharePlatform instance = new SharePlatform();
    }
}
