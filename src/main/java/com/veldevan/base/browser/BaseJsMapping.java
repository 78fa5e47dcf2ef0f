/*
 * Acts as a bridge object whose public methods a WebView page can call from JavaScript. Each
 * bridge method reads or acts on the Activity, AgentWeb and package name, which are set through
 * the three-argument constructor or through init. Intent extras are read from the Activity's
 * intent. Cookie access is limited to the host of the URL stored under
 * BaseBrowserActivity.INTENT_KEY_WEB_URL. In the other direction, executeJsFunction builds a
 * javascript: URL from a function name and its arguments and posts a loadUrl of it to the WebView.
 */
package com.veldevan.base.browser;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.fentaria.loglib.Ilog;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebConfig;

import org.json.JSONObject;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;

public class BaseJsMapping implements IBaseJsMapping, Serializable {

    /**
     * Set together with agentWeb and packageName by the three-argument constructor or by init.
     * Only goBack checks it for null; the other users dereference it directly.
     */
    public Activity context;
    public AgentWeb agentWeb;
    public String packageName;

    public BaseJsMapping() {
    }


    public BaseJsMapping(Activity context,AgentWeb agentWeb,String packageName) {
        this.context = context;
        this.agentWeb = agentWeb;
        this.packageName = packageName;
    }

    /**
     * Binds an instance made with the no-argument constructor. It must run before any bridge
     * method that touches context or agentWeb.
     */
    public void init(Activity context, AgentWeb agentWeb,String packageName) {
        this.context = context;
        this.agentWeb = agentWeb;
        this.packageName = packageName;
    }

    @Override
    @JavascriptInterface
    public void toast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    @Override
    @JavascriptInterface
    public void showLoading(String message) {
        throw new RuntimeException(" not support method");
    }

    @Override
    @JavascriptInterface
    public void closeLoading() {
        throw new RuntimeException(" not support method");
    }

    @Override
    @JavascriptInterface
    public String getStringExtra(String name) {
        // Returns null when the intent has no such extra.
        return context.getIntent().getStringExtra(name);
    }
    @Override
    @JavascriptInterface
    public int getIntExtra(String name, int defaultValue) {
        // Returns defaultValue when the extra is absent.
        return context.getIntent().getIntExtra(name,defaultValue);
    }
    @Override
    @JavascriptInterface
    public boolean getBooleanExtra(String name, boolean defaultValue) {
        return context.getIntent().getBooleanExtra(name,defaultValue);
    }

    /**
     * 获取cookies (only of the site this screen was opened on)
     *
     * @param url
     * @return cookies, or null for another site
     */
    @Override
    @JavascriptInterface
    public String getCookies(String url) {
        return isPageSite(url) ? AgentWebConfig.getCookiesByUrl(url) : null;
    }

    @Override
    @JavascriptInterface
    public void setCookie(String url,String cookie) {
        // A cookie for any other host is dropped without an error.
        if (isPageSite(url)) AgentWebConfig.syncCookie(url, cookie );
    }

    /**
     * Whether url has the host of the page this screen was opened on; false for no or a malformed url.
     */
    private boolean isPageSite(String url) {
        try {
            // A relative URL such as "page/x" has a null host, so the check below returns false. A
            // null url makes the URI constructor throw a NullPointerException, which is caught and
            // also gives false.
            String host = new URI(url).getHost();
            // If the intent lacks the page URL extra, new URI(null) throws a NullPointerException,
            // which the catch turns into false. A null context ends the same way.
            return host != null && host.equalsIgnoreCase(new URI(getStringExtra(BaseBrowserActivity.INTENT_KEY_WEB_URL)).getHost());
        } catch (URISyntaxException | NullPointerException e) {
            return false;
        }
    }

    @Override
    @JavascriptInterface
    public void doGet(String url, String header, int timeout) {
        throw new RuntimeException(" not support method");
    }

    @Override
    @JavascriptInterface
    public void doPost(String url, String header, String body, int timeout) {
        throw new RuntimeException(" not support method");
    }

    @Override
    @JavascriptInterface
    public void download(String url, String path, String filename, boolean downEndToInstal, boolean showProgress,
                         int autoRedirect) {
        throw new RuntimeException(" not support method");
    }

    @Override
    @JavascriptInterface
    public void openPage(String url,String data) {
    }

    @Override
    @JavascriptInterface
    public void goBack() {
        // Does nothing when the bridge was never bound to an Activity.
        if(context == null){
            return;
        }
        context.finish();
    }

    @Override
    @JavascriptInterface
    public boolean getNetworkStatus() {
        throw new RuntimeException(" not support method");
    }

    @Override
    @JavascriptInterface
    public void kill() {
        throw new RuntimeException(" not support method");
    }

    @Override
    @JavascriptInterface
    public boolean getBooleanConfig(String key) {
        throw new RuntimeException(" not support method");
    }

    @Override
    @JavascriptInterface
    public void setBooleanConfig(String key, boolean value) {
        throw new RuntimeException(" not support method");
    }

    @Override
    @JavascriptInterface
    public int getIntConfig(String key) {
        throw new RuntimeException(" not support method");
    }

    @Override
    @JavascriptInterface
    public void setIntConfig(String key, int value) {
        throw new RuntimeException(" not support method");
    }

    @Override
    @JavascriptInterface
    public String getStringConfig(String key) {
        throw new RuntimeException(" not support method");
    }

    @Override
    @JavascriptInterface
    public void setStringConfig(String key, String value) {
        throw new RuntimeException(" not support method");
    }

    @Override
    @JavascriptInterface
    public String getCache(String key) {
        throw new RuntimeException(" not support method");
    }

    @Override
    @JavascriptInterface
    public void setCache(String key, String value) {
        throw new RuntimeException(" not support method");
    }

    @Override
    @JavascriptInterface
    public void clearWebCache() {
        // Unlike getCookies and setCookie, this is not limited by isPageSite. It clears the disk
        // cache and removes every cookie and session cookie.
        AgentWebConfig.clearDiskCache(context);
        AgentWebConfig.removeAllCookies();
        AgentWebConfig.removeSessionCookies();
    }

    @Override
    @JavascriptInterface
    public void showNotification(String tag, String title, String content, String data, String icon, String tones, int autoCancel) {
        throw new RuntimeException(" not support method");
    }

    @Override
    @JavascriptInterface
    public void sendEvent(int code, String message) {
        throw new RuntimeException(" not support method");
    }


    /**
     * web 执行 js 方法
     * @param function
     * @param args
     */
    public void executeJsFunction(String function, Object... args) {
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:").append(function).append("(");
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof String) {
                // an escaped string literal, its % escaped too, as the javascript: url is percent-decoded
                sb.append(JSONObject.quote((String)args[i]).replace("%", "\\u0025"));
            }
            if (args[i] instanceof Boolean) {
                sb.append(((Boolean)args[i]));
            }
            if (args[i] instanceof Integer) {
                sb.append(((Integer)args[i]));
            }
            if (i != args.length - 1){
                sb.append(",");
            }
        }
        sb.append(")");

        // WebView methods must be called on its UI thread, so the loadUrl is posted there rather
        // than run on the caller's thread.
        agentWeb.getWebCreator().getWebView().post(new Runnable() {
            @Override
            public void run() {
                Ilog.d("BaseJsMapping", "executeJsFunction sb.toString(): ->>  " + sb.toString());
                agentWeb.getWebCreator().getWebView().loadUrl(sb.toString());
            }
        });
    }

}
