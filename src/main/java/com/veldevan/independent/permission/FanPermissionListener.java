package com.veldevan.independent.permission;

/**
 * Exactly one of these methods is called per check, after which the fragment removes itself.
 */
public interface FanPermissionListener {
    /**
     * 权限申请失败
     * @param acceptPermission 允许的权限
     * @param denyPermission 拒绝的权限
     * @param forceDeniedPermission 拒绝且不再询问的权限
     */
    void permissionRequestFail(String[] acceptPermission, String[] denyPermission, String[] forceDeniedPermission);

    /**
     * 权限申请成功
     */
    void permissionRequestSuccess();
}
