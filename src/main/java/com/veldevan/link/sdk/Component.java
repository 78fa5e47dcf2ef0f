/*
 * Base of SDK parts: a fixed type and name set at construction, plus a listener and a bound flag
 * that subclasses set from their bind methods.
 */
package com.veldevan.link.sdk;

/**
 * 组件基类：类型、名字、是否已绑定，以及结果回调
 *
 * @param <T> 组件回调的数据类型
 */
public abstract class Component<T> {
    private final ComponentType type;
    private final String name;
    protected ComponentListener<T> listener;
    protected boolean bound;

    public Component(ComponentType type, String name) {
        this.type = type;
        this.name = name;
    }

    public ComponentType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public boolean isBound() {
        return bound;
    }

    public abstract void bind(ComponentListener<T> listener);

    public abstract void bind();
}
