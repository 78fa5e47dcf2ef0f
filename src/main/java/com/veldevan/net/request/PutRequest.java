/*
 * Sends PUT with the body set through BaseBodyRequest, or an empty body when none was set.
 */
package com.veldevan.net.request;

import okhttp3.Request;

/**
 * PUT
 */
public class PutRequest extends BaseBodyRequest {

    public PutRequest(String url) {
        super(url);
    }

    @Override
    protected Request.Builder method(Request.Builder builder) {
        return builder.put(body());
    }
}
