/*
 * Starts the browser activity under Robolectric with a url, a title and a title flag in the
 * intent, and finds the WebView it built. It checks through ShadowWebView what was loaded and
 * which JavaScript interface was registered. The same interface object is then driven directly for
 * cookie access and for calls into page functions.
 */
package com.veldevan.base.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.xiaomi.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/**
 * The app's web screen (plan purchase, help pages): it opens the url it is started with, shows
 * the asked-for title, and lets the page read the starting intent through the app's JavaScript
 * interface.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseBrowserActivityTest {

    /**
     * Depth-first search in child order; returns the first WebView found, or null when the tree
     * has none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void opensTheUrlWithTitleAndJsInterface() {
        Intent intent = new Intent()
                .putExtra(BaseBrowserActivity.INTENT_KEY_WEB_URL, "https://help.example/faq")
                .putExtra(BaseBrowserActivity.INTENT_KEY_SHOW_TITLE, true)
                .putExtra(BaseBrowserActivity.INTENT_KEY_TITLE_TEXT, "Help");
        // setup runs create, start and resume, so the url has been handed to the WebView before
        // the checks.
        BaseBrowserActivity screen = Robolectric.buildActivity(BaseBrowserActivity.class, intent).setup().get();

        assertEquals(View.VISIBLE, screen.findViewById(R.id.title_bar).getVisibility());
        assertEquals("Help", ((TextView) screen.findViewById(R.id.title_bar_title)).getText().toString());

        WebView webView = findWebView(screen.findViewById(R.id.linerLayout_webview));
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("https://help.example/faq", shadow.getLastLoadedUrl());
        Object js = shadow.getJavascriptInterface(BaseBrowserActivity.DEFAULT_INTERFACE_NAME);
        assertTrue(js instanceof BaseJsMapping);
        // The interface answers from the starting intent, so the url extra comes back unchanged.
        assertEquals("https://help.example/faq", ((IBaseJsMapping) js).getStringExtra(BaseBrowserActivity.INTENT_KEY_WEB_URL));
    }

    @Test
    public void jsInterfaceReachesOnlyTheCookiesOfThePagesOwnSite() {
        Intent intent = new Intent().putExtra(BaseBrowserActivity.INTENT_KEY_WEB_URL, "https://help.example/faq");
        BaseBrowserActivity screen = Robolectric.buildActivity(BaseBrowserActivity.class, intent).setup().get();
        IBaseJsMapping js = (IBaseJsMapping) shadowOf(findWebView(screen.findViewById(R.id.linerLayout_webview)))
                .getJavascriptInterface(BaseBrowserActivity.DEFAULT_INTERFACE_NAME);
        // Set straight through CookieManager, so the later check can show that the forged write
        // did not replace it.
        CookieManager.getInstance().setCookie("https://bank.example/", "sid=secret");

        js.setCookie("https://bank.example/", "sid=forged");
        js.setCookie("https://help.example/", "lang=en");

        assertNull(js.getCookies("https://bank.example/"));
        assertEquals("sid=secret", CookieManager.getInstance().getCookie("https://bank.example/"));
        assertEquals("lang=en", js.getCookies("https://help.example/faq"));
    }

    @Test
    public void jsFunctionGetsItsStringArgumentsAsEscapedLiterals() {
        Intent intent = new Intent().putExtra(BaseBrowserActivity.INTENT_KEY_WEB_URL, "https://help.example/faq");
        BaseBrowserActivity screen = Robolectric.buildActivity(BaseBrowserActivity.class, intent).setup().get();
        ShadowWebView shadow = shadowOf(findWebView(screen.findViewById(R.id.linerLayout_webview)));
        BaseJsMapping js = (BaseJsMapping) shadow.getJavascriptInterface(BaseBrowserActivity.DEFAULT_INTERFACE_NAME);

        js.executeJsFunction("show", "{\"name\":\"Tom's cam\",\"off\":\"50%\"}", true, 3);
        // The call is posted to the main looper, so the url is loaded only after this idle.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("javascript:show(\"{\\\"name\\\":\\\"Tom's cam\\\",\\\"off\\\":\\\"50\\u0025\\\"}\",true,3)",
                shadow.getLastLoadedUrl());
    }
}
