/*
 * Keeps named player components in a map and fans out lifecycle calls, player and error events,
 * and shared-data messages to them. Components are registered with addViewCover, which also makes
 * this group their share-data sender so they can call back into sendEvent. Every broadcast walks
 * the map through doForeach or a direct key loop, and HashMap gives no fixed order, so no
 * component can rely on being notified before another. onDestroy ends the cycle by destroying each
 * component and then emptying the map.
 */
package com.veldevan.media.player.viewgroup;

import android.os.Bundle;
import android.text.TextUtils;

import com.veldevan.media.player.component.BaseComponent;
import com.veldevan.media.player.component.handle.ILifeCycle;
import com.veldevan.media.player.component.handle.IShareDataSender;

import java.util.HashMap;
import java.util.Map;

public class BaseViewGroup<T extends BaseComponent> implements IShareDataSender, ILifeCycle {

    /**
     * Keyed by the name given to addViewCover; a second add with the same name replaces the
     * earlier component, which then gets no further events.
     */
    private Map<String, T>                    components = new HashMap<>();

    /** 添加 Component ComponentHashMap */
    public void addViewCover(String name, T viewCover) {
        // The sender is set before the put, so the component can already reach this group when the
        // map first holds it.
        viewCover.setShareDataSender(this);
        components.put(name, viewCover);
    }

    /** 发送错误事件 */
    public void dispatchErrorEvent(int eventCode, Bundle bundle) {

        // Iterating keySet while a component adds or removes entries from its callback would throw
        // ConcurrentModificationException, so callbacks must not change the map.
        for (String key : components.keySet()) {
            BaseComponent component = components.get(key);
            if (component != null) {
                component.onErrorEvent(eventCode, bundle);
            }
        }

    }

    /** 播放器事件回调 */
    public void dispatchPlayerEvent(int eventCode, Bundle bundle) {

        for (String key : components.keySet()) {
            BaseComponent component = components.get(key);
            if (component != null) {
                component.onPlayerEvent(eventCode, bundle);
            }
        }

    }

    /** 遍历 HashMap 的所有 Component */
    public void doForeach(IComponentCallback componentCallback) {
        // On an empty map the callback is never invoked.
        if (components.size() != 0) {
            for (String key : components.keySet()) {
                T component = components.get(key);
                componentCallback.onComponent(component);
            }
        }
    }

    @Override
    public void onDestroy() {

        doForeach(new IComponentCallback() {
            @Override
            public void onComponent(BaseComponent component) {
                component.onDestroy();
            }
        });
        // Cleared only after each component has been destroyed, so later events reach nothing
        // until components are added again.
        components.clear();

    }

    @Override
    public void onPause() {
        doForeach(new IComponentCallback() {
            @Override
            public void onComponent(BaseComponent component) {
                component.onPause();
            }
        });
    }

    @Override
    public void onResume() {
        doForeach(new IComponentCallback() {
            @Override
            public void onComponent(BaseComponent component) {
                component.onResume();
            }
        });
    }

    @Override
    public void onStart() {
        doForeach(new IComponentCallback() {
            @Override
            public void onComponent(BaseComponent component) {
                component.onStart();
            }
        });
    }

    @Override
    public void onStop() {
        doForeach(new IComponentCallback() {
            @Override
            public void onComponent(BaseComponent component) {
                component.onStop();
            }
        });
    }

    @Override
    public void sendEvent(final String name, final int code, final Bundle data) {
        doForeach(new IComponentCallback() {
            @Override
            public void onComponent(BaseComponent component) {
                // "key_all" broadcasts to every component; any other name is matched against each
                // component's own getName(), not the map key, so one name can reach several
                // components.
                if (TextUtils.equals("key_all", name)) {
                    component.onReceiverData(code, data);
                } else if (component.getName().equals(name)) {
                    component.onReceiverData(code, data);
                }
            }
        });
    }

    public interface IComponentCallback {
        void onComponent(BaseComponent component);
    }
}
