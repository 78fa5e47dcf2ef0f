/*
 * Uses two JSON libraries side by side. Gson maps whole objects to and from text, while fastjson
 * reads single fields of a reply and writes maps. The field readers go through parseObject, which
 * turns empty, malformed or non-object text into null, so they return a default instead of
 * throwing. The Gson methods still throw on malformed text that is not empty.
 */
package com.veldevan.common.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * JSON helpers: Gson for objects, and reading single fields of a server reply.
 */
public class ILJsonUtils {
    /**
     * One Gson instance is shared by all calls.
     */
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> classOfT) {
        // Null or empty text gives null before Gson is reached.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return GSON.fromJson(json, classOfT);
    }

    public static <T> T fromJson(String json, Type typeOfT) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return GSON.fromJson(json, typeOfT);
    }

    public static String toJson(Object src) {
        return GSON.toJson(src);
    }

    public static String toJson(Object src, Type typeOfSrc) {
        return GSON.toJson(src, typeOfSrc);
    }

    /** The map as a JSON object text. */
    public static String parseMap2JSON(Map<?, ?> params) {
        // This uses fastjson, not Gson, so field and key writing follows fastjson's rules.
        return JSON.toJSONString(params);
    }

    /**
     * The value of key in the JSON object text as a string (an object or array as its JSON
     * text); null when the text is not an object or has no such key.
     */
    public static String parseResultString(String json, String key) {
        JSONObject object = parseObject(json);
        return object == null ? null : object.getString(key);
    }

    /** The "code" of a server reply, or -1 when it has none. */
    public static int parseResultCode(String json) {
        JSONObject object = parseObject(json);
        // containsKey tells a missing code apart from a code of 0. {"code":0} gives 0, while {}
        // and text that cannot be read give -1.
        if (object == null || !object.containsKey("code")) {
            return -1;
        }
        return object.getIntValue("code");
    }

    public static String parseJsonValue(JSONObject jsonObject, String key) {
        return jsonObject == null ? null : jsonObject.getString(key);
    }

    /** The boolean under key, false when missing. */
    public static boolean parseJsonBoolean(String json, String key) {
        JSONObject object = parseObject(json);
        // Also false for text that cannot be read or is not an object.
        return object != null && object.getBooleanValue(key);
    }

    /** The int under key, 0 when missing. */
    public static int parseJsonInt(String json, String key) {
        JSONObject object = parseObject(json);
        // A real 0 reads the same as a missing key, unlike parseResultCode, which returns -1 for a
        // missing code.
        return object == null ? 0 : object.getIntValue(key);
    }

    private static JSONObject parseObject(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Text that is an array, or not JSON at all, throws a RuntimeException inside
            // fastjson. It is caught here and gives null.
            return JSON.parseObject(json);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
