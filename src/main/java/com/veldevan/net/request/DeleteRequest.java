/*
 * Sends DELETE with no body, using BaseRequest's url and headers unchanged.
 */
package com.veldevan.net.request;

import okhttp3.Request;

/**
 * DELETE，无请求体。
 */
public class DeleteRequest extends BaseRequest {

    public DeleteRequest(String url) {
        super(url);
    }

    @Override
    protected Request.Builder method(Request.Builder builder) {
        return builder.delete();
    }
}
