// Stand-in for React Native's bridge (com.facebook.react.bridge): the served react-native needs native libraries that cannot load on the JVM.
package com.facebook.react.bridge;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/** Converts between Java values and the maps and arrays that cross the bridge. */
public class Arguments {

    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    public static WritableArray createArray() {
        return new WritableNativeArray();
    }

    /** A null bundle gives an empty map. */
    public static WritableNativeMap makeNativeMap(@Nullable Bundle bundle) {
        WritableNativeMap map = new WritableNativeMap();
        if (bundle == null) {
            return map;
        }
        for (String key : bundle.keySet()) {
            put(map, key, fromJavaValue(bundle.get(key)));
        }
        return map;
    }

    /** A null map gives an empty map. */
    public static WritableNativeMap makeNativeMap(@Nullable Map<String, Object> objects) {
        WritableNativeMap map = new WritableNativeMap();
        if (objects == null) {
            return map;
        }
        for (Map.Entry<String, Object> e : objects.entrySet()) {
            put(map, e.getKey(), fromJavaValue(e.getValue()));
        }
        return map;
    }

    /** Numbers become doubles, as JavaScript numbers; nested maps become bundles. */
    public static @Nullable Bundle toBundle(@Nullable ReadableMap readableMap) {
        if (readableMap == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        ReadableMapKeySetIterator it = readableMap.keySetIterator();
        while (it.hasNextKey()) {
            String key = it.nextKey();
            switch (readableMap.getType(key)) {
                case Null:
                    bundle.putString(key, null);
                    break;
                case Boolean:
                    bundle.putBoolean(key, readableMap.getBoolean(key));
                    break;
                case Number:
                    bundle.putDouble(key, readableMap.getDouble(key));
                    break;
                case String:
                    bundle.putString(key, readableMap.getString(key));
                    break;
                case Map:
                    bundle.putBundle(key, toBundle(readableMap.getMap(key)));
                    break;
                case Array:
                    bundle.putSerializable(key, readableMap.getArray(key).toArrayList());
                    break;
            }
        }
        return bundle;
    }

    static void put(WritableNativeMap map, String key, Object value) {
        map.mValues.put(key, value);
    }

    static ReadableType typeOf(Object value) {
        if (value == null) {
            return ReadableType.Null;
        } else if (value instanceof Boolean) {
            return ReadableType.Boolean;
        } else if (value instanceof Number) {
            return ReadableType.Number;
        } else if (value instanceof String) {
            return ReadableType.String;
        } else if (value instanceof ReadableMap) {
            return ReadableType.Map;
        } else if (value instanceof ReadableArray) {
            return ReadableType.Array;
        }
        throw new UnexpectedNativeTypeException("Unknown value type " + value.getClass());
    }

    /** Bridge value to plain Java: maps to HashMap, arrays to ArrayList. */
    static Object toJavaValue(Object value) {
        if (value instanceof ReadableMap) {
            return ((ReadableMap) value).toHashMap();
        } else if (value instanceof ReadableArray) {
            return ((ReadableArray) value).toArrayList();
        }
        return value;
    }

    /** Plain Java to bridge value; anything that is no JSON type becomes its text. */
    @SuppressWarnings("unchecked")
    static Object fromJavaValue(Object value) {
        if (value == null || value instanceof Boolean || value instanceof Number || value instanceof String
                || value instanceof ReadableMap || value instanceof ReadableArray) {
            return value;
        } else if (value instanceof Character) {
            return value.toString();
        } else if (value instanceof Bundle) {
            return makeNativeMap((Bundle) value);
        } else if (value instanceof Map) {
            return makeNativeMap((Map<String, Object>) value);
        } else if (value instanceof List || value.getClass().isArray()) {
            WritableNativeArray array = new WritableNativeArray();
            if (value instanceof List) {
                for (Object o : (List<Object>) value) {
                    pushValue(array, fromJavaValue(o));
                }
            } else {
                for (int i = 0; i < Array.getLength(value); i++) {
                    pushValue(array, fromJavaValue(Array.get(value, i)));
                }
            }
            return array;
        }
        // Types with no bridge form become their text here; React Native's Arguments throws
        // IllegalArgumentException for a value it cannot convert.
        return String.valueOf(value);
    }

    private static void pushValue(WritableNativeArray array, Object value) {
        if (value == null) {
            array.pushNull();
        } else if (value instanceof Boolean) {
            array.pushBoolean((Boolean) value);
        } else if (value instanceof Integer) {
            array.pushInt((Integer) value);
        } else if (value instanceof Number) {
            array.pushDouble(((Number) value).doubleValue());
        } else if (value instanceof String) {
            array.pushString((String) value);
        } else if (value instanceof ReadableMap) {
            array.pushMap((ReadableMap) value);
        } else {
            array.pushArray((ReadableArray) value);
        }
    }

    static String toJson(Object value) {
        Object json = toJsonValue(value);
        return json == null ? "null" : json.toString();
    }

    private static Object toJsonValue(Object value) {
        try {
            if (value instanceof ReadableMap) {
                JSONObject object = new JSONObject();
                ReadableMap map = (ReadableMap) value;
                ReadableMapKeySetIterator it = map.keySetIterator();
                while (it.hasNextKey()) {
                    String key = it.nextKey();
                    Object v = ((ReadableNativeMap) map).mValues.get(key);
                    object.put(key, v == null ? JSONObject.NULL : toJsonValue(v));
                }
                return object;
            } else if (value instanceof ReadableArray) {
                JSONArray array = new JSONArray();
                ReadableArray list = (ReadableArray) value;
                for (int i = 0; i < list.size(); i++) {
                    Object v = toJavaValue(null);
                    switch (list.getType(i)) {
                        case Map:
                            v = toJsonValue(list.getMap(i));
                            break;
                        case Array:
                            v = toJsonValue(list.getArray(i));
                            break;
                        case Null:
                            v = JSONObject.NULL;
                            break;
                        default:
                            v = list.toArrayList().get(i);
                    }
                    array.put(v);
                }
                return array;
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return value;
    }
}
