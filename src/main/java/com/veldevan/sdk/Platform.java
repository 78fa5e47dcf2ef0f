/*
 * Keeps the registered components of one family in the order they were set up. Both setup methods
 * run under the platform's own lock.
 */
package com.veldevan.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 组件平台：保存一类组件，按类型与名称取用。
 * A component registered again under the same type and name replaces the earlier one, so the
 * lookups, which return the first match, find the newest.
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

    public synchronized void setup(Context context, List<Component<T>> list) {
        if (list == null) {
            return;
        }
        for (Component<T> component : list) {
            setup(context, component);
        }
    }

    /**
     * A null component is ignored. Only the first entry with the same type and name is removed,
     * and the new component is then appended, so it moves to the end. For example, [wx login, ali
     * pay] plus a new wx login gives [ali pay, new wx login].
     */
    public synchronized void setup(Context context, Component<T> component) {
        if (component == null) {
            return;
        }
        for (int i = 0; i < components.size(); i++) {
            Component<?> old = components.get(i);
            if (old.getType() == component.getType() && old.getName().equals(component.getName())) {
                components.remove(i);
                break;
            }
        }
        components.add(component);
    }
}
