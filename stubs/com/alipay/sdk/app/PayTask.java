// Stand-in for the Alipay SDK's payment. There is no Alipay here: a payment answers unpaid
// (resultStatus 6001, cancelled). Only a test's own call to setAnswer may set another answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public static final String UNPAID = "6001";

    private static volatile String answer = UNPAID;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** For tests only: the resultStatus the next payments answer (null: unpaid again). */
    public static void setAnswer(String resultStatus) {
        answer = resultStatus == null ? UNPAID : resultStatus;
    }

    /** Blocks like the SDK's call; answers {resultStatus, result, memo}. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        // Unlike the Alipay SDK's payV2, no Alipay page opens; orderInfo is only echoed back.
        String status = answer;
        result.put("resultStatus", status);
        result.put("result", UNPAID.equals(status) ? "" : orderInfo);
        result.put("memo", UNPAID.equals(status) ? "unpaid" : "");
        return result;
    }
}
