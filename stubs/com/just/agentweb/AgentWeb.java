// Stand-in for AgentWeb (com.just.agentweb): a thin layer over android.webkit.WebView.
// Builds a WebView into the given parent, with an indicator, an error view, the clients and
// settings handed in, and loads the first URL.
package com.just.agentweb;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class AgentWeb {
    private final WebView mWebView;
    private final JsInterfaceHolder mJsInterfaceHolder;
    private final WebLifeCycle mWebLifeCycle;
    private final WebCreator mWebCreator;

    private AgentWeb(Builder builder) {
        Activity activity = builder.activity;
        FrameLayout frame = new FrameLayout(activity);
        mWebView = new WebView(activity);
        frame.addView(mWebView, new FrameLayout.LayoutParams(-1, -1));
        if (builder.indicator != null) {
            frame.addView(builder.indicator, new FrameLayout.LayoutParams(-1, -2));
        }
        View errorView = null;
        if (builder.errorLayout != 0) {
            errorView = LayoutInflater.from(activity).inflate(builder.errorLayout, frame, false);
            errorView.setVisibility(View.GONE);
            frame.addView(errorView);
            View retry = builder.retryId != 0 ? errorView.findViewById(builder.retryId) : null;
            final View shownError = errorView;
            (retry != null ? retry : errorView).setOnClickListener(v -> {
                shownError.setVisibility(View.GONE);
                mWebView.reload();
            });
        }
        builder.parent.addView(frame, builder.layoutParams);
        if (builder.settings != null) {
            builder.settings.toSetting(mWebView);
            if (builder.settings instanceof AbsAgentWebSettings) {
                ((AbsAgentWebSettings) builder.settings).bindAgentWeb(this);
            }
        }
        final android.webkit.WebViewClient client = builder.webViewClient != null ? builder.webViewClient : new android.webkit.WebViewClient();
        final View error = errorView;
        final BaseIndicatorView indicator = builder.indicator;
        mWebView.setWebViewClient(new ForwardingClient(client, error, indicator));
        final android.webkit.WebChromeClient chrome = builder.webChromeClient;
        // Only progress, title, JS dialogs and window close reach the given chrome client. File
        // choosing, geolocation prompts, full-screen video and the other callbacks get
        // WebChromeClient's defaults here, while AgentWeb forwards them and handles file choosing
        // itself.
        mWebView.setWebChromeClient(new android.webkit.WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (indicator != null) {
                    indicator.setProgress(newProgress);
                    if (newProgress >= 100) {
                        indicator.hide();
                    }
                }
                if (chrome != null) {
                    chrome.onProgressChanged(view, newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (chrome != null) {
                    chrome.onReceivedTitle(view, title);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, android.webkit.JsResult result) {
                return chrome != null ? chrome.onJsAlert(view, url, message, result) : super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, android.webkit.JsResult result) {
                return chrome != null ? chrome.onJsConfirm(view, url, message, result) : super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, android.webkit.JsPromptResult result) {
                return chrome != null ? chrome.onJsPrompt(view, url, message, defaultValue, result) : super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public void onCloseWindow(WebView window) {
                if (chrome != null) {
                    chrome.onCloseWindow(window);
                }
            }
        });
        mJsInterfaceHolder = new JsInterfaceHolder(mWebView);
        mWebLifeCycle = new WebLifeCycle(mWebView);
        mWebCreator = new WebCreator(mWebView);
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public JsInterfaceHolder getJsInterfaceHolder() {
        return mJsInterfaceHolder;
    }

    public WebLifeCycle getWebLifeCycle() {
        return mWebLifeCycle;
    }

    public WebCreator getWebCreator() {
        return mWebCreator;
    }

    public void clearWebCache() {
        mWebView.clearCache(true);
        mWebView.clearHistory();
    }

    /** Goes back in the page history; false when there is nothing to go back to. */
    public boolean back() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    private static final class ForwardingClient extends android.webkit.WebViewClient {
        private final android.webkit.WebViewClient client;
        private final View errorView;
        private final BaseIndicatorView indicator;

        ForwardingClient(android.webkit.WebViewClient client, View errorView, BaseIndicatorView indicator) {
            this.client = client;
            this.errorView = errorView;
            this.indicator = indicator;
        }

        @Override
        public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
            if (indicator != null) {
                indicator.reset();
                indicator.show();
            }
            client.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The error view is not hidden here, so it stays shown until it or its retry view is
            // clicked. AgentWeb shows the main frame again when a page finishes without error.
            if (indicator != null) {
                indicator.hide();
            }
            client.onPageFinished(view, url);
        }

        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return client.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Every URL is only handed to the client. AgentWeb's default client itself handles
            // schemes such as tel: and intent: by starting other apps.
            return client.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (errorView != null && request.isForMainFrame()) {
                errorView.setVisibility(View.VISIBLE);
            }
            client.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedSslError(WebView view, android.webkit.SslErrorHandler handler, android.net.http.SslError error) {
            client.onReceivedSslError(view, handler, error);
        }
    }

    public static class Builder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private BaseIndicatorView indicator;
        private int errorLayout;
        private int retryId;
        private android.webkit.WebChromeClient webChromeClient;
        private android.webkit.WebViewClient webViewClient;
        private IAgentWebSettings settings;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return this;
        }

        public Builder setCustomIndicator(BaseIndicatorView indicator) {
            this.indicator = indicator;
            return this;
        }

        public Builder setMainFrameErrorView(int layoutRes, int clickViewId) {
            this.errorLayout = layoutRes;
            this.retryId = clickViewId;
            return this;
        }

        public Builder setWebChromeClient(WebChromeClient client) {
            this.webChromeClient = client;
            return this;
        }

        public Builder setWebViewClient(WebViewClient client) {
            this.webViewClient = client;
            return this;
        }

        public Builder setAgentWebWebSettings(IAgentWebSettings settings) {
            this.settings = settings;
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            return new PreAgentWeb(new AgentWeb(this));
        }
    }

    public static class PreAgentWeb {
        private final AgentWeb agentWeb;

        PreAgentWeb(AgentWeb agentWeb) {
            this.agentWeb = agentWeb;
        }

        public PreAgentWeb ready() {
            // Does nothing, since createAgentWeb already built and configured the WebView; in
            // AgentWeb, ready() is the step that sets it up.
            return this;
        }

        public AgentWeb go(String url) {
            if (url != null) {
                agentWeb.mWebView.loadUrl(url);
            }
            return agentWeb;
        }
    }

    public static class JsInterfaceHolder {
        private final WebView webView;

        JsInterfaceHolder(WebView webView) {
            this.webView = webView;
        }

        public JsInterfaceHolder addJavaObject(String name, Object object) {
            // The object is added without checks. AgentWeb throws when the object has no method
            // marked with JavascriptInterface.
            webView.addJavascriptInterface(object, name);
            return this;
        }
    }

    public static class WebLifeCycle {
        private final WebView webView;

        WebLifeCycle(WebView webView) {
            this.webView = webView;
        }

        public void onResume() {
            webView.onResume();
            webView.resumeTimers();
        }

        public void onPause() {
            webView.onPause();
            webView.pauseTimers();
        }

        public void onDestroy() {
            webView.stopLoading();
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
        }
    }

    public static class WebCreator {
        private final WebView webView;

        WebCreator(WebView webView) {
            this.webView = webView;
        }

        public WebView getWebView() {
            return webView;
        }
    }
}
