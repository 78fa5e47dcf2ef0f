/*
 * Collects the permissions to ask for and how to ask for them. It then hands a copy of the
 * permissions, the shared config and the listener to a new FanPermissionFragment started on the
 * activity. Calls chain in this order: with, then addPermissions and setPermissionsCheckListener,
 * optionally createConfig with its setters and buildConfig back here, and startCheckPermission
 * last.
 */
package com.veldevan.independent.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Checks and asks for runtime permissions on an activity: the permissions to ask (each required
 * or not), the listener that hears the outcome and the config of the dialogs; the check itself
 * runs in a FanPermissionFragment added to the activity.
 */
public class FanPermissionUtils {

    private final Activity mContext;
    /**
     * Keyed by permission name, so adding a permission twice keeps a single entry, in its first
     * position, with the last required flag.
     */
    private final LinkedHashMap<String, Boolean> mPermissions = new LinkedHashMap<>();
    private final FanPermissionConfig mCheckConfig;
    private FanPermissionListener mPermissionsCheckListener;

    private FanPermissionUtils(Activity activity) {
        mContext = activity;
        // The config is built with this as its owner. createConfig and getCheckConfig therefore
        // return the same object, and edits made to it before the check starts are the ones the
        // fragment receives.
        mCheckConfig = new FanPermissionConfig(this);
    }

    public static FanPermissionUtils with(Activity activity) {
        return new FanPermissionUtils(activity);
    }

    /**
     * Adds a required permission.
     */
    public FanPermissionUtils addPermissions(String permission) {
        return addPermissions(permission, true);
    }

    /**
     * @param required whether a denial of it counts against the check (a dialog explains it)
     */
    public FanPermissionUtils addPermissions(String permission, boolean required) {
        mPermissions.put(permission, required);
        return this;
    }

    public FanPermissionUtils setPermissionsCheckListener(FanPermissionListener listener) {
        mPermissionsCheckListener = listener;
        return this;
    }

    public FanPermissionConfig createConfig() {
        return mCheckConfig;
    }

    public FanPermissionConfig getCheckConfig() {
        return mCheckConfig;
    }

    public Activity getContext() {
        return mContext;
    }

    public void startCheckPermission() {
        // The fragment gets a HashMap copy, so permissions added after this call do not reach the
        // running check, and the copy does not keep the order in which they were added.
        FanPermissionFragment.newInstance(new HashMap<>(mPermissions), mCheckConfig)
                .setPermissionCheckListener(mPermissionsCheckListener)
                .start(mContext);
    }

    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }
}
