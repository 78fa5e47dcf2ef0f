/*
 * Gives JavaScript a promise-based key-value store backed by named SharedPreferences files. Each
 * call names a file, and getSharePrefHelper opens that file once with MODE_PRIVATE and caches the
 * instance in hashMap. onHostDestroy empties the cache, so later calls open the file again. save,
 * getValue and clear validate key and filename through errorIf, while clearAll validates only
 * filename. A successful write or clear resolves with "success", and a read resolves with the
 * stored string.
 */
package com.veldevan.rn.core.localkit.module;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.veldevan.rn.core.ILBaseJavaModule;
import com.veldevan.rn.core.utils.RnCallbackMapUtil;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;

import java.util.HashMap;

import javax.annotation.Nonnull;

public class ILStorageModule extends ILBaseJavaModule implements LifecycleEventListener {

    public static final String MODULE_NAME = "IMIStorage";

    /**
     * Filled lazily by getSharePrefHelper and cleared in onHostDestroy; a repeated filename reuses
     * the same entry.
     */
    public final HashMap<String, SharedPreferences> hashMap = new HashMap<>();

    public ILStorageModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @Override
    public void onHostResume() {

    }

    @Override
    public void onHostPause() {

    }

    @Override
    public void onHostDestroy() {
        hashMap.clear();
    }

    private SharedPreferences getSharePrefHelper(String filename) {
        // Named preferences are shared across the app, so the application context is used and
        // storage works with no current activity.
        SharedPreferences sPrefs = hashMap.get(filename);

        // A cache miss opens the file and stores it, so each filename is opened only once until
        // the cache is cleared.
        if (sPrefs == null) {
            sPrefs = getReactApplicationContext().getSharedPreferences(filename, Context.MODE_PRIVATE);
            hashMap.put(filename, sPrefs);
        }
        return sPrefs;
    }

    @ReactMethod
    public void save(String key, String value, String filename, Promise promise) {
        if (errorIf(key, filename, promise)) {
            return;
        }

        SharedPreferences prefs = getSharePrefHelper(filename);
        if (prefs == null) {
            return;
        }

        // apply writes to disk asynchronously, so the promise resolves before the write is
        // persisted, although later reads in this process already see the new value.
        prefs.edit().putString(key, value).apply();
        promise.resolve("success");
    }

    @ReactMethod
    public void getValue(String key, String filename, Promise promise) {
        if (errorIf(key, filename, promise)) {
            return;
        }

        SharedPreferences prefs = getSharePrefHelper(filename);
        if (prefs == null) {
            return;
        }

        // A missing key resolves to an empty string, not null.
        String value = prefs.getString(key, "");
        promise.resolve(value);
    }

    @ReactMethod
    public void clear(String key, String filename, Promise promise) {
        if (errorIf(key, filename, promise)) {
            return;
        }

        SharedPreferences prefs = getSharePrefHelper(filename);
        if (prefs == null) {
            return;
        }

        removeItem(prefs, key);
        promise.resolve("success");
    }

    @ReactMethod
    public void clearAll(String filename, Promise promise) {
        if (TextUtils.isEmpty(filename)) {
            // clearAll takes no key, so it checks filename here instead of calling errorIf.
            promise.reject("", RnCallbackMapUtil.getCommonErrorMap("can not be null -> {filename}"));
            return;
        }

        SharedPreferences prefs = getSharePrefHelper(filename);
        if (prefs == null) {
            return;
        }

        clearAll(prefs);
        promise.resolve("success");
    }

    /**
     * These helpers take an already opened preferences instance and validate nothing; the bridge
     * methods check their inputs before calling them.
     */
    public void removeItem(SharedPreferences prefs, String key) {
        prefs.edit().remove(key).apply();
    }

    public void clearAll(SharedPreferences prefs) {
        prefs.edit().clear().apply();
    }

    /**
     * Returns true after rejecting the promise, so callers must return at once. key is checked
     * before filename, so when both are empty only the key error is sent.
     */
    private boolean errorIf(String key, String filename, Promise promise) {
        if (TextUtils.isEmpty(key)) {
            promise.reject("", RnCallbackMapUtil.getCommonErrorMap("can not be null -> {key}"));
            return true;
        }
        if (TextUtils.isEmpty(filename)) {
            promise.reject("", RnCallbackMapUtil.getCommonErrorMap("can not be null -> {filename}"));
            return true;
        }
        return false;
    }
}
