/*
 * Reaches the feedback module's manager through reflection. It gets the singleton from
 * getInstance, then calls readHot on that instance with the caller's callback.
 */
package com.aliyun.iot.commonapp.base.router.feedback;

import android.util.Log;

import com.aliyun.iot.commonapp.base.constants.Constants;
import com.aliyun.iot.commonapp.base.router.BaseModuleService;
import com.veldevan.comm.request.ImiCallback;

import java.lang.reflect.Method;

public class FeedbackService extends BaseModuleService {
    public static final String TAG = "FeedbackRouter";

    public static void readHot(ImiCallback<Boolean> callback) {
        try {
            Class<?> manager = getClazz("com.veldevan.imifeedbackmodule.net.FeedbackManager");
            Method getInstance = getMethod(manager, "getInstance");
            // getInstance is invoked with the Class object, which Method.invoke ignores for a
            // static method, and its result is the object readHot runs on.
            Object feedbackManager = getInstance.invoke(manager);
            Method method = getMethod(manager, "readHot", ImiCallback.class);
            method.invoke(feedbackManager, callback);
        } catch (Exception e) {
            Log.e(TAG, "readHot:" + e.getMessage());
            // Any failure, such as a missing class or method, still reaches the callback as
            // onFailed with ERROR_ROUTER_INVOKE_METHOD_FAILED (40000), so a caller gets an answer
            // even when the module is absent.
            callback.onFailed(Constants.ERROR_ROUTER_INVOKE_METHOD_FAILED, e.getMessage());
        }
    }
}
