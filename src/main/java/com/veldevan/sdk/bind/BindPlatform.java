/*
 * Singleton platform that finds a bind component by name in the inherited components list,
 * matching both the BIND type and the exact name.
 */
package com.veldevan.sdk.bind;

import com.veldevan.sdk.Component;
import com.veldevan.sdk.ComponentType;
import com.veldevan.sdk.Platform;

public class BindPlatform extends Platform<BindInfo> {

    public static BindPlatform getInstance() {
        return SingletonHolder.instance;
    }

    public BindComponent getBindComponent(String name) {
        for (Component<BindInfo> component : components) {
            if (component.getType() != ComponentType.BIND) {
                continue;
            }

            // compareTo returning 0 means an exact, case-sensitive match; a null name throws
            // NullPointerException once a BIND component is reached.
            if (component.getName().compareTo(name) != 0) {
                continue;
            }
            return (BindComponent) component;
        }
        // Returned when no BIND component has that name, including when the list is empty.
        return null;
    }

    /**
     * The holder class is initialized only on the first getInstance call, and JVM class
     * initialization creates the instance once.
     */
    private static class SingletonHolder {
        public static final BindPlatform instance = new BindPlatform();
    }
}
