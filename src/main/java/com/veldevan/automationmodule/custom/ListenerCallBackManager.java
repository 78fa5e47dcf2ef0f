/*
 * Holds one Listener in a lazily created single instance, so one screen can register it and
 * another can fetch it. Registering replaces the previous listener, and getListener returns null
 * until one is registered.
 */
package com.veldevan.automationmodule.custom;

/**
 * 自定义接口监听实现类
 */
public class ListenerCallBackManager {
    private Listener mListener;

    private static ListenerCallBackManager mListenerCallBackManager;

    public static ListenerCallBackManager getInstance() {
        if (mListenerCallBackManager == null) {
            mListenerCallBackManager = new ListenerCallBackManager();
        }
        return mListenerCallBackManager;
    }

    /**
     * 注册监听
     */
    public void registerListener(Listener listener) {
        this.mListener = listener;
    }

    /**
     * 获取监听
     */
    public Listener getListener() {
        return mListener;
    }
}
