/*
 * Runs an Alipay payment from an order string: a PayTask bound to the calling activity runs on the
 * default thread pool, and its result map is posted back to the main thread through sendSuccess.
 */
package com.veldevan.ali.pay;

import android.app.Activity;
import android.content.Context;

import com.alipay.sdk.app.PayTask;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.veldevan.common.model.enums.SDKType;
import com.veldevan.sdk.pay.PayComponent;

import java.util.Map;

/**
 * 支付宝支付：订单串交给支付宝 SDK（阻塞调用，放到后台线程），结果 {resultStatus, result, memo}
 * 在主线程原样交给调用方，由调用方按 resultStatus 判断是否支付成功。
 */
public class AlPayComponent extends PayComponent {

    public AlPayComponent() {
        super(SDKType.TYPE_AL.value());
    }

    @Override
    protected void startPayment(Context context, String orderInfo) {
        // A context that is not an activity ends with error −1 before any SDK call.
        if (!(context instanceof Activity)) {
            sendError("context must be activity Context", -1);
            return;
        }
        final PayTask payTask = new PayTask((Activity) context);
        ThreadPool.DefaultThreadPool.getInstance().submit(() -> {
            // payV2 blocks until the payment flow ends, which is why it runs on a pool thread.
            final Map<String, String> result = payTask.payV2(orderInfo, true);
            // Posting keeps sendSuccess on the main thread.
            ThreadPool.MainThreadHandler.getInstance().post(() -> sendSuccess(result));
        });
    }
}
