/*
 * Calls the home module's room manager through reflection. saveNewBind invokes a method with the
 * Class object as receiver, while queryHomeId first gets the instance from getInstance and calls
 * on that. Both log failures, and only queryHomeId also reports them to its callback.
 */
package com.aliyun.iot.commonapp.base.router.homecn;

import android.util.Log;

import com.aliyun.iot.commonapp.base.constants.Constants;
import com.aliyun.iot.commonapp.base.router.BaseModuleService;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;

import java.lang.reflect.Method;

public class CnHomeService extends BaseModuleService {
    public static final String TAG = "CnHomeService";

    /**
     * Errors are only logged, so a caller cannot tell whether the bind was saved.
     */
    public static void saveNewBind(String iotId) {
        try {
            Class<?> manager = getClazz("com.veldevan.imihomemodule.service.IMIUserRoomManager");
            Method method = getMethod(manager, "saveNewBind", String.class);
            // Method.invoke ignores the receiver for a static method, so this call works only if
            // saveNewBind is static in the manager.
            method.invoke(manager, iotId);
        } catch (Exception e) {
            Log.e(TAG, "saveNewBind:" + e.getMessage());
        }
    }

    public static void queryHomeId(String deviceId, ILCallback<String> callback) {
        try {
            Class<?> manager = getClazz("com.veldevan.imihomemodule.service.IMIUserRoomManager");
            Method getInstance = getMethod(manager, "getInstance");
            Object roomManager = getInstance.invoke(manager);
            Method method = getMethod(manager, "queryHomeId", String.class, ILCallback.class);
            method.invoke(roomManager, deviceId, callback);
        } catch (Exception e) {
            Log.e(TAG, "saveNewBind:" + e.getMessage());
            // Wraps the failure in an ILException with code 40000, so the callback fires even when
            // the home module cannot be loaded.
            callback.onFailed(new ILException(Constants.ERROR_ROUTER_INVOKE_METHOD_FAILED, e.getMessage()));
        }
    }
}
