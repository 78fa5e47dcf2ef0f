/*
 * Turns one ILNetItem into a network call and reports the outcome through ILRequestCallback.
 * execute2 validates the item, then sends MODEL_2 items through the third-party IoT API and all
 * others through submit. submit picks a GET, DELETE, PUT or POST builder on the shared ILBaseApi
 * client. Those paths end in handleResponse, which reads a result code from the body, or in
 * notifyFailure, which lets an optional exception converter rewrite errors. enqueue2 uploads
 * files: "MULTI_MEDIA" entries go out as multipart through ILBaseApi, and other entries go out as
 * a raw body on a plain OkHttp client whose result is posted to the main thread.
 */
package com.veldevan.netkit.request;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.utils.ILCheckUtils;
import com.veldevan.common.utils.ILJsonUtils;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.net.ILBaseApi;
import com.veldevan.net.callback.CallBack;
import com.veldevan.net.exception.ApiException;
import com.veldevan.net.model.HttpHeaders;
import com.veldevan.net.model.HttpParams;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILHTTPMethod;
import com.veldevan.net.model.enums.ILNetModel;
import com.veldevan.net.request.BaseRequest;
import com.veldevan.net.request.DeleteRequest;
import com.veldevan.net.request.GetRequest;
import com.veldevan.net.request.PostRequest;
import com.veldevan.net.request.PutRequest;
import com.veldevan.net.utils.RxUtil;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.IExceptionCallback;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.veldevan.netkit.dispatch.RequestDispatcher;
import com.veldevan.third_base.ILThirdBaseApi;
import com.fentaria.loglib.Ilog;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RequestExecutorImpl implements RequestDispatcher {
    private static final String TAG = "a";


    /**
     * When set, every failure passed through notifyFailure goes to this converter with
     * callback::onFailed as its output; when null, the error is wrapped in ILException.
     */
    private IExceptionCallback exceptionCallback;

    /**
     * Item params go out through params(); only this path composes RxUtil.io_main(), while the
     * POST, PUT and multipart subscriptions do not.
     */
    @SuppressLint("CheckResult")
    private void executeGet(ILNetItem netItem, ILRequestCallback callback) {
        ((GetRequest) ILBaseApi.get(netItem.getApiUrl())
                .params(netItem.getParams())
                .headers(buildHeaders(netItem.getHeaders())))
                .execute(String.class)
                .compose(RxUtil.io_main())
                .subscribe(result -> handleGetResult(callback, result),
                        apiException -> handleGetError(callback, apiException));
    }

    /**
     * Copies per-request headers into a fresh HttpHeaders; a null or empty map yields an empty
     * object, not null.
     */
    private HttpHeaders buildHeaders(Map<String, String> originHeaders) {
        HttpHeaders headers = new HttpHeaders();
        if (!ILCheckUtils.isEmpty(originHeaders)) {
            for (Map.Entry<String, String> header : originHeaders.entrySet()) {
                headers.put(header.getKey(), header.getValue());
            }
        }
        return headers;
    }

    /**
     * Sends only the URL and headers; item params and body are not attached, and the result comes
     * back through a CallBack rather than an Rx subscription.
     */
    private void executeDelete(ILNetItem netItem, ILRequestCallback callback) {
        ((DeleteRequest) ILBaseApi.delete(netItem.getApiUrl())
                .headers(buildHeaders(netItem.getHeaders())))
                .execute(new CallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d(TAG, "executeDeleteRequest result :" + result);
                        handleResponse(callback, result);
                    }

                    @Override
                    public void onError(ApiException apiException) {
                        notifyFailure(apiException, callback);
                    }
                });
    }

    @Override
    public void submit(ILNetItem netItem, ILRequestCallback callback) {
        // An item without a method is sent as POST.
        ILHTTPMethod requestMethod = netItem.getMethod() == null ?
                ILHTTPMethod.POST : netItem.getMethod();
        if (requestMethod == ILHTTPMethod.GET) {
            executeGet(netItem, callback);
        } else if (requestMethod == ILHTTPMethod.DELETE) {
            executeDelete(netItem, callback);
        } else if (requestMethod == ILHTTPMethod.PUT) {
            executePut(netItem, callback);
        } else {
            //默认走POST
            executePost(netItem, callback);
        }
    }

    @Override
    public void execute2(ILNetItem netItem, ILRequestCallback callback) {

        // The item is checked before the callback, so a bad item throws even when callback is
        // null, while a null callback alone just logs and drops the call.
        if (netItem == null || TextUtils.isEmpty(netItem.getApiUrl())) {
            throw new IllegalArgumentException("Api Url required.");
        }

        if (callback == null) {
            Log.e(TAG, "IMIRequestCallback is null.");
            return;
        }

        if (netItem.getModel() == ILNetModel.MODEL_2) {
            executeQuietly(netItem, callback);
        } else {
            submit(netItem, callback);
        }
    }

    @Override
    public void executeQuietly(ILNetItem netItem, ILRequestCallback callback) {
        ILThirdBaseApi.getInstance().request()
                .apiUrl(netItem.getApiUrl()).apiVersion(netItem.getApiVersion())
                .params(netItem.getParams())
                .execute(new IoTCallback() {
                    @Override
                    public void onFailure(IoTRequest request, Exception e) {
                        Ilog.e(TAG, "iotRequest path :" + request.getPath() + ">>>> exception :" + e.getLocalizedMessage());
                        notifyFailure(e, callback);
                    }

                    @Override
                    public void onResponse(IoTRequest request, IoTResponse ioTResponse) {
                        Ilog.d(TAG, "IoTRequest: " + request.getPath() + ">>>ioTResponse: " + ioTResponse.getData());
                        callback.onResponse(String.valueOf(ioTResponse.getData()));
                        if (HttpURLConnection.HTTP_OK == ioTResponse.getCode()) {
                            callback.onSuccess(String.valueOf(ioTResponse.getData()));
                        } else {
                            callback.onFailed(new ILException(ioTResponse.getCode(), ioTResponse.getMessage()));
                        }
                    }
                });
    }


    @Override
    @SuppressLint("CheckResult")
    public void enqueue2(ILNetItem netItem, ILRequestCallback callback) {
        final HttpParams httpParams = netItem.getHttpParams();
        // A missing HttpParams fails with -36 before anything is sent.
        if (httpParams == null) {
            callback.onFailed(new ApiException(-36, "params is null."));
            return;
        }

        final Map<String, List<HttpParams.FileWrapper>> map = httpParams.fileParamsMap;

        // Each file key is handled in turn; an empty list under any key fails with -36 and
        // returns, but uploads already started for earlier entries keep running.
        for (Map.Entry<String, List<HttpParams.FileWrapper>> entry : map.entrySet()) {

            List<HttpParams.FileWrapper> fileWrappers = entry.getValue();
            if (ILCheckUtils.isEmpty(fileWrappers)) {
                callback.onFailed(new ApiException(-36, "params is null."));
                return;
            }

            for (HttpParams.FileWrapper fileWrapper : fileWrappers) {
                final Object file = fileWrapper.file;

                // A non-File entry reports a failure and the loop goes on, so one call can deliver
                // several outcomes: one per file plus one per bad entry.
                if (!(file instanceof File)) {
                    callback.onFailed(new ApiException(-36, "params is error: " + fileWrapper.fileName));
                    continue;
                }
                RequestBody requestBody = RequestBody.create(fileWrapper.contentType, (File) file);
                // For the "MULTI_MEDIA" key, each file becomes its own multipart form request with
                // the part name "file".
                if ("MULTI_MEDIA".equals(entry.getKey())) {
                    final MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                    builder.addFormDataPart("file", fileWrapper.fileName, requestBody);
                    // Only POST is sent as POST; any other method, null included, goes out as PUT.
                    if (netItem.getMethod() == ILHTTPMethod.POST) {
                        ((PostRequest) ILBaseApi.post(netItem.getApiUrl())
                                .requestBody(builder.build())
                                .headers(buildHeaders(netItem.getHeaders())))
                                .execute(String.class)
                                .subscribe(result -> handleDeleteResult(callback, result),
                                        apiException -> handlePostFailure(callback, apiException));
                    } else {
                        ((PutRequest) ILBaseApi.put(netItem.getApiUrl())
                                .requestBody(builder.build())
                                .headers(buildHeaders(netItem.getHeaders())))
                                .execute(String.class)
                                .subscribe(result -> handleUploadPutResult(callback, result),
                                        apiException -> handlePutFailure(callback, apiException));
                    }
                } else {
                    String url = netItem.getApiUrl();
                    // A relative URL is prefixed with ILNetKit's base URL, so "v1/upload" becomes
                    // base URL + "v1/upload". getBaseUrl throws if ILNetKit has not been
                    // initialized.
                    if(!url.startsWith("http://")&&!url.startsWith("https://")){
                        url = ILNetKit.getDefault().getBaseUrl() + netItem.getApiUrl();
                    }
                    // A new client is built for each file and the request carries no item headers,
                    // so the common headers, interceptors, retries and timeouts of ILBaseApi do
                    // not apply here.
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .method(netItem.getMethod()==ILHTTPMethod.POST?"POST":"PUT",requestBody)
                            .url(url)
                            .build();
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(@NonNull Call call, @NonNull IOException e) {
                            // OkHttp runs callbacks off the main thread; the outcome is posted to
                            // the main-thread handler before the callback sees it.
                            ILThreadPool.MainThreadHandler.getInstance().post(() -> {
                                handleHttpFailure(e,callback);
                            });
                        }

                        @Override
                        public void onResponse(@NonNull Call call, @NonNull Response response){
                            // The body text is read here, off the main thread, before posting.
                            final String body;
                            try {
                                body = response.body().string();
                            } catch (IOException e) {
                                // A failed body read takes the same main-thread failure path as a
                                // failed call.
                                onFailure(call, e);
                                return;
                            }
                            ILThreadPool.MainThreadHandler.getInstance().post(() -> {
                                handleHttpResponse(callback, response, body);
                            });
                        }

                        private void handleHttpFailure(IOException e, ILRequestCallback callback) {
                            notifyFailure(e,callback);
                        }

                        private void handleHttpResponse(ILRequestCallback callback, Response response, String body) {
                            callback.onResponse(body);
                            // Here success is plain HTTP 200 and the body text is passed on,
                            // unlike handleResponse's result-code check.
                            if (response.code() == 200) {
                                callback.onSuccess(body);
                            } else {
                                notifyFailure(new ApiException(response.code(), response.message()), callback);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Failure handler for the multipart POST upload; logs and forwards to notifyFailure.
     */
    private void handlePostFailure(ILRequestCallback callback, Throwable apiException) {

        Log.e(TAG, "executePostRequest exception :" + apiException.getMessage());
        notifyFailure(apiException, callback);
    }

    /**
     * Success handler for the multipart POST upload; logs the body and lets handleResponse decide
     * success by its result code.
     */
    private void handleDeleteResult(ILRequestCallback callback, String result) {

        Log.d(TAG, "executePostRequest result :" + result);
        handleResponse(callback, result);
    }

    /**
     * Failure handler for the multipart PUT upload.
     */
    private void handlePutFailure(ILRequestCallback callback, Throwable apiException) {

        Log.e(TAG, "executePutRequest exception :" + apiException.getMessage());
        notifyFailure(apiException, callback);
    }

    /**
     * Success handler for the multipart PUT upload; result-code handling is the same as for POST.
     */
    private void handleUploadPutResult(ILRequestCallback callback, String result) {
        Log.d(TAG, "executePutRequest result :" + result);
        handleResponse(callback, result);
    }

    @SuppressLint("CheckResult")
    private void executePost(ILNetItem netItem, ILRequestCallback callback) {
        //post 请求
        BaseRequest request;
        // A body object, when present, is sent in place of the JSON string.
        if (netItem.getObject() != null) {
            request = ILBaseApi.post(netItem.getApiUrl())
                    .upObject(netItem.getObject());
        } else {
            request = ILBaseApi.post(netItem.getApiUrl())
                    .upJson(netItem.getJson());
        }

        ((PostRequest) request.headers(buildHeaders(netItem.getHeaders()))).execute(String.class)
                .subscribe((result) -> handlePostResult(callback, result),
                        apiException -> handlePostError(callback, apiException));
    }

    private void handlePostError(ILRequestCallback callback, Throwable apiException) {

        Log.e(TAG, "executePostRequest exception :" + apiException.getMessage());
        notifyFailure(apiException, callback);
    }

    private void handlePostResult(ILRequestCallback callback, String result) {

        Log.d(TAG, "executePostRequest result :" + result);
        handleResponse(callback, result);
    }

    @SuppressLint("CheckResult")
    private void executePut(ILNetItem netItem, ILRequestCallback callback) {
        //put 请求
        BaseRequest request;
        // As in executePost, a body object, when present, is sent in place of the JSON string.
        if (netItem.getObject() != null) {
            request = ILBaseApi.put(netItem.getApiUrl())
                    .upObject(netItem.getObject());
        } else {
            request = ILBaseApi.put(netItem.getApiUrl())
                    .upJson(netItem.getJson());
        }

        ((PutRequest) request.headers(buildHeaders(netItem.getHeaders())))
                .execute(String.class)
                .subscribe(result -> handlePutResult(callback, result),
                        apiException -> handlePutError(callback, apiException));
    }

    private void handlePutError(ILRequestCallback callback, Throwable apiException) {

        Log.e(TAG, "executePutRequest exception :" + apiException.getMessage());
        notifyFailure(apiException, callback);
    }


    private void handlePutResult(ILRequestCallback callback, String result) {

        Log.d(TAG, "executePutRequest result :" + result);
        handleResponse(callback, result);
    }

    private void handleGetError(ILRequestCallback callback, Throwable apiException) {
        Log.e(TAG, "executeGetRequest exception :" + apiException.getMessage());
        notifyFailure(apiException, callback);
    }

    /**
     * GET success handler; the body still has to pass handleResponse's result-code check.
     */
    private void handleGetResult(ILRequestCallback callback, String result) {
        Log.d(TAG, "executeGetRequest result :" + result);
        handleResponse(callback, result);
    }

    public void setExceptionCallback(IExceptionCallback callback) {
        this.exceptionCallback = callback;
    }

    /**
     * The single route for errors from the HTTP paths, the IoT onFailure and raw-upload failures;
     * non-200 IoT codes do not come through here.
     */
    private void notifyFailure(Throwable apiException, ILRequestCallback callback) {
        if (this.exceptionCallback != null) {
            exceptionCallback.onException(apiException, callback::onFailed);
        } else {
            callback.onFailed(new ILException(apiException));
        }
    }


    /**
     * onResponse always gets the raw text first. A parsed code of 0 then passes the "result" field
     * to onSuccess, and any other code, say 1001, becomes ApiException(1001, "message" field)
     * through notifyFailure.
     */
    private void handleResponse(ILRequestCallback callback, String result) {
        callback.onResponse(result);
        final int code = ILJsonUtils.parseResultCode(result);
        if (code == 0) {
            callback.onSuccess(ILJsonUtils.parseResultString(result, "result"));
        } else {
            notifyFailure(new ApiException(code, ILJsonUtils.parseResultString(result, "message")), callback);
        }
    }


}
