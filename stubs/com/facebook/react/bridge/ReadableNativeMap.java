// Stand-in for React Native's bridge (com.facebook.react.bridge): the served react-native needs native libraries that cannot load on the JVM.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

/** A map as JavaScript hands it to native code: keys in insertion order, JSON-like values. */
public class ReadableNativeMap implements ReadableMap {
    protected final LinkedHashMap<String, Object> mValues = new LinkedHashMap<>();

    @Override
    public boolean hasKey(String name) {
        return mValues.containsKey(name);
    }

    @Override
    public boolean isNull(String name) {
        // This stub counts an absent key as null, while React Native throws NoSuchKeyException for
        // it.
        return mValues.get(name) == null;
    }

    private Object need(String name) {
        if (!mValues.containsKey(name)) {
            throw new NoSuchKeyException(name);
        }
        Object value = mValues.get(name);
        if (value == null) {
            throw new UnexpectedNativeTypeException("Value for " + name + " is null");
        }
        return value;
    }

    @Override
    public boolean getBoolean(String name) {
        // In this stub a value of another type fails with ClassCastException, while React Native
        // throws UnexpectedNativeTypeException.
        return (Boolean) need(name);
    }

    @Override
    public double getDouble(String name) {
        return ((Number) need(name)).doubleValue();
    }

    @Override
    public int getInt(String name) {
        return ((Number) need(name)).intValue();
    }

    @Override
    public @Nullable String getString(String name) {
        // In this stub an absent key gives null, while React Native throws NoSuchKeyException.
        return (String) mValues.get(name);
    }

    @Override
    public @Nullable ReadableArray getArray(String name) {
        return (ReadableArray) mValues.get(name);
    }

    @Override
    public @Nullable ReadableMap getMap(String name) {
        return (ReadableMap) mValues.get(name);
    }

    @Override
    public ReadableType getType(String name) {
        return Arguments.typeOf(need0(name));
    }

    private Object need0(String name) {
        if (!mValues.containsKey(name)) {
            throw new NoSuchKeyException(name);
        }
        return mValues.get(name);
    }

    @Override
    public ReadableMapKeySetIterator keySetIterator() {
        final Iterator<String> keys = mValues.keySet().iterator();
        return new ReadableMapKeySetIterator() {
            @Override
            public boolean hasNextKey() {
                return keys.hasNext();
            }

            @Override
            public String nextKey() {
                return keys.next();
            }
        };
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> e : mValues.entrySet()) {
            map.put(e.getKey(), Arguments.toJavaValue(e.getValue()));
        }
        return map;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ReadableNativeMap && mValues.equals(((ReadableNativeMap) o).mValues);
    }

    @Override
    public int hashCode() {
        return mValues.hashCode();
    }

    @Override
    public String toString() {
        return Arguments.toJson(this);
    }
}
