/*
 * Sends POST with the body set through BaseBodyRequest, or an empty body when none was set.
 */
package com.veldevan.net.request;

import okhttp3.Request;

/**
 * POST
 */
public class PostRequest extends BaseBodyRequest {

    public PostRequest(String url) {
        super(url);
    }

    @Override
    protected Request.Builder method(Request.Builder builder) {
        return builder.post(body());
    }
}
