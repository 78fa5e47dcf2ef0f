/*
 * Contract for the three prompts in the permission flow: before asking, after a re-askable denial,
 * and after a "don't ask again" denial. Each prompt reports the user's choice through a cancel/OK
 * callback.
 */
package com.veldevan.independent.permission;

import android.view.View;

public interface IPermissionDialog {

    /**
     * 申请权限前的询问弹框
     */
    public void showAskDialog(IPermissionDialogCallback callback);


    public void showDeniedDialog(IPermissionDialogCallback callback);

    public void showForceDeniedDialog(IPermissionDialogCallback callback);

    /**
     * 对话框回调接口
     */
    public interface IPermissionDialogCallback {
        /**
         * 取消
         */
        void onCancel(View dialogInterface);

        /**
         * 确定
         */
        void onClickOk(View dialogInterface);
    }
}
