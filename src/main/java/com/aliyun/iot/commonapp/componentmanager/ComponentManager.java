package com.aliyun.iot.commonapp.componentmanager;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.aliyun.iot.aep.component.router.Router;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 组件管理：把 "link://模块/pages/页面" 的路由交给模块的组件。
 * <p>
 * Each module's component is found by class name (so modules need not be compiled together),
 * created once and initialised, and registered with the Router for "link://module/". A url's
 * page names the component method: the page itself ("toHomePage"), "to" + Page ("SelectAction"
 * gives toSelectAction), with an "Activity" ending ("toCodeChoose" gives toCodeChooseActivity,
 * "toBindResultPage" gives toBindResultActivity) or without it ("toMessageActivity" gives
 * toMessage); the pages in PAGE_METHODS have a method of another name.
 */
public class ComponentManager {

    private static final String TAG = "ComponentManager";

    /** 模块 host -> 组件类名 */
    private static final Map<String, String> MODULES = new LinkedHashMap<>();

    static {
        MODULES.put("app", "com.veldevan.commonapp.component.APPComponent");
        MODULES.put("account", "com.veldevan.iot.commonapp.component.LoginComponent");
        MODULES.put("room", "com.veldevan.imihomemodule.component.RoomComponent");
        MODULES.put("automation", "com.veldevan.automationmodule.component.AutomationComponent");
        MODULES.put("feedback", "com.veldevan.imifeedbackmodule.component.FeedbackComponent");
    }

    /** 页面 -> 组件方法, where the route and the component name the page differently */
    private static final Map<String, String> PAGE_METHODS = new HashMap<>();

    static {
        // Applied before the candidates are built, so "regist" becomes toRegister and is then also
        // tried as toRegisterActivity.
        PAGE_METHODS.put("regist", "toRegister");
        PAGE_METHODS.put("toDeviceSharePage", "toCommShareDeviceListActivity");
        PAGE_METHODS.put("toCloudBuyActivity", "toCombo");
    }

    private static final ComponentManager INSTANCE = new ComponentManager();

    /**
     * Filled by init only after a component's own init returns; hosts present here are skipped by
     * later init calls, so calling init again retries only modules that failed to load.
     */
    private final Map<String, ComponentInterface> components = new HashMap<>();

    public static ComponentManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Application application) {
        for (Map.Entry<String, String> module : MODULES.entrySet()) {
            if (components.containsKey(module.getKey())) {
                continue;
            }
            // Null when the class is absent, cannot be instantiated or is not a
            // ComponentInterface; that host then gets no handler.
            ComponentInterface component = create(module.getValue());
            if (component == null) {
                continue;
            }
            component.init(application);
            components.put(module.getKey(), component);
            Router.getInstance().registerUrlHandler("link://" + module.getKey() + "/",
                    (context, url, bundle, forResult, reqCode) -> open(component, context, url, bundle, forResult, reqCode));
        }
    }

    private static ComponentInterface create(String className) {
        try {
            return (ComponentInterface) Class.forName(className).newInstance();
        } catch (Exception e) {
            Log.w(TAG, "no component " + className + ": " + e);
            return null;
        }
    }

    private static void open(ComponentInterface component, Context context, String url, Bundle bundle,
                             boolean forResult, int reqCode) {
        String page = Uri.parse(url).getLastPathSegment();
        Method method = page == null ? null : findMethod(component.getClass(), page);
        if (method == null) {
            Log.w(TAG, "no page for " + url);
            return;
        }
        try {
            // A null bundle becomes an empty one, so page methods can read extras without a null
            // check; exceptions thrown by the page method are only logged.
            method.invoke(component, context, new Component.PageRequest(bundle == null ? new Bundle() : bundle, forResult, reqCode));
        } catch (Exception e) {
            Log.e(TAG, "open " + url + " failed: " + e);
        }
    }

    static Method findMethod(Class<?> type, String page) {
        page = PAGE_METHODS.containsKey(page) ? PAGE_METHODS.get(page) : page;
        String to = page.startsWith("to") ? page : "to" + Character.toUpperCase(page.charAt(0)) + page.substring(1);
        // Tried in this order; the first public method, inherited ones included, that takes
        // (Context, PageRequest) wins, so a component with both toX and toXActivity answers page
        // toX with toX.
        String[] names = {page, to, to + "Activity", to.endsWith("Page") ? to.substring(0, to.length() - 4) + "Activity" : to,
                to.endsWith("Activity") ? to.substring(0, to.length() - 8) : to};
        for (String name : names) {
            try {
                return type.getMethod(name, Context.class, Component.PageRequest.class);
            } catch (NoSuchMethodException ignored) {
                // next name
            }
        }
        return null;
    }
}
