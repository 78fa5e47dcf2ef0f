/*
 * Key-value store contract for strings, booleans, ints, floats and longs, with getter overloads
 * that take a caller default and a clearAll that drops every entry of one store.
 */
package com.veldevan.comm.iot.devsp;

public interface IDevSharedPreferences {

    void putValue(String k, String v);

    String getStrValue(String k);

    void putBln(String k, boolean v);

    boolean getBlnValue(String k);

    void putGlobalBln(String k, boolean v);

    boolean getBlnValue(String k, boolean defaultV);

    void putInt(String k, int v);

    int getIntValue(String k);

    void putFloat(String k, float v);

    float getFloatValue(String k);

    int getIntValue(String k, int defultV);

    void putLong(String k, long v);

    long getLongValue(String k);

    int getGlobalIntValue(String key);

    void putGlobalInt(String key, int value);

    void clearAll();

}
