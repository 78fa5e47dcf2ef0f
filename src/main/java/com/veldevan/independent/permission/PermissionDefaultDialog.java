/*
 * Implements the permission prompts with ImiDialog, taking the context and config from the
 * FanPermissionUtils passed in. The ask dialog shows the config's tip text and closes only through
 * its buttons. The denied and force-denied dialogs show fixed string resources through
 * showRationalDialog. Every button press is forwarded unchanged to the IPermissionDialogCallback.
 */
package com.veldevan.independent.permission;

import android.content.Context;
import android.view.View;

import androidx.annotation.StringRes;

import com.veldevan.independent.R;
import com.fentaria.view.ImiDialog;

/**
 * 权限弹框
 */
public class PermissionDefaultDialog implements IPermissionDialog {
    private FanPermissionUtils mFanPermissionUtils;

    public PermissionDefaultDialog(FanPermissionUtils fanPermissionUtils) {
        mFanPermissionUtils = fanPermissionUtils;
    }

    /**
     * 弹框逻辑
     */
    private synchronized void showRationalDialog(Context context, @StringRes int messageId, ImiDialog.OnClickDecisionListener onClickDecisionListener) {
        // Back or an outside tap dismisses it like the cancel button, so the callback still runs.
        ImiDialog imiDialog = ImiDialog.show(context);
        // Whether the cancel button shows comes from the config at display time, not at
        // construction time.
        imiDialog.setCancelButtonShow(mFanPermissionUtils.getCheckConfig().isCancelBtnShow());
        imiDialog.setTitleText(messageId);
        imiDialog.setOnClickDecisionListener(onClickDecisionListener);
        // This path passes a null View, so onCancel callbacks can receive null for
        // dialogInterface.
        imiDialog.setOnCancelListener(dialog -> onClickDecisionListener.onClickCancel(null));
    }


    @Override
    public void showAskDialog(final IPermissionDialogCallback callback) {
        ImiDialog imiDialog = ImiDialog.show(mFanPermissionUtils.getContext());
        FanPermissionConfig checkConfig = mFanPermissionUtils.getCheckConfig();
        imiDialog.setCancelButtonShow(checkConfig.isCancelBtnShow());
        // Back and outside taps are disabled, so when the config hides the cancel button, OK is
        // the only way out.
        imiDialog.setCancelable(false);
        imiDialog.setCanceledOnTouchOutside(false);
        imiDialog.setTitleText(checkConfig.getAskDialogTips());
        imiDialog.setOnClickDecisionListener(new ImiDialog.OnClickDecisionListener(){
            @Override
            public void onClickCancel(View dialogInterface) {
                callback.onCancel(dialogInterface);
            }

            @Override
            public void onClickOk(View dialogInterface) {
                callback.onClickOk(dialogInterface);
            }
        });
    }

    @Override
    public void showDeniedDialog(final IPermissionDialogCallback callback) {
        // Shows the re-askable denial message and forwards both buttons, plus any dismissal
        // through showRationalDialog.
        showRationalDialog(mFanPermissionUtils.getContext(), R.string.def_rational_message, new ImiDialog.OnClickDecisionListener(){
            @Override
            public void onClickCancel(View dialogInterface) {
                callback.onCancel(dialogInterface);
            }

            @Override
            public void onClickOk(View dialogInterface) {
                callback.onClickOk(dialogInterface);
            }
        });
    }

    @Override
    public void showForceDeniedDialog(final IPermissionDialogCallback callback) {
        // Same structure as showDeniedDialog, but with the "don't ask again" message resource.
        showRationalDialog(mFanPermissionUtils.getContext(), R.string.def_denied_message,new ImiDialog.OnClickDecisionListener(){
            @Override
            public void onClickCancel(View dialogInterface) {
                callback.onCancel(dialogInterface);
            }

            @Override
            public void onClickOk(View dialogInterface) {
                callback.onClickOk(dialogInterface);
            }
        });
    }
}
