/*
 * Initializes the shared home SDK in the main process. It builds an ILInitConfig from a server
 * base URL, common headers, vendor push keys and the debug flag, and passes it to ILHomeSDK.init.
 * It then installs a converter that every network error passes through. The base URL, app id and
 * debug flag are read from ImiSDKManager, so those must be set before onInit runs.
 */
package com.veldevan.sdk;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.veldevan.comm.BaseApplication;
import com.veldevan.comm.IBaseSdk;
import com.veldevan.comm.util.OEMUtils;
import com.veldevan.comm.util.SharePreUtil;
import com.veldevan.common.core.ILHomeSDK;
import com.veldevan.common.core.ILInitConfig;
import com.veldevan.common.core.ILNetConfig;
import com.veldevan.common.exception.ILException;
import com.veldevan.independent.http.retrofit.ExceptionHandle;
import com.veldevan.independent.utils.LocaleUtils;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.sdk.utils.ActivityUtils;
import com.veldevan.sdk.utils.ApkUtil;
import com.veldevan.third_base.country.ServerIndex;

public class IMIHomeSDK implements IBaseSdk {

    /**
     * A non-empty value stored under this key replaces the release URL in getBaseUrl.
     */
    public static final String SP_KEY_CUSTOM_SERVICE = "custom_service";
    public static final String SP_KEY_CUSTOM_CACHE_SERVICE = "custom_cache_service";

    private static final String TAG = IMIHomeSDK.class.getSimpleName();

    /**
     * Returns an empty string when there is no server index, otherwise a stored custom server,
     * otherwise the release URL. Because the null check runs first, a custom server is ignored
     * while no server index exists. A country manager must already be set through
     * ImiSDKManager.setAppCountry.
     */
    public static String getBaseUrl() {
        ServerIndex serverIndex = ImiSDKManager.getInstance().getAppCountryMgr().getServerIndex();
        if (serverIndex == null) {
            Log.d(TAG, "getBaseUrl: null");
            return "";
        }
        ServerIndex.ILServerBean iotBean = serverIndex.getImiServer();
        String customServer = SharePreUtil.getString(BaseApplication.getAppContext(), SP_KEY_CUSTOM_SERVICE, "");
        if (!TextUtils.isEmpty(customServer)) {
            return customServer;
        }
        return iotBean.getReleaseUrl();
    }

    /**
     * Builds the common request headers. IMI-APP-ID is only sent when an app id is set, and
     * X-TELVELIA-LEVEL only when a gray config is stored, so an empty value leaves the header out
     * instead of sending it blank.
     */
    private ILNetConfig initNetConfig(Context context) {
        ArrayMap<String, String> commonHeadersMap = new ArrayMap<>();
        commonHeadersMap.put("APP-VERSION", ApkUtil.getVersionName(BaseApplication.getAppContext()));
        commonHeadersMap.put("APP-VERSION-CODE", String.valueOf(ApkUtil.getVersionCode(BaseApplication.getAppContext())));

        // The stored environment name is passed through as serverEnv, and is empty when nothing
        // was saved.
        String serverEnv = SharePreUtil.getString(BaseApplication.getAppContext(), "service_config", "");
        String appId = ImiSDKManager.getInstance().getAppId();

        if (!TextUtils.isEmpty(appId)) {
            commonHeadersMap.put("IMI-APP-ID", appId);
        }
        String grayConfig = SharePreUtil.getString(BaseApplication.getAppContext(), "service_gray_config", "");
        if (!TextUtils.isEmpty(grayConfig)) {
            //灰度环境
            commonHeadersMap.put("X-TELVELIA-LEVEL", grayConfig);
        }
        // getBaseUrl is resolved once, when this config is built. The language comes from the
        // locale that LocaleUtils reports for this context.
        return new ILNetConfig().baseUrl(IMIHomeSDK.getBaseUrl())//服务器环境
                .headers(commonHeadersMap) //设置共通的请求头
                .serverEnv(serverEnv)       //服务器对应环境
                .language(LocaleUtils.getAppLocal(context).getLanguage());      //语言配置
    }


    /**
     * Reads per-vendor keys from OEMUtils. OPPO's push id becomes its app key, paired with a
     * secret. Xiaomi's push id becomes its app id, paired with a separate app key.
     */
    private ILInitConfig.PushConfig initPushConfig() {
        String oppoAppKey = OEMUtils.getOemUtils().getPushId("OPPO");
        String oppoAppSecret = OEMUtils.getOemUtils().getAppSecret("OPPO");
        String xiaomiAppId = OEMUtils.getOemUtils().getPushId("XIAOMI");
        String xiaomiAppKey = OEMUtils.getOemUtils().getAppKey("XIAOMI");
        ILInitConfig.PushConfig pushConfig = new ILInitConfig.PushConfig();
        pushConfig.fcmApplicationId = "YOUR_FCM_APPLICATION_ID";
        pushConfig.fcmSendId = "YOUR_FCM_SENDER_ID";
        pushConfig.xiaomiAppId = xiaomiAppId;
        pushConfig.xiaomiAppKey = xiaomiAppKey;
        pushConfig.oppoAppKey = oppoAppKey;
        pushConfig.oppoAppSecret = oppoAppSecret;
        return pushConfig;
    }


    @Override
    public void onInit(Context context) {
        // Other processes return here with nothing initialized, including the exception converter
        // below.
        if (!ActivityUtils.isMainProcess(context)) {
            return;
        }
        // The configured debug flag is passed to debug() below.
        boolean debug = ImiSDKManager.getInstance().isDebug();

        ILInitConfig initConfig = new ILInitConfig().netConfig(initNetConfig(context))
                .pushConfig(initPushConfig())
                .debug(debug);
        // The cast needs an Application context, which ImiSDKManager.onInit checks before calling
        // components.
        ILHomeSDK.init((Application) context, initConfig);

        // An ILException without a cause is passed on unchanged. One that wraps a cause, or any
        // other error, is rebuilt by ExceptionHandle.handleIMIException.
        ILNetKit.getDefault().setConvertExceptionListener((error, callback) -> {
            if (error instanceof ILException) {
                ILException exception = (ILException) error;
                if (exception.getCause() == null) {
                    //没有底层原因的异常直接返回
                    callback.onConvertException(exception);
                } else {
                    //有底层原因的异常统一转换
                    callback.onConvertException(ExceptionHandle.handleIMIException(context, error));
                }
            } else {
                //统一处理
                callback.onConvertException(ExceptionHandle.handleIMIException(context, error));
            }
        });
    }

    @Override
    public void onDestroy() {

    }
}
