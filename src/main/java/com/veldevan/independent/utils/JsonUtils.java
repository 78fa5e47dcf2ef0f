/*
 * Wraps Gson for object serialization and org.json for reading single fields, so callers get
 * defaults or null instead of exceptions. The Gson-based fromJson methods share one instance and
 * turn syntax errors into null. The parseJson readers return a default when a key is missing or
 * its value has the wrong type.
 */
package com.veldevan.independent.utils;

import android.content.Intent;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json解析类
 */
public final class JsonUtils {
    /**
     * One shared Gson with default settings, which escapes HTML characters; safe2Json builds its
     * own instance without that escaping.
     */
    private static final Gson GSON = new Gson();

    /**
     * Throws so that even reflective instantiation fails; the class holds only static helpers.
     */
    private JsonUtils() {
        throw new UnsupportedOperationException("Utils CANNOT be instantiated!");
    }

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    public static void toJson(Object obj, Appendable appendable) {
        GSON.toJson(obj, appendable);
    }

    public static String toJson(Object obj, Type type) {
        return GSON.toJson(obj, type);
    }

    public static void toJson(Object obj, Type type, Appendable appendable) {
        GSON.toJson(obj, type, appendable);
    }

    public static String safe2Json(Object obj) {
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        return gson.toJson(obj);
    }

    /**
     * Only JsonSyntaxException becomes null; other Gson exceptions still reach the caller.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonSyntaxException ignored) {
            return null;
        }
    }

    public static <T> T fromJson(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonSyntaxException ignored) {
            return null;
        }
    }

    public static <T> T fromJson(Reader json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonSyntaxException ignored) {
            return null;
        }
    }

    public static <T> T fromJson(Reader json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonSyntaxException ignored) {
            return null;
        }
    }

    /**
     * A null or empty map gives "", and any failure while putting entries also gives "" rather
     * than a partial object.
     */
    public static String parseMap2JSON(ArrayMap<String, Object> map) {
        try {
            if (map == null || map.size() <= 0) {
                return "";
            }

            JSONObject jsonObject = new JSONObject();
            for (int i = 0; i < map.size(); i++) {
                jsonObject.put(map.keyAt(i), map.valueAt(i));
            }
            return jsonObject.toString();
        } catch (Exception ex) {
        }
        return "";
    }

    /**
     * Entries that org.json rejects are skipped with a stack trace, and the remaining entries are
     * still written.
     */
    public static String generationJSon(Map<String, Object> map) {
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, Object> objectEntry : map.entrySet()) {
            try {
                jsonObject.put(objectEntry.getKey(), objectEntry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject.toString();
    }

    /**
     * Empty text, or text that is not a JSON object, gives "".
     */
    public static String parseJsonString(String jsonStr, String key) {
        if (TextUtils.isEmpty(jsonStr)) {
            return "";
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            return parseJsonString(jsonObject, key, "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String parseJsonString(JSONObject jsonObject, String key) {
        return parseJsonString(jsonObject, key, "");
    }

    /**
     * A missing or non-integer value gives -1, which cannot be told apart from a stored -1.
     */
    public static int parseJsonInt(JSONObject jsonObject, String key) {
        return parseJsonInt(jsonObject, key, -1);
    }

    public static long parseJsonLong(JSONObject jsonObject, String key) {
        return parseJsonLong(jsonObject, key, 0);
    }

    /**
     * A missing key, or a value whose string form is "null" (JSON null included), gives the
     * default. getString converts numbers and booleans to text, so {"n":5} yields "5".
     */
    private static String parseJsonString(JSONObject jsonObject, String key, String defaultValue) {
        String result = defaultValue;
        try {
            if (jsonObject.has(key) && !TextUtils.equals("null", jsonObject.getString(key))) {
                result = jsonObject.getString(key);
            }
        } catch (JSONException e) {
        }
        return result;
    }

    public static int parseJsonInt(String jsonStr, String key) {
        if (TextUtils.isEmpty(jsonStr)) {
            return -1;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            return parseJsonInt(jsonObject, key);
        } catch (JSONException e) {

        }
        return -1;
    }

    /**
     * getInt coerces numbers and numeric strings, so "7" yields 7, while "x" falls back to the
     * default.
     */
    private static int parseJsonInt(JSONObject jsonObject, String key, int defaultValue) {
        int result = defaultValue;
        try {
            if (jsonObject.has(key)) {
                result = jsonObject.getInt(key);
            }
        } catch (JSONException e) {
        }
        return result;
    }

    /**
     * Uses the same coercion as the int reader; through parseJsonLong(JSONObject, String), a
     * missing or unconvertible value gives 0.
     */
    private static long parseJsonLong(JSONObject jsonObject, String key, int defaultValue) {
        long result = defaultValue;
        try {
            if (jsonObject.has(key)) {
                result = jsonObject.getLong(key);
            }
        } catch (JSONException e) {
        }
        return result;
    }

    /**
     * Returns null when the key is absent or holds something other than an array.
     */
    public static JSONArray parseJsonArray(JSONObject response, String key) {
        JSONArray result = null;
        try {
            if (response.has(key)) {
                result = response.getJSONArray(key);
            }
        } catch (JSONException e) {
        }
        return result;
    }

    public static String generationJSon(String key, String strData) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(key, strData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


    /**
     * Unparseable input gives null and prints a stack trace; a missing or non-object value also
     * gives null.
     */
    public static JSONObject parseJsonObject(String jsonStr, String key) {
        try {
            return parseJsonObject(new JSONObject(jsonStr), key);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static JSONObject parseJsonObject(JSONObject response, String key) {
        JSONObject result = null;
        try {
            if (response.has(key)) {
                result = response.getJSONObject(key);
            }
        } catch (JSONException e) {
        }
        return result;
    }

    /**
     * Returns true only when the key exists and getBoolean accepts its value as true, which
     * includes the string "true"; anything else gives false.
     */
    public static boolean parseJsonBoolean(JSONObject response, String key) {
        boolean result = false;
        try {
            if (response.has(key) && response.getBoolean(key)) {
                result = true;
            }
        } catch (JSONException e) {
        }
        return result;
    }


    /**
     * Reads the push message string extra and parses it as a JSON object; parse failures give
     * null.
     */
    public static JSONObject generationIntent2JSon(Intent mIntent) {
        String result = mIntent.getStringExtra("key_push_event_message_rn");
        JSONObject json = null;
        try {
            json = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

}
