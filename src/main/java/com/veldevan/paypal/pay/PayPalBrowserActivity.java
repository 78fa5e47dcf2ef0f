/*
 * Web page for a PayPal payment that reports its outcome to the launching activity through the
 * result_code_state int extra. PayPalComponent starts it for a result and reads that extra.
 */
package com.veldevan.paypal.pay;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;

import com.veldevan.base.browser.BaseBrowserActivity;

/**
 * <p>
 * 注意 需要覆写 {#Activity#onActivityResult}方法 回调结果会用到
 */
public class PayPalBrowserActivity extends BaseBrowserActivity {


    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, PayPalBrowserActivity.class);
        intent.putExtra("intent_key_show_title", true);
        return intent;
    }

    /**
     * 监听 '返回' 按钮
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // setResult must come before super.onBackPressed, which closes the screen. -10003 is not
        // -10002, so PayPalComponent sends no success for a back press.
        intent.putExtra("result_code_state", -10003);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void pageFinished(WebView view, String url) {
        super.pageFinished(view, url);
        Log.d(TAG, "pageFinished: " + url);
        // 支付结束页面 响应地址
        if (url.contains("api/app/storage/paypal/trade/back")) {
            Intent intent = new Intent();
            intent.putExtra("result_code_state", -10002);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
