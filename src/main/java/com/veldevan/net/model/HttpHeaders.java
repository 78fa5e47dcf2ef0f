/*
 * An ordered header map that silently drops a null key or value; BaseRequest copies it onto each
 * OkHttp request in insertion order.
 */
package com.veldevan.net.model;

import java.util.LinkedHashMap;

/**
 * 请求头集合，保持放入顺序；同名再放入时覆盖旧值。
 */
public class HttpHeaders {

    public LinkedHashMap<String, String> headersMap = new LinkedHashMap<>();

    public HttpHeaders() {
    }

    public void put(String key, String value) {
        if (key != null && value != null) {
            headersMap.put(key, value);
        }
    }

    /**
     * Merges another set into this one; its values replace same-named ones here, and null or empty
     * input changes nothing.
     */
    public void put(HttpHeaders headers) {
        if (headers != null && !headers.isEmpty()) {
            headersMap.putAll(headers.headersMap);
        }
    }

    public boolean isEmpty() {
        return headersMap.isEmpty();
    }

    @Override
    public String toString() {
        return headersMap.toString();
    }
}
