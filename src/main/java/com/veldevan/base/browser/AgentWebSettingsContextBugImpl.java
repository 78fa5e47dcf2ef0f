/*
 * AgentWeb settings provider that the activity passes to AgentWeb when building its web view. It
 * keeps the default AbsAgentWebSettings configuration and then turns off WebView caching for every
 * view it configures.
 */
package com.veldevan.base.browser;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.just.agentweb.AbsAgentWebSettings;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.IAgentWebSettings;

import java.lang.ref.WeakReference;

public class AgentWebSettingsContextBugImpl extends AbsAgentWebSettings {

    private WeakReference<Activity> mActivityWeakReference;
    private AgentWeb mAgentWeb;

    public AgentWebSettingsContextBugImpl(Activity activity) {
        mActivityWeakReference = new WeakReference<>(activity);
    }

    @Override
    protected void bindAgentWebSupport(AgentWeb agentWeb) {
        this.mAgentWeb = agentWeb;
    }

    @Override
    public IAgentWebSettings toSetting(WebView webView) {
        // The base settings are applied first so that the cache mode set next overrides theirs.
        // LOAD_NO_CACHE makes every load fetch from the network instead of the HTTP cache.
        IAgentWebSettings settings = super.toSetting(webView);
        getWebSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        return settings;
    }


    /**
     * 找到此View上下文中的Activity
     *
     * @return Activity
     */
    private Activity getActivityByContext(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
