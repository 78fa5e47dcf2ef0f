/*
 * Bridges a web page's JavaScript to native networking, account data and payment SDKs for the
 * cloud purchase flow. Each @JavascriptInterface method does its native work and answers by
 * passing a JSON string to executeJsFunction under a fixed name: nativeNetCallSuccess or
 * nativeNetCallFail for network calls, and the method's own name for token info and payments. The
 * constructor's device supplies the identity fields for getTokenInfo. The inherited context
 * Activity is needed by the agreement screen and by every payment method, and each of them returns
 * without effect when it is null.
 */
package com.melvenex.cameralib.cloudbuy;

import android.app.Activity;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.veldevan.auth.ILAuthKit;
import com.veldevan.base.browser.BaseJsMapping;
import com.veldevan.comm.BaseApplication;
import com.veldevan.comm.sdk.SDKType;
import com.veldevan.comm.util.OEMUtils;
import com.veldevan.comm.util.SharePreUtil;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.utils.ExperiencePrivacyUtils;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILHTTPMethod;
import com.veldevan.net.model.enums.ILNetModel;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.veldevan.netkit.token.TokenUtils;
import com.veldevan.sdk.ComponentListener;
import com.veldevan.sdk.IMIHomeSDK;
import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.sdk.pay.PayComponent;
import com.veldevan.sdk.pay.PayPlatform;
import com.veldevan.sdk.utils.ApkUtil;
import com.fentaria.loglib.Ilog;
import com.melvenex.cameralib.R;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;

/**
 * description ：云购服务  和 js 交互 JsMapping
 */
public class CloudByJsMapping extends BaseJsMapping {

    public static final String TAG = "CloudByJsMapping";

    /**
     * 成功的js回调
     */
    public static final String nativeNetCallSuccess = "nativeNetCallSuccess";

    /**
     * 失败的js回调
     */
    public static final String nativeNetCallFail = "nativeNetCallFail";

    // 当前设备服务
    private DeviceInfo mDeviceInfo;

    /**
     * The device is kept for the life of the bridge and is only read by getTokenInfo; passing null
     * here makes getTokenInfo send nothing to the page.
     */
    public CloudByJsMapping(DeviceInfo deviceInfo) {
        super();
        mDeviceInfo = deviceInfo;
    }

    /**
     * Maps a method name from JS to ILHTTPMethod in two steps, first to an index and then to the
     * enum. Matching is exact and case-sensitive, so "POST" gives 1 and then POST, while "post" or
     * any other text falls to -1 and returns null. The argument must be non-null, because a switch
     * on a null String throws NullPointerException.
     */
    private ILHTTPMethod getHttpMethod(String str) {

        ILHTTPMethod method = null;
        int defType = -1;

        switch (str) {
            case "GET":
                defType = 0;
                break;
            case "POST":
                defType = 1;
                break;
            case "PUT":
                defType = 2;
                break;
            case "DELETE":
                defType = 3;
                break;

            default:
                break;
        }

        switch (defType) {
            case 0:
                method = ILHTTPMethod.GET;
                break;
            case 1:
                method = ILHTTPMethod.POST;
                break;
            case 2:
                method = ILHTTPMethod.PUT;
                break;
            case 3:
                method = ILHTTPMethod.DELETE;
                break;

            default:
                method = null;
                break;

        }
        return method;
    }

    /**
     * 由 js 发起的原生网络请求，结果通过 nativeNetCallSuccess / nativeNetCallFail 回调给 js
     */
    @JavascriptInterface
    public void doNativeNet(final String url, String paramJsonStr,
                            String apiVersion, int type, String method) {
        Ilog.d(TAG, "netNative# start: url : " + url + " paramJson : "
                + paramJsonStr + " reqModel :" + type + "method : " + method);
        // Copies every top-level entry of the fastjson object into the ArrayMap that the builder
        // takes as params, keeping values as fastjson parsed them, so a nested object stays a
        // JSONObject. paramJsonStr must hold JSON object text, because fastjson returns null for
        // null or empty input.
        ArrayMap<String, Object> map = new ArrayMap<>();
        JSONObject jsonObject = JSON.parseObject(paramJsonStr);

        Set<String> keys = jsonObject.keySet();
        for (String key : keys) {
            map.put(key, jsonObject.get(key));
        }
        ILNetItem.Builder builder = new ILNetItem.Builder();
        builder.apiUrl(url).apiVersion(apiVersion);
        ILNetModel netModel;
        // 0 selects MODEL_1, and every other value, including negatives, selects MODEL_2.
        if (type == 0) {
            netModel = ILNetModel.MODEL_1;
        } else {
            netModel = ILNetModel.MODEL_2;
        }
        builder.model(netModel).params(map);

        // An unrecognised method string leaves the builder's method unset, so the request goes out
        // with the builder's own default instead of failing.
        ILHTTPMethod httpMethod = getHttpMethod(method);
        if (httpMethod != null) {
            builder.method(httpMethod);
        }
        ILNetItem item = builder.create();
        // url is final so both callbacks can echo it back; the callback names are shared by every
        // call, so the echoed url is what tells the page which request a reply belongs to.
        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "netNative# failed: " + e.toString());

                // The failure reply has the shape {"url": <request url>, "result": {"message":
                // <exception message>, "code": <exception code>}}.
                JSONObject jsonObject = new JSONObject();

                JSONObject error = new JSONObject();
                error.put("message", e.getMessage());
                error.put("code", e.getCode());

                jsonObject.put("url", url);
                jsonObject.put("result", error);

                executeJsFunction(nativeNetCallFail,
                        jsonObject.toString());
            }

            @Override
            public void onSuccess(String s) {
                Ilog.d(TAG, " netNative# success :" + s);
                // The response is nested as a parsed object under "result" rather than as a
                // string, so the page gets {"url": ..., "result": {...}} and needs no second
                // parse; the response must therefore be JSON object text.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("url", url);
                jsonObject.put("result", JSON.parseObject(s));
                executeJsFunction(nativeNetCallSuccess,
                        jsonObject.toString());
            }
        });

    }

    /**
     * 获取用户云信息
     */
    @JavascriptInterface
    public void getTokenInfo() {
        Ilog.d(TAG, "getTokenInfo  mDeviceInfo->>  " + mDeviceInfo);
        // Without a device the call ends here and JS gets no getTokenInfo callback at all.
        if (mDeviceInfo == null) {
            return;
        }
        String deviceId = mDeviceInfo.getDeviceId();
        String model = mDeviceInfo.getModel();
        String token = TokenUtils.aliTokenManager.getToken();
        String nickName = mDeviceInfo.getNickName();

        try {
            // org.json is used here, and its put declares JSONException; such a failure is only
            // printed, and JS again gets no callback.
            org.json.JSONObject jsonObject = new org.json.JSONObject();
            jsonObject.put("did", deviceId);
            jsonObject.put("model", model);
            // sdkAppId is added only when the SDK is not in all-region mode; otherwise the key is
            // absent rather than empty.
            if (!ImiSDKManager.getInstance().isAllRegion()) {
                jsonObject.put("sdkAppId", OEMUtils.getOemUtils().getAppId("appId"));
            }
            jsonObject.put("token", token);
            jsonObject.put("name", nickName);
            // env is the stored "service_config" preference, or an empty string when none has been
            // saved.
            jsonObject.put("env", SharePreUtil.getString(BaseApplication.getAppContext(), "service_config", ""));
            String baseUrl = IMIHomeSDK.getBaseUrl();
            // Only one trailing slash is removed: "a/b/" becomes "a/b", but "a/b//" becomes
            // "a/b/".
            if (baseUrl.endsWith("/")) {
                baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
            }
            jsonObject.put("baseUrl", baseUrl);
            jsonObject.put("versionCode", ApkUtil.getVersionCode(context));

            // Both optional tokens are added only when non-empty, so the page has to test whether
            // the key is present, not whether the value is empty.
            String imiToken = ILAuthKit.getDefault().getTokenManager().getToken();
            if (!TextUtils.isEmpty(imiToken)) {
                jsonObject.put("imiToken", imiToken);
            }

            String identityId = TokenUtils.aliTokenManager.getIdentityId();
            if (!TextUtils.isEmpty(identityId)) {
                jsonObject.put("identityId", identityId);
            }


            executeJsFunction("getTokenInfo", jsonObject.toString());
            Ilog.d(TAG, "getTokenInfo: " + jsonObject.names());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开用户协议
     */
    @JavascriptInterface
    public void openUserAgreement() {
        // The inherited context is an Activity, and the agreement screen is opened from it with
        // the launcher_agreement_2 string.
        Activity activity = this.context;
        if (activity == null) {
            return;
        }
        ExperiencePrivacyUtils.statCloudStorageLicenseActivity(activity, activity.getResources().getString(R.string.launcher_agreement_2));
    }

    /**
     * 发起支付宝支付 (paySDK)
     *
     * @param orderJson 传递支付宝参数   paramsUrl  //  利用这个参数去创建订单即可
     */
    @JavascriptInterface
    public void toPayAlipay(String orderJson) {
        Ilog.d(TAG, "toPayAlipay  json->>  " + orderJson + " context " + context);
        // Payment needs the Activity to start the SDK; without one the request is dropped and JS
        // is not told.
        if (context == null) return;
        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject(orderJson);
            // Only "paramsUrl" is read; a missing key or unparsable text throws JSONException,
            // which is logged, and the call ends before any payment starts.
            String paramsUrl = jsonObject.getString("paramsUrl");
            PayPlatform.getInstance()
                    .getPayComponent(SDKType.TYPE_AL.value())
                    .payImpl(context, paramsUrl, new ComponentListener<Object>() {
                        @Override
                        public void onLoading() {
                            Ilog.d(TAG, "toPayAlipay onLoading: ");
                        }

                        @Override
                        public void onSuccess(Object data) {
                            Ilog.d(TAG, "toPayAlipay onSuccess  data: ->>  " + data.toString());
                            if (data instanceof Map) {
                                Map map = (Map) data;

                                StringBuilder sb = new StringBuilder();
                                // The reply is built by hand from a Map result only. memo goes out
                                // as a quoted string under "momo", while result and resultStatus
                                // are appended unquoted, so their text enters the JSON as-is, and
                                // a missing or empty value becomes "". For example, memo "ok",
                                // result "{}" and resultStatus "1" give
                                // {"momo":"ok","result":{},"resultStatus":1}.
                                sb.append("{\"momo\":\"").append(TextUtils.isEmpty((CharSequence) map.get("memo")) ? "" : (String) map.get("memo")).append("\",")
                                        .append("\"result\":").append(TextUtils.isEmpty((CharSequence) map.get("result")) ? "\"\"" : (String) map.get("result")).append(",")
                                        .append("\"resultStatus\":").append(TextUtils.isEmpty((CharSequence) map.get("resultStatus")) ? "\"\"" : (String) map.get("resultStatus")).append("}");
                                executeJsFunction("toPayAlipay", sb.toString());
                            }
                        }

                        // Errors and cancellations are only logged, so the page receives
                        // toPayAlipay only on success.
                        @Override
                        public void onError(String error, int code) {
                            Ilog.d(TAG, "toPayAlipay onError e rror : ->>  " + error);
                        }

                        @Override
                        public void onCancel() {
                            Ilog.d(TAG, "toPayAlipay onCancel: ");
                        }
                    });

        } catch (JSONException e) {
            Ilog.e(TAG, "toPayAlipay JSONException ->> " + e);
            e.printStackTrace();
        }


    }


    /**
     * 发起微信支付 (paySDK)
     *
     * @param orderJson 传递微信参数
     */
    @JavascriptInterface
    public void toPayWechat(String orderJson) {
        Ilog.d(TAG, "toPayWechat  json->>  " + orderJson + " context " + context);
        if (context == null) return;
        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject(orderJson);
            // prePay is handed to the WeChat component unchanged; a missing key or bad JSON is
            // logged, and no payment starts.
            String prePay = jsonObject.getString("prePay");
            PayPlatform.getInstance()
                    .getPayComponent(SDKType.TYPE_WECHAT.value())
                    .payImpl(context, prePay, new ComponentListener<Object>() {
                        @Override
                        public void onLoading() {
                            Ilog.d(TAG, "toPayWechat onLoading: ");
                        }

                        @Override
                        public void onSuccess(Object data) {
                            Ilog.d(TAG, "toPayWechat onSuccess  data ->>" + data.toString());
                            // The component's success data is taken as an Integer status and
                            // wrapped, e.g. 0 becomes {"resultStatus":0}.
                            int resultStatus = (Integer) data;
                            org.json.JSONObject jsonObject = null;
                            try {
                                jsonObject = new org.json.JSONObject();
                                jsonObject.put("resultStatus", resultStatus);
                                executeJsFunction("toPayWechat", jsonObject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(String error, int code) {
                            Ilog.d(TAG, "toPayWechat onError   error ->> " + error);
                        }

                        @Override
                        public void onCancel() {
                            Ilog.d(TAG, "toPayWechat onCancel: ");
                        }
                    });
        } catch (JSONException e) {
            Ilog.e(TAG, "toPayWechat JSONException ->> " + e);
            e.printStackTrace();
        }
    }


    /**
     * 发起Paypal (paySDK)
     */
    @JavascriptInterface
    public void toPayPaypal(String approveUrl) {
        Ilog.d(TAG, "toPayPaypal  json->>  " + approveUrl + " context " + context);
        Log.d(TAG, "toPayPaypal: " + approveUrl);
        if (context == null) return;
        try {
            // The argument is JSON text despite its name, and only its "approveUrl" field reaches
            // the PayPal component.
            org.json.JSONObject jsonObject = new org.json.JSONObject(approveUrl);
            String paypalApproveUrl = jsonObject.getString("approveUrl");

            PayPlatform.getInstance()
                    .getPayComponent(PayComponent.PayType.TYPE_PAYPAL.value())
                    .payImpl(context, paypalApproveUrl, new ComponentListener<Object>() {
                        @Override
                        public void onLoading() {
                            Ilog.d(TAG, "toPayPaypal onLoading: ");
                        }

                        @Override
                        public void onSuccess(Object data) {
                            Ilog.d(TAG, "toPayPaypal onSuccess  data ->>" + data);
                            Log.d(TAG, "toPayPaypal onSuccess  data  ->> : " + data);
                            // Success always sends "{}" whatever data came back, so the page
                            // learns only that the flow completed.
                            org.json.JSONObject jsonObject = new org.json.JSONObject();
                            executeJsFunction("toPayPaypal", jsonObject.toString());
                        }

                        @Override
                        public void onError(String error, int code) {
                            Ilog.d(TAG, "toPayPaypal onError   error ->> " + error);
                        }

                        @Override
                        public void onCancel() {
                            Ilog.d(TAG, "toPayPaypal onCancel: ");
                        }
                    });
        } catch (JSONException e) {
            Ilog.e(TAG, "toPayPaypal JSONException ->> " + e);
            e.printStackTrace();
        }

    }

    /**
     * 发起StripeCard (paySDK)
     */
    @JavascriptInterface
    public void toPayStripe(String cardData) {
        Ilog.d(TAG, "toPayStripe  json->>  " + cardData + " context " + context);
        if (context == null) return;
        // cardData reaches the Stripe component exactly as received, with no parsing here.
        PayPlatform.getInstance()
                .getPayComponent(PayComponent.PayType.TYPE_STRIPE.value())
                .payImpl(context, cardData, new ComponentListener<Object>() {
                    @Override
                    public void onLoading() {
                        Ilog.d(TAG, "toPayStripe onLoading: ");
                    }

                    @Override
                    public void onSuccess(Object data) {
                        Ilog.d(TAG, "toPayStripe onSuccess  data ->>" + data.toString());
                        // Only String results are forwarded, passed verbatim as the toPayStripe
                        // argument.
                        if (!(data instanceof String)) {
                            Log.e(TAG, "onSuccess!(data instanceof  String)");
                            return;
                        }
                        executeJsFunction("toPayStripe", data.toString());
                    }

                    @Override
                    public void onError(String error, int code) {
                        Ilog.d(TAG, "toPayStripe onError   error ->> " + error);
                        // A Stripe error is shown to the user as a short toast, yet JS still
                        // receives no callback.
                        ToastUtil.showMessage(context,R.string.pay_input_card_pay_error,Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onCancel() {
                        Ilog.d(TAG, "toPayStripe onCancel: ");
                    }
                });

    }

}
