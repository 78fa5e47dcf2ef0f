/*
 * Turns a raw response string into a typed result; DEFAULT_RESOLVER parses it as a JSON object and
 * throws JSONException on malformed text.
 */
package com.veldevan.comm.request;

import org.json.JSONException;
import org.json.JSONObject;

public interface ImiResolver<T> {

    public T resolver(String response) throws JSONException;


    ImiResolver<JSONObject> DEFAULT_RESOLVER = new ImiResolver<JSONObject>() {
        @Override
        public JSONObject resolver(String response) throws JSONException {
            return new JSONObject(response);
        }
    };
}
