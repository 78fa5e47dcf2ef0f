/*
 * Keeps registered components in order; register just appends, so duplicates stay.
 */
package com.veldevan.link.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * 组件平台：持有已注册的组件，子类按类型和名字查找
 */
public class Platform {
    protected final List<Component> components = new ArrayList<>();

    public Platform register(Component component) {
        components.add(component);
        return this;
    }
}
