/*
 * Fluent builder for an IoT API call that defaults to HTTPS and the "iotAuth" auth type. apiUrl,
 * params and timeout are stored in fields inherited from ILBaseRequest. execute checks its inputs,
 * builds an IoTRequest from path, scheme, API version, auth type and params, sends it through a
 * client from IoTAPIClientFactory and relays both outcomes to the caller's callback.
 */
package com.veldevan.third_base;

import android.text.TextUtils;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.veldevan.net.request.ILBaseRequest;

import java.util.Map;

public class ILThirdRequest extends ILBaseRequest {

    private Scheme scheme = Scheme.HTTPS;

    private String authType = "iotAuth";

    private String apiVersion;

    /**
     * Protected, so callers in other packages obtain instances through ILThirdBaseApi.request().
     */
    protected ILThirdRequest() {
    }

    public ILThirdRequest apiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
        return this;
    }

    public ILThirdRequest apiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
        return this;
    }

    public ILThirdRequest authType(String authType) {
        this.authType = authType;
        return this;
    }

    /**
     * Throws IllegalArgumentException before anything is sent if the callback is null or
     * apiVersion is empty; apiUrl is not checked.
     */
    public void execute(final IoTCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("iot request callback is required.");
        }
        if (TextUtils.isEmpty(apiVersion)) {
            throw new IllegalArgumentException("request mode_2 apiVersion is required.");
        }
        IoTRequest request = new IoTRequestBuilder()
                .setPath(apiUrl)
                .setScheme(scheme)
                .setApiVersion(apiVersion)
                .setAuthType(authType)
                .setParams(params)
                .build();
        // A new factory and client are used for each call, and the wrapper passes the request,
        // response or exception through unchanged.
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                callback.onFailure(ioTRequest, e);
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                callback.onResponse(ioTRequest, ioTResponse);
            }
        });
    }

    public ILThirdRequest params(Map<String, Object> params) {
        this.params = params;
        return this;
    }

    public ILThirdRequest scheme(Scheme scheme) {
        this.scheme = scheme;
        return this;
    }

    public ILThirdRequest timeout(long timeOut) {
        this.timeout = timeOut;
        return this;
    }
}
