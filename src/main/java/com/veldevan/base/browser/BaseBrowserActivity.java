/*
 * Shows a web page in an AgentWeb view inside a translucent activity, configured from launch
 * intent extras: the URL, whether caches survive, an optional title bar and an optional JavaScript
 * bridge object. initView builds the web view, loads the URL and registers a BaseJsMapping under
 * DEFAULT_INTERFACE_NAME so page scripts can call into Java. Subclasses customise it through the
 * extension hooks, which the WebViewClient calls. Lifecycle and back-key events are passed to
 * AgentWeb so the page pauses, resumes, navigates back and is torn down with the activity.
 */
package com.veldevan.base.browser;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.independent.R;
import com.veldevan.sdk.utils.TitleBarUtil;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebConfig;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;

public class BaseBrowserActivity extends BaseImiActivity {

    private AgentWeb mAgentWeb;

    /**
     * Keys of the launch intent extras; DEFAULT_INTERFACE_NAME is the global name under which page
     * scripts reach the bridge object.
     */
    public static final String INTENT_KEY_WEB_URL = "url";
    public static final String INTENT_KEY_SHOW_CLOSE_APP_MSG = "show_close_app_msg";
    public static final String INTENT_KEY_INTERFACE_NAME_CLASS = "interface_name_class";
    public static final String INTENT_KEY_SHOW_CLOSE_APP_DIALOG = "show_close_app_dialog";
    public static final String INTENT_KEY_START_CACHE = "start_cache";
    public static final String INTENT_KEY_SHOW_REFRESH = "show_refresh";
    public static final String DEFAULT_INTERFACE_NAME = "imiycc";
    public static final String INTENT_KEY_SHOW_TITLE = "intent_key_show_title";
    public static final String INTENT_KEY_TITLE_TEXT = "intent_key_title_text";

    /**
     * Set from the intent in initView; decides whether a back press with no page history calls
     * closeAppDialog or finishes.
     */
    private boolean isShowCloseAppDialog = false;
    private String closeAppMsg = null;
    private String webUrl = null;

    private LinearLayout linerLayoutWebView;
    private SwipeRefreshLayout swipe_container;
    public static final String ANDROID_ASSET_PATH = "file:///android_asset/";

    @Override
    protected void initActivityNeed() {
        // The translucent window format and adjust-resize input mode let the web content shrink
        // when the soft keyboard opens, and the keyboard starts hidden.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        TitleBarUtil.enableTranslucentStatus(activity());
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_web_engines;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        webUrl = intent.getStringExtra(INTENT_KEY_WEB_URL);
        Log.d(TAG, "initView: webUrl" + webUrl);
        closeAppMsg = intent.getStringExtra(INTENT_KEY_SHOW_CLOSE_APP_MSG);
        isShowCloseAppDialog = intent.getBooleanExtra(INTENT_KEY_SHOW_CLOSE_APP_DIALOG, false);
        boolean isStartCache = intent.getBooleanExtra(INTENT_KEY_START_CACHE, false);
        intent.getBooleanExtra(INTENT_KEY_SHOW_REFRESH, false);

        // A subclass's getBaseJsMapping wins over a mapping passed as a Serializable extra; with
        // neither, a default BaseJsMapping is built below.
        BaseJsMapping baseJsMapping = (BaseJsMapping) intent.getSerializableExtra(INTENT_KEY_INTERFACE_NAME_CLASS);
        if (getBaseJsMapping() != null)
            baseJsMapping = getBaseJsMapping();

        linerLayoutWebView = (LinearLayout) findView(R.id.linerLayout_webview);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Builds the web view inside linerLayout_webview with a custom progress indicator, a retry
        // layout for main-frame errors, this activity's clients and no-cache settings, then starts
        // loading webUrl.
        mAgentWeb = AgentWeb.with(activity())
                .setAgentWebParent(linerLayoutWebView, params)
                .setCustomIndicator(new IMIWebIndicator(activity()))
                .setMainFrameErrorView(R.layout.webview_error_retry, R.id.retry_text_btn)
                .setWebChromeClient(webChromeClient)
                .setWebViewClient(webViewClient)
                .setAgentWebWebSettings(new AgentWebSettingsContextBugImpl(activity()))
                .createAgentWeb()
                .ready()
                .go(webUrl);
        // A mapping from the intent or a subclass gets its activity, AgentWeb and package name
        // through init, because only the three-argument constructor sets them otherwise.
        if (baseJsMapping == null) {
            baseJsMapping = new BaseJsMapping(this, mAgentWeb, getPackageName());
        } else {
            baseJsMapping.init(this, mAgentWeb, getPackageName());
        }
        mAgentWeb.getJsInterfaceHolder().addJavaObject(DEFAULT_INTERFACE_NAME, baseJsMapping);

        // Without start_cache, the web view cache and AgentWeb's disk cache are cleared, so the
        // page does not reuse stored content.
        if (!isStartCache) {
            mAgentWeb.clearWebCache();
            AgentWebConfig.clearDiskCache(this);
        }


        View title = findView(R.id.title_bar);
        // The title bar stays hidden unless intent_key_show_title is true. An empty or missing
        // title text keeps the layout's default. Its return button calls onBackPressed directly,
        // which skips the web-history handling in onKeyDown.
        title.setVisibility(View.GONE);
        if (getIntent().getBooleanExtra(INTENT_KEY_SHOW_TITLE, false)) {
            title.setVisibility(View.VISIBLE);
            TextView titleBarTitle = (TextView) findView(R.id.title_bar_title);
            String titleText = intent.getStringExtra(INTENT_KEY_TITLE_TEXT);
            if(!TextUtils.isEmpty(titleText)) titleBarTitle.setText(titleText);
            findView(R.id.title_bar_return).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    ////////////////////////////////////////////////////////////////////////////////// 扩展入口

    public BaseJsMapping getBaseJsMapping() {
        // Returning null keeps the mapping from the intent extra, or the default one built in
        // initView.
        return null;
    }

    /**
     * Both overloads are asked before AgentWeb's own handling; returning true claims the
     * navigation so the WebView does not load it. The string form serves the older callback, the
     * request form the newer one.
     */
    public boolean overrideUrlLoading(String url){
        return false;
    }
    public boolean overrideUrlLoading(WebResourceRequest request){
        return false;
    }
    /**
     * Called after AgentWeb's onPageFinished for every finished page; empty by default.
     */
    public void pageFinished(WebView view, String url){}
    public void pageStarted(WebView view, String url){}

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            pageFinished(view,url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            if(overrideUrlLoading(url)){
                return true;
            }
            return super.shouldOverrideUrlLoading(webView, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
            if (overrideUrlLoading(request)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(webView, request);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            // Each SSL error shows a dialog on the UI thread; OK calls handler.proceed and Cancel
            // calls handler.cancel.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(BaseBrowserActivity.this);
                    builder.setMessage("当前页面SSL证书可能不被信任，确认打开?");
                    builder.setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            handler.proceed();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            super.onProgressChanged(webView, newProgress);
        }

        @Override
        public void onCloseWindow(WebView webView) {
            super.onCloseWindow(webView);
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
        }

        @Override
        public void onReceivedIcon(WebView webView, Bitmap bitmap) {
            super.onReceivedIcon(webView, bitmap);
        }

        @Override
        public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
            // Page alerts become toasts. Confirming the JsResult at once releases the script's
            // alert call, and returning true stops the default dialog.
            ToastUtil.showMessage(activity(), message);
            jsResult.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
            return super.onJsConfirm(webView, url, message, jsResult);
        }

        @Override
        public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(webView, url, message, defaultValue, result);
        }
    };


    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    public void setListener() {

    }

    @Override
    public void onDestroy() {
        // Lifecycle calls go to the web view before the activity's own. They need mAgentWeb, which
        // exists only once initView has run.
        mAgentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back goes to the previous page when the web history allows. Otherwise closeAppDialog
            // or finish runs, depending on the show_close_app_dialog extra. The key is consumed in
            // every case.
            if (!mAgentWeb.back()) {
                if (isShowCloseAppDialog) {
                    closeAppDialog();
                } else {
                    finish();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void closeAppDialog() {

    }

    @Override
    public BasePresenter getPresenter() {
        // This screen uses no presenter.
        return null;
    }
}
