/*
 * Runs an OAuth authorization in a WebView and binds the resulting code to the user's account.
 * onCreate loads the authorize page using the app key for the production environment. The
 * WebViewClient checks each navigation, and once a URL carries a code parameter, bindAccount posts
 * that code to the account bind API. doFinish then hands the outcome to the login component and to
 * the caller. Success and failure both finish with the same auth code and differ only in the error
 * code, 0 or -1.
 */
package com.veldevan.iotplan.telvelia.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.adapter.APIGatewayHttpAdapterImpl;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.veldevan.iotplan.R;
import com.veldevan.comm.sdk.SDKType;
import com.veldevan.sdk.login.LoginPlatform;
import com.veldevan.sdk.utils.TitleBarUtil;

import java.text.MessageFormat;
import java.util.Map;

public class TaobaoOauthActivity extends AppCompatActivity {

    private TextView mTextTitle;
    private WebView mMWebView;
    /**
     * Selects which environment's app key getAppKey returns when the authorize URL is built.
     */
    private final String envName = "china_production" ;

    /**
     * Request code passed to the login component's onActivityResult. The constants below are the
     * result Intent's action and extra keys.
     */
    public static final int REQUEST_CODE_TAOBAO_AUTH = 1002;
    public static final String ACTION_COMMAND_AUTH_BY_TAOBAO = "ACTION_COMMAND_AUTH_BY_TAOBAO";
    public static final String RESP_AUHT_CODE = "auth_code";
    public static final String RESP_ERROR_CODE = "error_code";

    public static Intent createIntent(Context context) {
        return new Intent(context, TaobaoOauthActivity.class);
    }

    /**
     * Delivers the same Intent twice: first straight to the login component as an activity result,
     * then as this activity's own result. The result code is always RESULT_OK, so only the
     * error_code extra tells success from failure.
     */
    private void doFinish(final String authCode, int errCode) {
        Intent data = new Intent(ACTION_COMMAND_AUTH_BY_TAOBAO);
        data.putExtra(RESP_AUHT_CODE, authCode);
        data.putExtra(RESP_ERROR_CODE, errCode);
        // The shop account's login component started this page and takes its result.
        LoginPlatform.getInstance()
                .getLoginComponent(SDKType.TYPE_AL_LIVING_MJ.value())
                .onActivityResult(
                        TaobaoOauthActivity.REQUEST_CODE_TAOBAO_AUTH,
                        RESULT_OK,
                        data);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Returns the value between the first "code=" and the next "&", or "" when absent. A code with
     * nothing after it, e.g. "...?code=abc", gives a single piece after splitting on "&" and so
     * yields "abc". "...?code=abc&state=x" yields "abc". Any parameter ending in "code=" also
     * matches.
     */
    private String isTokenUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        if (url != null && url.contains("code=")) {
            // split takes a regex, but "code=" and "&" hold no metacharacters, so both splits
            // match literally.
            final String[] split = url.split("code=");
            if (split != null && split.length > 1) {
                final String[] split1 = split[1].split("&");
                if (split1 != null && split1.length > 0) {
                    return split1[0];
                }
            }
        }
        return "";
    }

    /**
     * A null authCode leaves the parameter out, so the request is sent with an empty parameter
     * map. A new client factory is made on every call.
     */
    public void bindAccount(String authCode) {
        JSONObject queryMap = new JSONObject();
        if (authCode != null) {
            queryMap.put("authCode", authCode);
        }
        Map<String, Object> queryMapP = queryMap.getInnerMap();

        IoTRequest request = new IoTRequestBuilder()
                .setAuthType("iotAuth")
                .setApiVersion("1.0.5")
                .setPath("/account/taobao/bind")
                .setParams(queryMapP)
                .setScheme(Scheme.HTTPS)
                .build();

        IoTAPIClientFactory ioTAPIClientFactory = new IoTAPIClientFactory();
        ioTAPIClientFactory.getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                // A failed bind still finishes with the auth code, tagged with error code -1.
                Log.d("TAG", "onFailure: " + e.toString());
                final String finalAuthCode = authCode;
                doFinish(finalAuthCode, -1);
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                // Any response, whatever its content, counts as success and finishes with error
                // code 0.
                Log.d("TAG", "onResponse: " + response.toString());

                final String finalAuthCode = authCode;
                doFinish(finalAuthCode, 0);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView's history first and leaves the screen only when no
        // earlier page exists.
        if (mMWebView != null && mMWebView.canGoBack()) {
            mMWebView.goBack();
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_taobao_auth);
        TitleBarUtil.immersive(this, findViewById(R.id.title_bar), true);
        mTextTitle = findViewById(R.id.title_bar_title);
        mMWebView = findViewById(R.id.auth_linerLayout_webview);


        String format = "https://oauth.taobao.com/authorize?response_type=code&client_id={0}&redirect_uri=https://www.camera-vendor.example&view=wap";
        final String appKey = APIGatewayHttpAdapterImpl.getAppKey(this, envName);
        // MessageFormat fills the {0} placeholder with the app key. Single quotes in the pattern
        // would be treated as quoting, and the pattern has none.
        format = MessageFormat.format(format, appKey);

        mMWebView.loadUrl(format);
        WebSettings mWebSettings = mMWebView.getSettings();
        //支持javascript
        mWebSettings.setJavaScriptEnabled(true);
        // Makes each load go to the network instead of the cache.
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mMWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The title bar mirrors the title of each page that finishes loading.
                mTextTitle.setText(view.getTitle());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("TAG", "shouldOverrideUrlLoading: url " + url);
                final String authCode = isTokenUrl(url);
                // Returning true once a code is found keeps the WebView from following the
                // redirect. Any other URL is loaded in this same WebView.
                if (!TextUtils.isEmpty(authCode)) {
                    bindAccount(authCode);
                    return true;
                }

                view.loadUrl(url);
                return false;
            }
        });

        // The title bar's return button goes through onBackPressed, so it also walks web history
        // first.
        findViewById(R.id.title_bar_return).setOnClickListener(v -> onBackPressed());
    }
}
