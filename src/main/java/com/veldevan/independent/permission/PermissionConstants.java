/*
 * Maps the library's short permission names to Android manifest permission strings, and builds a
 * FanPermissionUtils from a list of names.
 */
package com.veldevan.independent.permission;

import android.Manifest;
import android.app.Activity;

public class PermissionConstants {
    /** SD卡 - 写入权限 */
    public static final String WRITE_EXTERNAL_STORAGE = "WRITE_EXTERNAL_STORAGE";

    /** SD卡 */
    public static final String READ_EXTERNAL_STORAGE = "READ_EXTERNAL_STORAGE";

    /** 相机 */
    public static final String CAMERA = "CAMERA";

    /** 打电话 */
    public static final String CALL_PHONE = "CALL_PHONE";

    /** 获取地址 */
    public static final String ACCESS_COARSE_LOCATION = "ACCESS_COARSE_LOCATION";

    /** 获取地址精度 */
    public static final String ACCESS_FINE_LOCATION = "ACCESS_FINE_LOCATION";

    /** 录音权限 */
    public static final String RECORD_AUDIO = "RECORD_AUDIO";

    /**
     * 将定义好的字符串类型的权限名转换成 Android 中定义的权限名
     */
    public static String getExchangePermission(String permissionString){
        // A null or unrecognised name returns this empty string.
        String permission = "";
        if(permissionString != null){
            // Each check is independent, but the constants are distinct, so at most one branch
            // assigns a value.
            if(WRITE_EXTERNAL_STORAGE.equals(permissionString)){
                permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            }
            if(READ_EXTERNAL_STORAGE.equals(permissionString)){
                permission = Manifest.permission.READ_EXTERNAL_STORAGE;
            }
            if(CAMERA.equals(permissionString)){
                permission = Manifest.permission.CAMERA;
            }
            if(CALL_PHONE.equals(permissionString)){
                permission = Manifest.permission.CALL_PHONE;
            }
            if(ACCESS_COARSE_LOCATION.equals(permissionString)){
                permission = Manifest.permission.ACCESS_COARSE_LOCATION;
            }
            if(ACCESS_FINE_LOCATION.equals(permissionString)){
                permission = Manifest.permission.ACCESS_FINE_LOCATION;
            }
            if(RECORD_AUDIO.equals(permissionString)){
                permission = Manifest.permission.RECORD_AUDIO;
            }
        }
        return permission;
    }

    /**
     * 导出String权限列表
     */
    public static FanPermissionUtils getExchangePermissionList(Activity activity, String[] permission){
        // with(activity) runs before the null check, but a null array returns null instead of the
        // utils object.
        FanPermissionUtils fanPermissionUtils = FanPermissionUtils.with(activity);
        if(permission == null){
            return null;
        }
        for (String per: permission) {
            // Names are passed on as given and are not converted through getExchangePermission
            // here.
            fanPermissionUtils.addPermissions(per);
        }
        return fanPermissionUtils;
    }

}
