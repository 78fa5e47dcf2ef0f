/*
 * Turns account and login error codes from the server into messages for the user, shown either as
 * an ImiDialog or as a long toast. checkMobileCodeError gives three SMS-code errors a modal dialog
 * and passes every other code to showOACodeTips. showOACodeTips maps known codes to string
 * resources and falls back to the server text. showALLoginErrorTips handles codes tagged with the
 * A prefix, and code 40399 there leads to the system date settings. The other helpers show fixed
 * account dialogs or check the typed account. Everything is static and holds no state between
 * calls.
 */
package com.veldevan.iot.aep.oa.core.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import com.aliyun.iot.aep.component.router.Router;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.iot.aep.utils.AccountStringUtil;
import com.veldevan.iot.login.R;
import com.fentaria.loglib.Ilog;
import com.fentaria.view.ImiDialog;

/**
 * 展示oa错误码弹框提示
 */
public class OACodeTips {

    /**
     * Put in front of the code in the generic toast of showALLoginErrorTips. For example, code 123
     * is shown as "(A123)", while showOACodeTips shows codes without a prefix.
     */
    public static final String AL_CODE_TAG = "A";

    /**
     * Returns silently for a null activity. The listener's handlers take no action of their own.
     */
    public  static  void checkCodeErrorDialog(Activity activity){
        if (activity == null) return;
        ImiDialog dialog = ImiDialog.show(activity);
        dialog.setTitleText("检测到您输入的手机区号可能有误，如果使用手机登录方式,请选择正确的区号");
        dialog.setOnClickDecisionListener(new ImiDialog.OnClickDecisionListener() {
            @Override
            public void onClickCancel(View view) {
            }

            @Override
            public void onClickOk(View view) {
            }
        });
    }

    /**
     * 手机验证码错误码弹框，其他错误码按普通提示处理
     */
    public static void checkMobileCodeError(Activity activity, int errorCode, String errorInfo) {
        // Only these three codes get the dialog. Any other code, for example 30006, goes to the
        // else branch and becomes a toast. The activity must be non-null here because it is also
        // used to read a color resource.
        if (errorCode == 20015 || errorCode == 20018 || errorCode == 20019) {
            Ilog.e("showMobileCodeErrorDialog", " errorInfo  " + errorInfo + "  errorCode  : " + errorCode);
            ImiDialog dialog = ImiDialog.show(activity);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setAutoDismiss(true);
            // With the cancel button hidden and outside touches disabled, the positive button is
            // the only button the user is offered.
            dialog.setCancelButtonShow(false);
            dialog.setTitleText(R.string.imi_app_get_mobile_code_error);
            dialog.setPositiveButton(R.string.know_button);
            dialog.getPositiveButton().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            dialog.getPositiveButton().setTextColor(activity.getResources().getColor(R.color.new_main_color));
            dialog.setOnClickDecisionListener(new ImiDialog.OnClickDecisionListener() {
                @Override
                public void onClickCancel(View view) {
                }

                @Override
                public void onClickOk(View view) {
                }
            });
        } else {
            // Every code outside the three above is passed on unchanged, together with the server
            // text.
            showOACodeTips(activity, errorCode, errorInfo);
        }
    }

    /**
     * 展示A码提示
     */
    public static void showALLoginErrorTips(Context context, int errorCode, String errorInfo) {
        Ilog.e("showALLoginErrorTips", " errorInfo  " + errorInfo + "  errorCode  : " + errorCode);
        // 40399 is the only code that opens a dialog. Any other code builds the toast from the
        // localized message plus "(A" and the code, so 500 shows "...(A500)". errorInfo is only
        // logged and never shown.
        if (errorCode == 40399) {
            showTimeExpiredDialog(context);
        } else {
            ToastUtil.showLongToast(context, context.getResources().getString(R.string.comm_conn_server_error_inquiry) + "(" + AL_CODE_TAG + errorCode + ")");
        }
    }

    /**
     * 显示账号已经存在的弹框
     */
    public static void showAccountExitDialog(Activity activity) {
        // Does nothing for a null activity, so no dialog appears.
        if (activity == null) return;
        ImiDialog dialog = ImiDialog.show(activity);
        dialog.setTitleText(R.string.imi_account_aleard_register);
        dialog.setOnClickDecisionListener(new ImiDialog.OnClickDecisionListener() {
            @Override
            public void onClickCancel(View view) {
            }

            @Override
            public void onClickOk(View view) {
                // Confirming closes the calling activity. The cancel handler leaves it open.
                activity.finish();
            }
        });

    }


    /**
     * 显示账号不存在的弹框
     */
    public static void showAccountNotExitDialog(final Activity activity, final String cellphone) {
        if (activity == null) return;
        ImiDialog dialog = ImiDialog.show(activity);
        dialog.setTitleText(R.string.imi_account_not_exit);
        dialog.setOnClickDecisionListener(new ImiDialog.OnClickDecisionListener() {
            @Override
            public void onClickCancel(View view) {
            }

            @Override
            public void onClickOk(View view) {
                // The typed account goes under the key intent_key_account to the registration
                // route. The route is opened for result with request code 1004, so the calling
                // activity can recognize the reply in onActivityResult.
                Bundle bundle = new Bundle();
                bundle.putString("intent_key_account", cellphone);
                Router.getInstance().toUrlForResult(activity, "link://account/pages/regist", 1004, bundle);
            }
        });
    }


    /***
     * 校验输入的帐号，格式不对时弹出提示框
     *
     * @param cellphone  帐号(手机号或者邮箱)
     * @param onDecision  点击事件
     * @return true 已弹出提示框
     */
    public static boolean showInputAccount(Context context, String cellphone, ImiDialog.OnClickDecisionListener onDecision) {

        boolean isShowDialog = false;
        // The dialog is shown only when matchEmail returns -9. Every other result returns false
        // and shows nothing.
        int result = AccountStringUtil.matchEmail(cellphone);
        if (result == -9) {
            isShowDialog = true;
        }
        if (isShowDialog) {
            ImiDialog accountDialog = ImiDialog.show(context);
            accountDialog.setTitleText(R.string.imi_login_account_code_hint);
            accountDialog.setCancelButtonShow(true);
            // The caller's listener receives both button clicks, and the cancel button is visible.
            accountDialog.setOnClickDecisionListener(onDecision);
        }
        // true means a dialog is now on screen, so the caller can stop its own flow.
        return isShowDialog;

    }


    /**
     * The chain tests codes in order, and each known code maps to a single string resource. Some
     * codes share a message: 20010 and 21000 give the same text, and so do 10008, 10009 and 10011.
     * An unknown code shows the server text followed by the code. For example, errorInfo "busy"
     * with code 99999 shows "busy(99999)", and a null errorInfo shows "null(99999)" because of
     * Java string concatenation.
     */
    public static void showOACodeTips(Context context, int errorCode, String errorInfo) {
        Ilog.i("OACodeTips", " errorInfo  " + errorInfo + "  errorCode  : " + errorCode);
        if (errorCode == 20002) {//用户名或密码错误
            ToastUtil.showLongToast(context, R.string.username_password_not_match);
        } else if (errorCode == 10003) {//密码格式不符合规则
            ToastUtil.showLongToast(context, R.string.imi_sdk_open_account_text_register_password_rule);
        } else if (errorCode == 20007) {//无效的UId
            ToastUtil.showLongToast(context, R.string.share_user_uid_is_invalid);
        } else if (errorCode == 30006) {//短信验证码错误
            ToastUtil.showLongToast(context, R.string.imi_account_sms_code_verification_error);
        } else if (errorCode == 30005) {//此手机号已绑定
            ToastUtil.showLongToast(context, R.string.comm_phone_banded);
        } else if (errorCode == 10010) {//该账户已注册
            ToastUtil.showLongToast(context, R.string.imi_account_sms_code_aready_exist);
        } else if (errorCode == 20006) {//请求次数超过上限
            ToastUtil.showLongToast(context, context.getResources().getString(R.string.oa_login_code_many_trial_n));
        } else if (errorCode == 20003) {//新旧密码格式错误
            ToastUtil.showLongToast(context, R.string.account_text_reset_password_rule);
        } else if (errorCode == 20009) {//此账户已绑定
            ToastUtil.showLongToast(context, R.string.imi_account_has_been_bound);
        } else if (errorCode == 20011) {//用户注销:传入的userId有误
            ToastUtil.showLongToast(context, R.string.account_logout_user_id_error);
        } else if (errorCode == 30007) {//短信验证码已达最大次数
            ToastUtil.showLongToast(context, R.string.account_logout_code_max);
        } else if (errorCode == 20012) {//删除账户失败
            ToastUtil.showLongToast(context, R.string.account_logout_code_failed);
        } else if (errorCode == 20013) {//删除账户验证码错误
            ToastUtil.showLongToast(context, R.string.account_logout_code_error);
        } else if (errorCode == 20014) {//删除账户验证码未发送
            ToastUtil.showLongToast(context, R.string.account_logout_code_not_sent);
        } else if (errorCode == 20010 || errorCode == 21000) {//登录频繁
            ToastUtil.showLongToast(context, R.string.oa_login_many_trial);
        } else if (errorCode == 10009 ||
                errorCode == 10008 ||
                errorCode == 10011) {//账号输入错误
            ToastUtil.showLongToast(context, R.string.input_account_incorrect);
        } else if (errorCode == 30009) {//请使用新手机号绑定
            ToastUtil.showLongToast(context, R.string.use_new_phone_binding);
        } else if (errorCode == 30010) {//请使用新邮箱绑定
            ToastUtil.showLongToast(context, R.string.use_new_email_binding);
        } else if (errorCode == 30011) {//此邮箱已绑定
            ToastUtil.showLongToast(context, R.string.comm_email_banded);
        } else if (errorCode == 10012) {//手机接收验证码次数已达上限
            ToastUtil.showLongToast(context, R.string.imi_app_mobile_code_out_of_times);
        } else {
            ToastUtil.showLongToast(context, errorInfo + "(" + errorCode + ")");
        }
    }

    /***
     * 登录授权时间错误弹框，引导去设置系统时间
     */
    public static void showTimeExpiredDialog(final Context context) {
        // There is no null check here, so context must be non-null and able to host a dialog.
        ImiDialog dialog = ImiDialog.show(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitleText(R.string.imi_ali_login_open_account_auth_error);
        dialog.setPositiveButton(R.string.imi_app_to_set_up);
        dialog.setCancelButton(R.string.cancel);
        dialog.getPositiveButton().setTypeface(Typeface
                .defaultFromStyle(Typeface.BOLD));
        // The positive button is bold in the main color and the cancel button is grey, matching
        // the dialog in checkMobileCodeError.
        dialog.getPositiveButton().setTextColor(context.getResources().getColor(R.color.new_main_color));
        dialog.setCancelButtonColor(Color.parseColor("#7F7F7F"));
        dialog.setOnClickDecisionListener(new ImiDialog.OnClickDecisionListener() {
            @Override
            public void onClickOk(View view) {
                // ACTION_DATE_SETTINGS opens the system date and time screen so the user can
                // correct the device clock.
                Intent intent = new Intent(android.provider.Settings.ACTION_DATE_SETTINGS);
                context.startActivity(intent);
                // Each handler dismisses the dialog itself. In the OK handler this happens after
                // the settings screen has been launched.
                dialog.dismiss();
            }

            @Override
            public void onClickCancel(View view) {
                dialog.dismiss();
            }
        });
    }
}
