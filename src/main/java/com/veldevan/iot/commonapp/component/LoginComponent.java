/*
 * Opens the account pages for sign-in, registration, password changes and phone changes. Each
 * public method builds an Intent for one Activity, either directly or through that Activity's
 * createIntent factory. It passes the Intent to startActivity together with the caller's
 * PageRequest, which supplies the extras and chooses between a plain launch and a launch for
 * result. The component keeps no state.
 */
package com.veldevan.iot.commonapp.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.aliyun.iot.commonapp.componentmanager.Component;
import com.aliyun.iot.commonapp.componentmanager.ComponentInterface;
import com.veldevan.iot.aep.oa.page.IMISettingNewPasswordActivity;
import com.veldevan.iot.aep.oa.page.IMISettingPasswordActivity;
import com.veldevan.iot.aep.oa.page.NewIMIBindMobileActivity;
import com.veldevan.iot.aep.oa.page.NewIMISettingNewPasswordActivity;
import com.veldevan.iot.aep.oa.page.NewIMISettingPasswordActivity;
import com.veldevan.iot.aep.oa.page.SecurityValidationActivity;
import com.veldevan.iot.aep.oa.page.changemobile.IMICheckNewPhoneActivity;
import com.veldevan.iot.aep.oa.page.changemobile.IMICheckOldPhoneActivity;
import com.veldevan.iot.aep.oa.page.mainlogin.newLoginPage.activity.NewImiLoginActivity;
import com.veldevan.iot.aep.oa.page.register.NewRegistActivity;

/**
 * 登录相关页面的跳转组件
 */

public class LoginComponent implements ComponentInterface {

    /**
     * Needs no setup, because every navigation method works only from its arguments.
     */
    @Override
    public void init(Context context) {

    }

    /**
     * 跳转到绑定手机号页面
     */
    public void gotoBindPhone(Context context, Component.PageRequest pageRequest) {
        Intent intent = new Intent(context, NewIMIBindMobileActivity.class);
        startActivity(intent, context, pageRequest);
    }

    /**
     * pageRequest must not be null. Its bundle, when present, is copied into the intent's extras.
     * When a result is needed the context must be an Activity, because it is cast to one, and
     * getRequestCode identifies the reply in onActivityResult.
     */
    public void startActivity(Intent intent, Context context,
                              Component.PageRequest pageRequest) {
        if (pageRequest.getBundle() != null) {
            intent.putExtras(pageRequest.getBundle());
        }
        if (pageRequest.isNeedForResult()) {
            ((Activity) context).startActivityForResult(intent, pageRequest.getRequestCode());
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * 跳转到修改手机号页面
     */
    public void toChangeUserPhone(Context context, Component.PageRequest pageRequest) {
        // Changing the phone starts with the check of the old number; toUpdateNewPhone opens the
        // step for the new one.
        Intent intent = IMICheckOldPhoneActivity.createIntent(context);
        startActivity(intent, context, pageRequest);
    }


    /**
     * 跳转到登录界面
     */
    public void toLogin(Context context, Component.PageRequest pageRequest) {
        Intent intent = NewImiLoginActivity.createIntent(context);
        startActivity(intent, context, pageRequest);
    }


    /**
     * 跳转到注册界面
     */
    public void toRegister(Context context, Component.PageRequest pageRequest) {
        Intent intent = NewRegistActivity.createIntent(context);
        startActivity(intent, context, pageRequest);
    }

    /**
     * 跳转到身份验证
     */
    public void toSecurityValidation(Context context, Component.PageRequest pageRequest) {
        // Built as an explicit Intent rather than through a factory, so only the PageRequest
        // bundle supplies its extras.
        Intent intent = new Intent(context, SecurityValidationActivity.class);
        startActivity(intent, context, pageRequest);
    }

    /**
     * 跳转到通过注册后设置密码界面
     */
    public void toSetPasswordFollowRegister(Context context, Component.PageRequest pageRequest) {
        // Opens NewIMISettingNewPasswordActivity; toUpdatePassword opens
        // IMISettingNewPasswordActivity instead.
        Intent intent = new Intent(context, NewIMISettingNewPasswordActivity.class);
        startActivity(intent, context, pageRequest);
    }

    /**
     * 跳转到设置密码
     */
    public void toSettingPassword(Context context, Component.PageRequest pageRequest) {
        Intent intent = IMISettingPasswordActivity.createIntent(context);
        startActivity(intent, context, pageRequest);
    }

    /**
     * 跳转到设置密码
     */
    public void toSettingPassword2(Context context, Component.PageRequest pageRequest) {
        // Differs from toSettingPassword only in its target, NewIMISettingPasswordActivity.
        Intent intent = NewIMISettingPasswordActivity.createIntent(context);
        startActivity(intent, context, pageRequest);
    }

    /**
     * 跳转到设置新手机号
     */
    public void toUpdateNewPhone(Context context, Component.PageRequest pageRequest) {
        Intent intent = IMICheckNewPhoneActivity.createIntent(context);
        startActivity(intent, context, pageRequest);
    }


    /**
     * 跳转到修改密码
     */
    public void toUpdatePassword(Context context, Component.PageRequest pageRequest) {
        Intent intent = IMISettingNewPasswordActivity.createIntent(context);
        startActivity(intent, context, pageRequest);
    }
}
