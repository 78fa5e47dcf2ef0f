/*
 * Adds a body to BaseRequest: all three setters write one field, so the last call wins, and
 * PostRequest and PutRequest read it through body().
 */
package com.veldevan.net.request;

import com.alibaba.fastjson.JSON;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * A request with a body: JSON text, an object written as JSON, or a body given as is; with none
 * of them the body is empty.
 */
public abstract class BaseBodyRequest extends BaseRequest {

    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    protected RequestBody requestBody;

    protected BaseBodyRequest(String url) {
        super(url);
    }

    public BaseBodyRequest upJson(String json) {
        // Null clears any earlier body rather than sending the text null.
        this.requestBody = json == null ? null : RequestBody.create(MEDIA_TYPE_JSON, json);
        return this;
    }

    public BaseBodyRequest upObject(Object object) {
        // fastjson writes the object at this moment, so later changes to it are not sent.
        return upJson(object == null ? null : JSON.toJSONString(object));
    }

    public BaseBodyRequest requestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    protected RequestBody body() {
        // OkHttp requires a body for POST and PUT, so when none was set an empty one with no media
        // type is sent instead.
        return requestBody == null ? RequestBody.create(null, new byte[0]) : requestBody;
    }
}
