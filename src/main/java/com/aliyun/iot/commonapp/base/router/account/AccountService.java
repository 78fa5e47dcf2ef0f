/*
 * Calls account helpers in another module through reflection. Each method looks up a class and a
 * method by name, invokes it with the Class object as receiver, and catches any failure with a log
 * entry.
 */
package com.aliyun.iot.commonapp.base.router.account;

import android.content.Context;
import android.util.Log;

import com.aliyun.iot.commonapp.base.router.BaseModuleService;

import java.lang.reflect.Method;

public class AccountService extends BaseModuleService {
    private static final String TAG = "AccountService";

    /**
     * Returns the input unchanged when the lookup or the call fails: a null class or method makes
     * the next step throw, and the catch leaves result as account.
     */
    public static String hideAccountString(String account) {
        String result = account;
        try {
            Class<?> stringUtil = getClazz("com.veldevan.iot.aep.utils.AccountStringUtil");
            Method method = getMethod(stringUtil, "hideAccountString", String.class);
            // Method.invoke ignores the receiver for a static method, so passing the Class object
            // works only if the target method is static.
            result = (String) method.invoke(stringUtil, account);
        } catch (Exception e) {
            Log.e(TAG, "showOACodeTips:" + e.getMessage());
        }
        return result;
    }

    public static void showOACodeTips(Context context, int code, String message) {
        try {
            Class<?> codeTips = getClazz("com.veldevan.iot.aep.oa.core.net.OACodeTips");
            Method tips = getMethod(codeTips, "showOACodeTips", Context.class, int.class, String.class);
            tips.invoke(codeTips, context, code, message);
        } catch (Exception e) {
            Log.e(TAG, "showOACodeTips:" + e.getMessage());
        }
    }
}
