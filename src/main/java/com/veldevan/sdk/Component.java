/*
 * Abstract base for pluggable SDK components. Each is fixed to a type and a name at construction,
 * which Platform uses to replace duplicates. Subclasses report results through the protected send*
 * methods, which forward to the listener field and drop the call when it is null. onActivityResult
 * and onDestroy are empty hooks for subclasses to override.
 */
package com.veldevan.sdk;

import android.content.Intent;

/**
 * 组件基类：一种登录、支付、推送、分享或绑定的实现，按类型与名称注册到对应的 Platform。
 * Results go to the listener the caller handed in last, through the send* methods.
 */
public abstract class Component<T> {

    private final ComponentType type;
    private final String name;

    /**
     * T is the type that onSuccess receives; ShareComponent, for example, uses Object.
     */
    protected ComponentListener<T> listener;

    /**
     * 是否已绑定
     */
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

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onDestroy() {
    }

    protected void sendSuccess(T result) {
        if (listener != null) {
            listener.onSuccess(result);
        }
    }

    protected void sendError(String message, int code) {
        if (listener != null) {
            listener.onError(message, code);
        }
    }

    protected void sendLoading() {
        if (listener != null) {
            listener.onLoading();
        }
    }

    protected void sendCancel() {
        if (listener != null) {
            listener.onCancel();
        }
    }
}
