package com.veldevan.sdk;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * 组件平台：保存一类组件，setup 时逐个初始化。
 */
public abstract class Platform<T> {

    /**
     * Its own non-generic list type, so a platform declared without a type argument (SharePlatform,
     * PushPlatform) still reads Components from it.
     */
    protected final ComponentList components = new ComponentList();

    @SuppressWarnings("rawtypes")
    protected static class ComponentList extends ArrayList<Component> {
    }

    /**
     * Replaces the registered components with the list given, initialising each in order.
     */
    public void setup(Application application, List<Component<T>> list) {
        components.clear();
        if (list == null) {
            return;
        }
        for (Component<T> component : list) {
            component.init(application);
            components.add(component);
        }
    }
}
