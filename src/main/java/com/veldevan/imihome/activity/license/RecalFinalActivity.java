/*
 * Final confirmation step of revoking the agreement. The user can choose to think again, which
 * returns RESULT_OK to the caller, or confirm, which checks a logout validation code on the server
 * and then logs the account out. A non-cancelable progress dialog covers the whole network chain
 * and is removed on each callback outcome. After a successful logout, logout listeners are
 * notified, the cached account is cleared, the home page is opened and the screen finishes.
 */
package com.veldevan.imihome.activity.license;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.TextView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.imihome.R;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iot.aep.oa.core.net.OACodeTips;
import com.veldevan.iot.aep.utils.IMILogoutManager;
import com.veldevan.iotplan.telvelia.iot.impl.TelveLiaHostApi;
import com.veldevan.iotplan.telvelia.iot.impl.TelveLiaUserManager;
import com.veldevan.iotplan.telvelia.iot.impl.bean.login.bean.LoginAccountCache;
import com.veldevan.sdk.ComponentListener;
import com.veldevan.sdk.login.LoginPlatform;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

/**
 * @className RecalFinalActivity
 * @description 最后确认撤销协议
 */
public class RecalFinalActivity extends BaseImiActivity {
    /**
     * Holds the single progress dialog: showXqProgressDialog replaces any previous one, and
     * cancelXqProgressDialog clears the reference.
     */
    private XQProgressDialog mXQProgressDialog;

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        TextView titleText = findView(R.id.title_bar_title);
        titleText.setText(R.string.imi_settings_revoke_agree);
    }

    @Override
    public void setListener() {
        // Back finishes without calling setResult, so the caller receives RESULT_CANCELED and
        // stays open.
        findView(R.id.title_bar_return).setOnClickListener(v -> finish());
        findView(R.id.think).setOnClickListener(v -> {
            // RecallAgreeActivity treats RESULT_OK as its cue to finish as well, so both revoke
            // steps close together.
            setResult(Activity.RESULT_OK);
            finish();
        });
        findView(R.id.confirm).setOnClickListener(v -> {
            requestConfirmLogout();
        });
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_recall_final;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * 执行确认注销账号的操作
     */
    private void requestConfirmLogout() {
        // Shown before the request starts, so the screen stays blocked until a callback dismisses
        // the dialog.
        showXqProgressDialog();
        TelveLiaUserManager.getInstance().logoutValidateCodeCheck(new ILCallback<String>() {
            @Override
            public void onSuccess(String data) {
                // The flag is set before the logout call begins, so it is already true while
                // logout runs.
                TelveLiaHostApi.isLogout = true;
                LoginPlatform.getInstance().getLoginComponent().logout(new ComponentListener<String>() {
                    @Override
                    public void onLoading() {

                    }

                    @Override
                    public void onSuccess(String data) {
                        Log.d(TAG, "logout success!");
                        // On success the order is: notify logout listeners, clear the cached
                        // account, dismiss the dialog, open the home page, then finish.
                        IMILogoutManager.getInstance().notifyLogout();
                        LoginAccountCache.clearAccountCache(RecalFinalActivity.this);
                        cancelXqProgressDialog();
                        IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.Home,activity());
                        finish();
                    }

                    @Override
                    public void onError(String key, int code) {
                        // A logout error only dismisses the dialog, with no message, leaving the
                        // user on this screen to try again.
                        cancelXqProgressDialog();
                    }

                    @Override
                    public void onCancel() {
                        cancelXqProgressDialog();
                    }
                });


            }

            @Override
            public void onFailed(ILException e) {
                // A failed validation shows a tip built from the error code and display message,
                // then dismisses the dialog.
                OACodeTips.showOACodeTips(activity(),e.getCode(),e.getDisplayMsg());
                cancelXqProgressDialog();
            }
        });

    }

    protected void showXqProgressDialog() {
        // Cancelling any earlier dialog first keeps repeated confirm taps from stacking dialogs.
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
        mXQProgressDialog = new XQProgressDialog(this);
        String msg = getResources().getString(R.string.wait_text);
        mXQProgressDialog.setMessage(msg);
        mXQProgressDialog.setCancelable(false);
        mXQProgressDialog.show();
    }

    protected void cancelXqProgressDialog() {
        // The dialog is cancelled only while it is showing; a dialog dismissed some other way
        // keeps its reference until the next show replaces it.
        if (mXQProgressDialog != null && mXQProgressDialog.isShowing()) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
    }
}
