/*
 * A GET whose params are appended as query parameters after any query already in the url.
 */
package com.veldevan.net.request;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * GET：params 拼在 url 的查询参数里。
 */
public class GetRequest extends BaseRequest {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected HttpUrl buildUrl() {
        HttpUrl.Builder builder = super.buildUrl().newBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // String.valueOf turns null into "null" and a nested map into its toString text;
            // addQueryParameter percent-encodes the value, and a key already in the url gets a
            // second value.
            builder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return builder.build();
    }

    @Override
    protected Request.Builder method(Request.Builder builder) {
        return builder.get();
    }
}
