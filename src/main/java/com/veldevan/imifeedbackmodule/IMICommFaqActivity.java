/*
 * Shows a FAQ web page for a device model or an app category and offers buttons that route to
 * writing a new feedback or to the feedback record list. handleIntent stores the model, name, type
 * and optional action before initView reads them to set the title and load the page. faqUrl builds
 * the address from a host saved in SharedPreferences, or the SDK's base URL when none is saved,
 * and adds the optional action as the page anchor. The same model, name and type are passed on to
 * the feedback page.
 */
package com.veldevan.imifeedbackmodule;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.commonapp.base.constants.FeedbackConstant;
import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.util.SharePreUtil;
import com.veldevan.sdk.IMIHomeSDK;

/**
 * The common questions of a device model or of an app category ("key_device_model", with its
 * name), shown from the FAQ pages of the server (the host under KEY_FAQ_URL_HOST, else the app's
 * server); from here the user writes a feedback or sees the earlier ones.
 */
public class IMICommFaqActivity extends BaseImiActivity implements View.OnClickListener {
    /**
     * Extra holding the anchor that faqUrl appends as the URL fragment.
     */
    public static final String KEY_FAQ_ACTION = "key_faq_action";

    private String mModel;
    private String mName;
    private String mAction;
    private int mType;

    /**
     * model and name may be null; type is read back by handleIntent and sent both in the FAQ URL
     * and to the feedback page.
     */
    public static Intent createIntent(Context context, String model, String name, int type) {
        Intent intent = new Intent(context, IMICommFaqActivity.class);
        intent.putExtra("key_device_model", model);
        intent.putExtra("key_device_name", name);
        intent.putExtra(FeedbackConstant.INTENT_KEY_FEEDBACK_TYPE, type);
        return intent;
    }

    /** The FAQ of a bind step: action names the question the bind page links to. */
    public static Intent createIntent(Context context, String action, String model, String name) {
        // The bind-step variant always uses the device feedback type and adds only the action.
        Intent intent = createIntent(context, model, name, FeedbackConstant.FEEDBACK_TYPE_DEVICE);
        intent.putExtra(KEY_FAQ_ACTION, action);
        return intent;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_comm_faq;
    }

    @Override
    protected void handleIntent(Intent intent) {
        mModel = intent.getStringExtra("key_device_model");
        mName = intent.getStringExtra("key_device_name");
        mAction = intent.getStringExtra(KEY_FAQ_ACTION);
        // The device type is the default when the caller gave no type.
        mType = intent.getIntExtra(FeedbackConstant.INTENT_KEY_FEEDBACK_TYPE, FeedbackConstant.FEEDBACK_TYPE_DEVICE);
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.title_bar_title)).setText(TextUtils.isEmpty(mName) ? getString(R.string.faq_title) : mName);
        WebView webView = (WebView) findView(R.id.faq_web_view);
        // With a WebViewClient set, links tapped in the page load inside this WebView instead of
        // being handed to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(faqUrl());
    }

    /** host/faq?model=..&type=..[#action] */
    String faqUrl() {
        // A saved host wins; an empty value counts as not configured.
        String host = SharePreUtil.getString(activity(), FeedbackConstant.KEY_FAQ_URL_HOST, "");
        if (TextUtils.isEmpty(host)) {
            host = IMIHomeSDK.getBaseUrl();
        }
        // For a host H, model M1, type 2 and action A the result is H/faq?model=M1&type=2#A, with
        // Uri.Builder encoding each value.
        Uri.Builder builder = Uri.parse(host).buildUpon().appendPath("faq")
                .appendQueryParameter("model", mModel)
                .appendQueryParameter("type", String.valueOf(mType));
        // Without an action no fragment is added, so the page opens at its top.
        if (!TextUtils.isEmpty(mAction)) {
            builder.fragment(mAction);
        }
        return builder.build().toString();
    }

    @Override
    public void initData() {

    }

    @Override
    public void setListener() {
        findView(R.id.title_bar_return).setOnClickListener(this);
        findView(R.id.faq_feedback_btn).setOnClickListener(this);
        findView(R.id.faq_record_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_return) {
            finish();
        } else if (id == R.id.faq_feedback_btn) {
            Bundle bundle = new Bundle();
            // The feedback page receives the same type, with the model sent as the location key
            // and the name as the device name.
            bundle.putInt(FeedbackConstant.INTENT_KEY_FEEDBACK_TYPE, mType);
            bundle.putString(FeedbackConstant.INTENT_KEY_FEEDBACK_LOCATION, mModel);
            bundle.putString(FeedbackConstant.INTENT_KEY_FEEDBACK_DEVICE_NAME, mName);
            Router.getInstance().toUrl(activity(), "link://feedback/pages/Feedback", bundle);
        } else if (id == R.id.faq_record_btn) {
            // The record list route needs no extras.
            Router.getInstance().toUrl(activity(), "link://feedback/pages/FeedbackRecordList");
        }
    }
}
