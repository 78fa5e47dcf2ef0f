/*
 * Exposes promise-based HTTP calls to React Native under the name IMIIotRequest, sent through the
 * shared ILNetKit client or, for uploads, a plain OkHttp client. JS passes a ReadableMap, and the
 * constants below name the keys read from it. sendOAServerRequest, sendUserServerRequest and
 * sendServerRequest all go through sendRequest and differ only in where the base URL comes from.
 * sendIotServerRequest builds its own item from a path, a version and MODEL_2 instead of a full
 * URL. Each path either rejects early on bad input or settles the promise from inside a network
 * callback.
 */
package com.veldevan.rn.core.iotkit.module;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.utils.ILJsonUtils;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.ILResult;
import com.veldevan.net.model.enums.ILHTTPMethod;
import com.veldevan.net.model.enums.ILNetModel;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.veldevan.rn.core.utils.RNReqErrorCode;
import com.veldevan.rn.core.utils.RnCallbackMapUtil;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.fentaria.loglib.Ilog;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.annotation.Nonnull;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 向业务云发送请求
 */

public class ILIotRequestModule extends ReactContextBaseJavaModule {

    /**
     * RN 端module的名字
     */
    public static final String MODULE_NAME = "IMIIotRequest";
    /**
     * java 端请求IOT 服务器使用的参数
     */
    public static final String IOT_REQUEST_Method = "Method";
    public static final String IOT_REQUEST_APIVersion = "APIVersion";
    public static final String IOT_REQUEST_Path = "Path";
    public static final String IOT_REQUEST_ParamMap = "ParamMap";
    /**
     * sendServerRequest reads Host as its base URL. These three are instance fields rather than
     * static ones, so they are reached only through a module instance.
     */
    public final String IOT_REQUEST_SCHEME = "Scheme";
    public final String IOT_REQUEST_Host = "Host";
    public final String IOT_REQUEST_AuthType = "AuthType";

    public ILIotRequestModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Only the exact upper-case strings "GET" and "PUT" are matched. Anything else, such as null,
     * "get" or "DELETE", falls back to POST.
     */
    private ILHTTPMethod getMethod(String method) {
        ILHTTPMethod httpMethod = ILHTTPMethod.POST;
        if ("GET".equals(method)) {
            httpMethod = ILHTTPMethod.GET;
        } else if ("PUT".equals(method)) {
            httpMethod = ILHTTPMethod.PUT;
        }
        return httpMethod;
    }

    /**
     * RN 端 向IOT_server发送请求
     */
    @ReactMethod
    public void sendIotServerRequest(ReadableMap map, Promise promise) {
        // ParamMap arrives as JSON text rather than as a nested map, and is parsed below into a
        // parameter map.
        String mParamMap = map.getString(IOT_REQUEST_ParamMap);
        String mPath = map.getString(IOT_REQUEST_Path);
        String mVersion = map.getString(IOT_REQUEST_APIVersion);

        if (TextUtils.isEmpty(mPath)) {
            promise.reject(String.valueOf(RNReqErrorCode.REQ_URL_NULL.code), RNReqErrorCode.REQ_URL_NULL.msg);
            return;
        }

        // Only null is rejected here, so an empty ParamMap string passes this check, whereas Path
        // is also rejected when empty.
        if (mParamMap == null) {
            promise.reject(String.valueOf(RNReqErrorCode.REQ_PARAM_MAP_NULL.code), RNReqErrorCode.REQ_PARAM_MAP_NULL.msg);
            return;
        }

        Ilog.d(getName(), "sendIotServerRequest mParamMap" + mParamMap);

        if (TextUtils.isEmpty(mPath)) {
            promise.reject("", RnCallbackMapUtil.getCommonErrorMap(-1, "URL can't be null !!"));
            return;
        }

        Map<String, Object> mParamsMap = new ArrayMap<>();

        JSONObject jsonObject = JSON.parseObject(mParamMap);
        for (Map.Entry<String, Object> jsonObjectEntry : jsonObject.entrySet()) {
            mParamsMap.put(jsonObjectEntry.getKey(), jsonObjectEntry.getValue());
        }
        // No HTTP method or base URL is set here. The item carries only the path, the parsed
        // top-level entries, MODEL_2 and the API version, and leaves everything else to the
        // builder's defaults.
        ILNetItem item = new ILNetItem.Builder()
                .apiUrl(mPath)
                .params(mParamsMap)
                .model(ILNetModel.MODEL_2)
                .apiVersion(mVersion)
                .create();

        ILNetKit.getDefault().
                request(item, new ILRequestCallback() {
                    @Override
                    public void onFailed(ILException exception) {
                        Ilog.d(getName(), "sendIotServerRequest exception: " + exception.toString());
                        // The reject code string is left empty, so JS must read the real code from
                        // the error map, which is built from the exception's code and message.
                        promise.reject("", RnCallbackMapUtil.getCommonErrorMap(exception.getCode(), exception.getMessage()));
                    }

                    @Override
                    public void onSuccess(String response) {
                        Ilog.d(getName(), "sendIotServerRequest response" + response);
                        // The raw response text is passed to JS unparsed, unlike sendRequest,
                        // which unwraps the result envelope first.
                        promise.resolve(response);
                    }
                });
    }

    @ReactMethod
    public void sendOAServerRequest(ReadableMap map, Promise promise) {
        Ilog.d(getName(), "sendOAServerRequest:  readableMap " + map.toString());
        sendRequest(map, promise, ILNetKit.getDefault().getBaseUrl());
    }

    /**
     * Shared worker for the three base-URL variants. baseURL must be non-null because concat is
     * called on it. The two parts are joined as they are, for example "A/" and "v1/list" give
     * "A/v1/list", so exactly one side should carry the slash.
     */
    public void sendRequest(ReadableMap readableMap, Promise promise, String baseURL) {
        Ilog.d(getName(), "sendRequest readableMap: " + readableMap.toString() + " ,baseURL: " + baseURL);
        String path = readableMap.getString(IOT_REQUEST_Path);
        String methodStr = readableMap.getString(IOT_REQUEST_Method);
        if (TextUtils.isEmpty(path)) {
            promise.reject(String.valueOf(RNReqErrorCode.REQ_URL_NULL.code), RNReqErrorCode.REQ_URL_NULL.msg);
            return;
        }
        String url = baseURL.concat(path);
        String paramMap = readableMap.getString(IOT_REQUEST_ParamMap);
        ILHTTPMethod methodEnum = getMethod(methodStr);
        Map<String, Object> paramsMap = new ArrayMap<>();

        ILNetItem.Builder builder = new ILNetItem.Builder().apiUrl(url).method(methodEnum);
        // An empty or missing ParamMap sends the request with no params at all. For GET, the
        // object's top-level entries become a parameter map. For other methods, the text is parsed
        // and reserialized into a JSON body string, which also lets a top-level array through, as
        // the sample below shows.
        if (!TextUtils.isEmpty(paramMap)) {
            if (ILHTTPMethod.GET == methodEnum) {
                JSONObject jsonObject = JSON.parseObject(paramMap);
                for (Map.Entry<String, Object> jsonObjectEntry : jsonObject.entrySet()) {
                    paramsMap.put(jsonObjectEntry.getKey(), jsonObjectEntry.getValue());
                }
                builder.params(paramsMap);
            } else {
                String mJson;
                // [{"task_id":"11","nick_name":"22","sceneId":"1823751758300467220","iconUrl":"/dev/isa"}]
                mJson = paramMap.startsWith("[") ? String.valueOf(JSON.parse(paramMap)) : String.valueOf(JSON.parse(paramMap));
                Ilog.d(MODULE_NAME, " sendRequest: mJson-> " + paramMap + " mParamMap.toHashMap() " + paramMap);
                builder.params(mJson);
            }
        }
        ILNetItem item = builder.create();

        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onFailed(ILException exception) {
                Ilog.d(getName(), "sendRequest onFailure: " + exception.toString());
                // The rejection is posted to the main thread, and the error map takes the
                // exception's toString as its code.
                ILThreadPool.MainThreadHandler.getInstance().post(() -> promise.reject("", RnCallbackMapUtil.getCommonErrorMap(exception.toString(), exception.getMessage())));
            }

            @Override
            public void onResponse(String response) {
                Ilog.i(getName(), "onResponse response: " + response);
                // The envelope code is read first, and only code 0 gets the full typed parse. For
                // example, code 0 with result {"a":1} resolves the text of that result object, and
                // code 0 with a null result resolves null. Any other code rejects with that code
                // and the "message" field. OrderedField keeps the result's keys in the order they
                // were received.
                int code = ILJsonUtils.parseResultCode(response);
                String msg = ILJsonUtils.parseResultString(response, ("message"));
                if (code == 0) {
                    ILResult<Object> parsedResult = JSON.parseObject(response, new TypeReference<ILResult<Object>>() {
                    }, Feature.OrderedField);
                    // A code-0 envelope can still fail isOk, and in that case its own code and
                    // message are rejected.
                    if (parsedResult.isOk()) {
                        promise.resolve(parsedResult.getResult() == null ? null : parsedResult.getResult().toString());
                    } else {
                        promise.reject("", RnCallbackMapUtil.getCommonErrorMap(parsedResult.getCode(), parsedResult.getMessage()));
                    }
                } else {
                    promise.reject("", RnCallbackMapUtil.getCommonErrorMap(code, msg));
                }
            }
        });
    }

    @ReactMethod
    public void sendServerRequest(ReadableMap readableMap, Promise promise) {
        Ilog.d(getName(), "senServerRequest readableMap: " + readableMap.toString());
        sendRequest(readableMap, promise, readableMap.getString(IOT_REQUEST_Host));
    }

    /**
     * 发送请求到公司OA user 业务云
     */
    @ReactMethod
    public void sendUserServerRequest(ReadableMap readableMap, Promise promise) {
        Ilog.d(getName(), "sendUserServerRequest:  readableMap " + readableMap.toString());
        sendRequest(readableMap, promise, ILNetKit.getDefault().getBaseUrl());
    }

    /**
     * Uploads a local file by sending its raw bytes with PUT to uri, using the given Content-Type.
     * This bypasses ILNetKit and its base URL, and a new OkHttpClient is built on each call. The
     * file is read when the request body is written, so filePath must still exist then.
     */
    @ReactMethod
    public void uploadFileToIMICloud(String uri, String filePath, String type, String contentType, Promise promise) {
        OkHttpClient client = new OkHttpClient();

        MediaType MEDIA_TYPE = MediaType.parse(contentType);
        File file = new File(filePath);
        RequestBody fileBody = RequestBody.create(MEDIA_TYPE, file);

        Request request = new Request.Builder()
                .method("PUT", fileBody)
                .url(uri)
                .build();


        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Ilog.e(getName(), "onFailure getMessage=" + e.getMessage() + ",getLocalizedMessage=" + e.getLocalizedMessage());
                promise.reject("", RnCallbackMapUtil.getCommonErrorMap(e.toString(), e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Only 2xx statuses resolve, and they resolve with the fixed string "success". Any
                // other status rejects with the response's description and its HTTP reason phrase.
                if (response.isSuccessful()) {
                    promise.resolve("success");
                } else {
                    Ilog.e(getName(), " uploadFileToIMICloud no isSuccessful  " + response.toString());
                    promise.reject("", RnCallbackMapUtil.getCommonErrorMap(response.toString(), response.message()));
                }

            }
        });
    }

    @Override
    @Nonnull
    public String getName() {
        return MODULE_NAME;
    }

    public final static MediaType MediaTypeJSON = MediaType.parse("application/json; charset=utf-8");

}
