/*
 * Lets JavaScript request Android runtime permissions through XXPermissions and receive the
 * outcome through a callback. Both entry points add the android.permission. prefix to short names
 * and pass the full names to a private helper that binds the current activity. The request result
 * is reported as CALLBACK_SUCCESS (0) or CALLBACK_FAIL (-1). Any exception thrown while building
 * or starting the request is caught and also reported as CALLBACK_FAIL.
 */
package com.veldevan.rn.core.localkit.module;

import android.app.Activity;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

public class ILPermissionManagerModule extends ReactContextBaseJavaModule {

    public static final String MODULE_NAME = "IMIPermissionManagerModule";
    /**
     * Short names from JavaScript get this prefix, so "CAMERA" becomes
     * "android.permission.CAMERA".
     */
    public static final String PERMISSION_PREF = "android.permission.";
    public static final int CALLBACK_SUCCESS = 0;
    public static final int CALLBACK_FAIL = -1;

    public ILPermissionManagerModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void startCheckPermission(String permission, Callback callback) {
        try {
            checkPermission(callback, PERMISSION_PREF + permission);
        } catch (Exception e) {
            if (null != callback) {
                callback.invoke(CALLBACK_FAIL);
            }
        }
    }

    @ReactMethod
    public void startCheckPermissionList(ReadableArray permissionList, Callback callback) {
        try {
            // Entries are joined to the prefix by string concatenation and are not type-checked,
            // so a number in the array is turned into text.
            ArrayList<Object> arrayList = permissionList.toArrayList();
            String[] strings = new String[arrayList.size()];
            for (int i = 0; i < arrayList.size(); i++) {
                strings[i] = PERMISSION_PREF + arrayList.get(i);
            }
            checkPermission(callback, strings);
        } catch (Exception e) {
            if (null != callback) {
                callback.invoke(CALLBACK_FAIL);
            }
        }
    }

    /**
     * 权限申请
     */
    private void checkPermission(Callback callback, String... permissions) {
        // The activity is read from the React context each time a request starts, not stored in
        // the module.
        checkPermission(callback, getCurrentActivity(), permissions);
    }

    private void checkPermission(Callback callback, Activity activity, String... permissions) {
        XXPermissions.with(activity)
                .permission(permissions)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // The callback runs here only when every requested permission is granted;
                        // a partial grant invokes nothing from this method.
                        if (all) {
                            Log.e(getName(), "onGranted: 获取权限成功！");
                            callback.invoke(CALLBACK_SUCCESS);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // Permanent and ordinary denial both report CALLBACK_FAIL and differ only
                        // in the log text, so JavaScript cannot tell them apart.
                        if (never) {
                            Log.e(getName(), "onDenied：被永久拒绝授权，请手动授予权限 ");
                            callback.invoke(CALLBACK_FAIL);
                        } else {
                            callback.invoke(CALLBACK_FAIL);
                            Log.e(getName(), "onDenied: 权限获取失败");
                        }
                    }
                });
    }
}
