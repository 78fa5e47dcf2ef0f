/*
 * Settings screen where each row starts an action: the server-code, language, security and
 * app-config screens, clearing the external cache directory, uploading a log file, and logging
 * out. initData and setListener both use views found in initView, so initView has to run first.
 * Actions that change state first ask for confirmation through an ImiDialog. The two network
 * actions, logout and log upload, share one blocking progress dialog held in mXQProgressDialog,
 * and each of their success, cancel and error callbacks closes it.
 */
package com.veldevan.imihome.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.imihome.R;
import com.veldevan.imihome.activity.config.SettingConfigActivity;
import com.veldevan.imihome.activity.language.LanguageActivity;
import com.veldevan.imihome.activity.server.ServeCodeChooseActivity;
import com.veldevan.imihome.pub.DataCleanManager;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.iot.api.req.IMIServerFeedbackApi;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.independent.utils.Languages;
import com.veldevan.independent.utils.LocaleUtils;
import com.veldevan.iot.aep.utils.IMILogoutManager;
import com.veldevan.sdk.ComponentListener;
import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.sdk.login.LoginPlatform;
import com.fentaria.loglib.Ilog;
import com.fentaria.view.ImiDialog;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import java.io.File;

public class MySettingActivity extends BaseImiActivity implements View.OnClickListener {

    private View mServiceItem;
    private View mSettingSize;
    private View mSettingAppSetting;
    private View mSettingUploadLog;
    private View mSettingLanguage;

    private TextView mCacheSize;
    /**
     * The cache-size label measures this directory and the clear-cache action empties it. It is
     * set in initData, so it is null until then.
     */
    private File mExternalCacheDir;
    /**
     * Only one progress dialog exists at a time. showXqProgressDialog replaces any open one, and
     * cancelXqProgressDialog sets the field back to null, so a second cancel does nothing.
     */
    private XQProgressDialog mXQProgressDialog;
    private TextView mTvLanguageNext;

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    public void initData() {
        // This has to be assigned before forMarStringSize runs on the next line, because that
        // method measures this directory.
        mExternalCacheDir = getExternalCacheDir();
        mCacheSize.setText(forMarStringSize());
        // Shows the key of the language the user chose, or the key of Languages.DEFAULT when no
        // user locale is stored.
        mTvLanguageNext.setText(LocaleUtils.getUserLocale() == null ? Languages.DEFAULT.getKey() : Languages.getValueOf(LocaleUtils.getUserLocale()).getKey());
    }

    @Override
    public void initView() {
        TextView titleText = findView(R.id.title_bar_title);
        titleText.setText(getString(R.string.my_setting));
        mSettingSize = findView(R.id.setting_clear_cache);
        mServiceItem = findView(R.id.setting_service_code_choose);
        mSettingAppSetting = findView(R.id.setting_app_setting);
        mSettingUploadLog = findView(R.id.setting_upload_log);
        mSettingLanguage = findView(R.id.setting_language);

        mCacheSize = findView(R.id.tv_uclear_cache_next);
        mTvLanguageNext = findView(R.id.tv_language_next);

        // If reading the whitelist flag throws anything, the error is only logged and the flag
        // stays false, so the app-config row stays hidden.
        boolean isWhitelist = false;
        try {
            isWhitelist = LoginPlatform.getInstance().getLoginComponent().getIMIPeople().isWhitelist();
        }catch (Exception e){
            Ilog.e(TAG," isWhitelist"+e.toString());
        }

        // The app-config row is visible only when the SDK manager reports debug mode or the
        // current user is whitelisted.
        if (ImiSDKManager.getInstance().isDebug()||isWhitelist){
            mSettingAppSetting.setVisibility(View.VISIBLE);
        }else {
            mSettingAppSetting.setVisibility(View.GONE);
        }

    }

    @Override
    public void setListener() {
        mServiceItem.setOnClickListener(this);
        findView(R.id.title_bar_return).setOnClickListener(this);
        // Logout and security are handled by lambdas, not by onClick, so the switch in onClick has
        // no case for them.
        findView(R.id.btn_logout).setOnClickListener(view -> doClickLogOut());
        findView(R.id.setting_security).setOnClickListener(view -> doClicksSecuritySetting());
        mSettingSize.setOnClickListener(this);
        mSettingUploadLog.setOnClickListener(this);
        mSettingAppSetting.setOnClickListener(this);
        mSettingLanguage.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_setting;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * Dispatches on the clicked view's id. An id that is not listed matches no case and does
     * nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_service_code_choose:
                doClickServiceCodeChoose();
                break;
            case R.id.title_bar_return:
                finish();
                break;
            case R.id.setting_clear_cache:
                doClickClearData();
                break;
            case R.id.setting_upload_log:
                doUploadLog();
                break;
            case R.id.setting_app_setting:
                //跳转到应用设置界面
                Intent intent = new Intent(this, SettingConfigActivity.class);
                startActivity(intent);
                break;
            case R.id.setting_language:
                startActivity(LanguageActivity.createIntent(activity()));
                break;
        }
    }


    /**
     * 服务代码切换
     */
    private void doClickServiceCodeChoose() {
        startActivity(ServeCodeChooseActivity.createIntent(activity()));
    }


    /**
     * 安全设置
     */
    private void doClicksSecuritySetting() {
        SecuritySettingActivity.showAboutActivity(activity());
    }


    /**
     * 清除数据
     */
    private void doClickClearData() {
        final ImiDialog clearCacheTextDialog = ImiDialog.show(activity());
        clearCacheTextDialog.setTitleText(R.string.clean_app_cache);

        clearCacheTextDialog.setOnClickDecisionListener(new ImiDialog.OnClickDecisionListener() {
            @Override
            public void onClickOk(View v) {
                // Empties the cache directory through DataCleanManager and then measures it again,
                // so the label shows what is left after deletion.
                DataCleanManager.deleteFolderFile(mExternalCacheDir.toString(), false);
                mCacheSize.setText(forMarStringSize());
                ToastUtil.showMessage(activity(), R.string.setting_clear_data_success);
            }

            @Override
            public void onClickCancel(View v) {

            }
        });
    }

    /**
     * 退出登录
     */

    private void doClickLogOut() {
        final ImiDialog accountLogoutDialog = ImiDialog.show(activity());
        accountLogoutDialog.setTitleText(R.string.sdcard_hint);
        accountLogoutDialog.setSubTitleText(R.string.imi_logout_confirm);
        // Only the cancel button's colour is changed; the OK button keeps the dialog's default
        // look.
        accountLogoutDialog.setCancelButtonColor(getResources().getColor(R.color.select_text));
        accountLogoutDialog.setOnClickDecisionListener(new ImiDialog.OnClickDecisionListener() {
            @Override
            public void onClickOk(View v) {
                accountLogout();
            }

            @Override
            public void onClickCancel(View v) {

            }
        });

    }

    private void accountLogout() {
        // The dialog is shown before the request starts. It cannot be cancelled
        // (showXqProgressDialog sets it that way), so the user cannot start a second logout while
        // one is running.
        showXqProgressDialog(getResources().getString(R.string.wait_text));
        LoginPlatform.getInstance()
                .getLoginComponent().logout(new ComponentListener<String>() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onSuccess(String params) {
                cancelXqProgressDialog();
                //退出成功后通知子模块退出
                IMILogoutManager.getInstance().notifyLogout();
                // The home page is started, and this screen finished, only after sub-modules have
                // been notified. finish() removes the settings screen from the back stack.
                IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.Home,activity());
                finish();

            }

            @Override
            public void onCancel() {
                cancelXqProgressDialog();
            }

            // On an error the dialog closes, no message is shown and this screen stays open.
            @Override
            public void onError(String errorMsg, int errorCode) {
                cancelXqProgressDialog();
            }
        });
    }


    /**
     * After the user confirms, the code first asks the feedback API for an upload URL and then
     * sends one file from the log directory to that URL. Only element 0 of the directory listing
     * is sent. File.listFiles gives no guaranteed order, so for a directory holding a.log and
     * b.log either file may be the one uploaded.
     */
    private void doUploadLog() {
        final ImiDialog uploadLogTxtDialog = ImiDialog.show(activity());
        uploadLogTxtDialog.setTitleText(R.string.setting_upload_log_switch);

        uploadLogTxtDialog.setOnClickDecisionListener(new ImiDialog.OnClickDecisionListener() {
            @Override
            public void onClickOk(View v) {
                showXqProgressDialog(getResources().getString(R.string.wait_text));
                IMIServerFeedbackApi.getInstance().getLogServer("", new ILCallback<String>() {
                    @Override
                    public void onSuccess(String url) {
                        //获取到上传服务器
                        File dir = new File(Ilog.getLogDirPath());
                        File[] listLogFileArray = dir.listFiles();
                        // listFiles returns null when the directory is missing or cannot be read.
                        // That case and an empty directory both close the dialog and return
                        // without a toast.
                        if (listLogFileArray == null || listLogFileArray.length == 0) {
                            cancelXqProgressDialog();
                            return;
                        }
                        IMIServerFeedbackApi.getInstance().uploadFile(url, listLogFileArray[0].toString(), new ILCallback<Object>() {
                            @Override
                            public void onSuccess(Object data) {
                                ToastUtil.showMessage(activity(), R.string.setting_upload_log_success);
                                cancelXqProgressDialog();
                            }

                            @Override
                            public void onFailed(ILException e) {
                                Ilog.d(TAG, "uploadFile exception :" + e);
                                ToastUtil.showMessage(activity(), R.string.setting_upload_log_fail);
                                cancelXqProgressDialog();
                            }
                        });

                    }

                    @Override
                    public void onFailed(ILException e) {
                        Ilog.d(TAG, "getLogServer exception :" + e);
                        ToastUtil.showMessage(activity(), R.string.setting_upload_log_fail);
                        cancelXqProgressDialog();
                    }
                });
            }

            @Override
            public void onClickCancel(View v) {

            }
        });
    }


    /**
     * Returns the cache directory's size as formatted text. If measuring throws, the size stays 0
     * and the label shows the formatted zero.
     */
    private String forMarStringSize() {
        long fileS = 0;
        try {
            fileS = DataCleanManager.getFolderSize(mExternalCacheDir);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return DataCleanManager.getFormatSize(fileS);
    }


    /**
     * Returns early when the activity is finishing or gone, because a dialog cannot be shown on a
     * window that is going away. An already open dialog is cancelled first, so two calls in a row
     * never leave an orphaned dialog on screen.
     */
    private void showXqProgressDialog(String text) {
        if (isFinishing() || activity() == null) {
            return;
        }

        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }

        mXQProgressDialog = new XQProgressDialog(this);
        mXQProgressDialog.setCancelable(false);
        mXQProgressDialog.setMessage(text);
        mXQProgressDialog.show();
    }

    /**
     * Does nothing when no dialog is open, so every callback can call it without checking first.
     */
    private void cancelXqProgressDialog() {
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
    }
}
