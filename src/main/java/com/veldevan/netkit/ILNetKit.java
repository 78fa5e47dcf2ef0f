/*
 * Sets up and fronts the app's HTTP layer as one process-wide object. onInit, called on the main
 * thread, stores the Application and the network config and configures the shared ILBaseApi client
 * with common headers, base URL, retry and timeout values and interceptors. It then hands setup to
 * the third-party IoT base, registers for language changes and may start a token refresh. Any
 * method that calls checkInitialized fails until onInit has stored a config. request and upload
 * check connectivity and pass work to one RequestExecutorImpl; language and base URL changes
 * update both the stored config and the shared client.
 */
package com.veldevan.netkit;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.veldevan.common.core.ILInitConfig;
import com.veldevan.common.core.ILNetConfig;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.protocol.IHomeSdkInit;
import com.veldevan.common.utils.ILCheckUtils;
import com.veldevan.language.ILLanguageManager;
import com.veldevan.language.callback.ILanguageChangeListener;
import com.veldevan.language.utils.ILLanguageUtils;
import com.veldevan.net.ILBaseApi;
import com.veldevan.net.model.HttpHeaders;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.utils.Utils;
import com.veldevan.netkit.callback.IExceptionCallback;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.veldevan.netkit.model.ILAuthInfo;
import com.veldevan.netkit.request.RequestExecutorImpl;
import com.veldevan.netkit.token.ILHeadersInterceptor;
import com.veldevan.netkit.token.ILHttpLoggingInterceptor;
import com.veldevan.netkit.token.ILTokenInterceptor;
import com.veldevan.netkit.token.ILTokenManager;
import com.veldevan.netkit.token.IoTCredentialManageUtils;
import com.veldevan.netkit.token.TokenUtils;
import com.veldevan.netkit.token.message.ITokenListener;
import com.veldevan.netkit.token.message.TokenManageError;
import com.veldevan.security.IMISecurityHelper;
import com.veldevan.third_base.ILThirdBase;
import com.fentaria.loglib.Ilog;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;

public class ILNetKit implements IHomeSdkInit, ILanguageChangeListener {

    private static final String TAG = ILNetKit.class.getSimpleName();

    /**
     * Stored by onInit as the Application; request and upload only read it to check network
     * availability.
     */
    @SuppressLint("StaticFieldLeak")
    private Context context;

    /**
     * One executor lives as long as the singleton, so a listener set through
     * setConvertExceptionListener applies to every later request and upload.
     */
    private final RequestExecutorImpl executor = new RequestExecutorImpl();


    /**
     * Null until onInit runs; checkInitialized treats a null value as "not initialized", and
     * getBaseUrl, setBaseUrl and onLanguageChange read or write it.
     */
    private ILNetConfig netConfig;

    /**
     * Holder idiom: INSTANCE is built when getDefault first touches SingletonHolder, and JVM class
     * initialization runs that creation once.
     */
    private static class SingletonHolder {
        @SuppressLint("StaticFieldLeak")
        private static final ILNetKit INSTANCE = new ILNetKit();
    }

    public static ILNetKit getDefault() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Needs no initialization; returns the build-level constant as text and logs it with the
     * version name.
     */
    public static String getSDKLevel() {
        int level = NetKitBuildConfig.SDK_LEVEL;
        Log.d(TAG, "getSDKLevel-> : " + level + " version_name " + NetKitBuildConfig.VERSION_NAME);
        return String.valueOf(level);
    }

    /**
     * 设置sdk的server环境
     * @param serverEnv 服务器环境
     */
    public void changeServerEnv(String serverEnv) {
        // Writes the header straight into the shared client, without checkInitialized or the
        // "release" filter that buildHeaders applies at start-up, and leaves netConfig's server
        // environment unchanged.
        ILBaseApi.getInstance().addCommonHeaders("X-TELVELIA-ENV", serverEnv);

    }

    /**
     * 获取SDK BaseUrl
     * @return baseUrl
     */
    public String getBaseUrl() {
        checkInitialized();
        return netConfig.getBaseUrl();
    }


    private void setupIot2(Application application, ILInitConfig config) {
        ILThirdBase.getInstance().setupIot((AApplication) application, config);
    }

    /**
     * If the refresh token has expired, it announces an invalid IoT token and stops. Otherwise it
     * starts an async refresh when the access token has expired or less than a third of its
     * lifetime remains.
     */
    private void refreshTokenIfNeeded() {

        if (ILTokenManager.getInstance().isRefreshTokenExpired()) {
            //refreshToken 过期失效了
            ILTokenManager.getInstance().notifyOnIoTTokenInvalid();
            return;
        }

        long residueTime = ILTokenManager.getInstance().getTokenData().token_expires_timestamp - System.currentTimeMillis();
        // Lifetime is scaled by 1000 to match the millisecond timestamps: a lifetime of 7200 gives
        // 2,400,000 ms, so 1,800,000 ms left means refresh, while 3,000,000 ms left does not.
        long crisisTime = ((ILTokenManager.getInstance().getTokenData().token_expires_time * 1000L) / 3L);
        // With no time left, refresh stays false, and the expired case is caught by isTokenExpired
        // below instead.
        boolean refresh = residueTime <= 0 ? false : crisisTime >= residueTime;

        Log.i(ILTokenManager.TAG, "\n residueTime: " + residueTime + "\n crisisTime: " + crisisTime + "\n refresh: " + refresh
                + "\n token_expires_timestamp: " + ILTokenManager.getInstance().getTokenData().token_expires_timestamp
                + "\n refresh_token_expires_timestamp: " + ILTokenManager.getInstance().getTokenData().refresh_token_expires_timestamp);
        if (ILTokenManager.getInstance().isTokenExpired() || refresh) {
            // Each outcome is relayed to all registered token listeners through the manager's
            // notify methods.
            ILTokenManager.getInstance().asyncRefreshToken(new ITokenListener() {
                @Override
                public void onRefreshTokenExpired() {
                    ILTokenManager.getInstance().notifyAllTokenExpired();
                }

                @Override
                public void onRefreshSuccess(ILAuthInfo data) {
                    ILTokenManager.getInstance().notifyAllRefreshSuccess(data);
                }

                @Override
                public void onRefreshFailed(TokenManageError error) {
                    ILTokenManager.getInstance().notifyAllRefreshFailed(error);
                }
            });
        }
    }

    @Override
    public void onInit(Application context, ILInitConfig config) {

        ILCheckUtils.checkMainThread();

        // Both token managers are wired into TokenUtils before the client and its interceptors are
        // configured.
        TokenUtils.telveLiaTokenManager = ILTokenManager.getInstance();
        TokenUtils.aliTokenManager = IoTCredentialManageUtils.getInstance();
        this.context = context;
        // netConfig must be assigned before checkInitialized, so a config whose getNetConfig
        // returns null stops start-up here.
        this.netConfig = config.getNetConfig();

        checkInitialized();

        // Logging is set up before initBaseApi, because buildHeaders logs through Ilog when
        // reading the APP-ID fails.
        Ilog.initDefault(context, config.isDebug());
        initBaseApi(context, config);
        setupIot2(context, config);
        ILLanguageManager.getInstance().setLanguageChangeListener(this);

        // Runs last, once the client, headers and IoT base are in place.
        refreshTokenIfNeeded();
    }

    @Override
    public void onLanguageChange(String language) {


        // An empty language is rejected even before the initialization check.
        if (TextUtils.isEmpty(language)) {
            throw new IllegalArgumentException("language is empty.");
        }
        checkInitialized();

        netConfig.language(language);

        // The third-party base and X-Ali-Language get the converted code, while X-Multi-Language
        // gets the raw one, matching how buildHeaders sets them at start-up.
        ILThirdBase.getInstance().setLanguage(ILLanguageUtils.imiLanguageToThirdLanguage(language));
        ILBaseApi.getInstance().addCommonHeaders("X-Multi-Language", language);
        ILBaseApi.getInstance().addCommonHeaders("X-Ali-Language", ILLanguageUtils.imiLanguageToThirdLanguage(language));

    }



    /**
     * 发送请求
     */
    public void request(ILNetItem netItem, ILRequestCallback callback) {
        checkInitialized();
        if (!Utils.isNetworkAvailable(context)) {
            // When offline, the -33 failure reaches the callback synchronously and the executor is
            // never reached.
            callback.onFailed(new ILException(-33, "网络开小差了～"));
            return;
        }
        // execute2 throws for a null item or an empty URL, and drops the call with only a log line
        // when callback is null.
        executor.execute2(netItem, callback);
    }


    /**
     * 设置url
     */
    public void setBaseUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("base url is empty.");
        }
        checkInitialized();
        // Updating both keeps getBaseUrl, which upload uses to prefix relative URLs, in step with
        // the client's base URL.
        netConfig.baseUrl(url);
        ILBaseApi.getInstance().setBaseUrl(url);
    }


    /**
     * 设置异常转换监听器
     */
    public void setConvertExceptionListener(IExceptionCallback exceptionListener) {
        // Has no checkInitialized, so it may be called before onInit.
        executor.setExceptionCallback(exceptionListener);
    }

    /**
     * 上传文件
     */
    public void upload(ILNetItem netItem, ILRequestCallback callback) {
        checkInitialized();
        if (!Utils.isNetworkAvailable(context)) {
            callback.onFailed(new ILException(-33, "网络开小差了～"));
            return;
        }
        executor.enqueue2(netItem, callback);
    }


    private ILNetKit() {
    }

    /**
     * Builds the start-up headers in order: OS, APP-ID, server environment, both language headers,
     * then the caller's extra headers last.
     */
    private HttpHeaders buildHeaders(ILInitConfig config, Application context) {

        final ILNetConfig netConfig = config.getNetConfig();
        //初始化公共 headers
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.put("Client-OS", "android");

        try {
            httpHeaders.put("APP-ID", IMISecurityHelper.getAPPId(context, "imi_security.jpg"));
        } catch (Exception exception) {
            exception.printStackTrace();
            Ilog.e(TAG, "getAPPId failed:" + exception.getMessage());
        }

        //设置服务器环境
        if (!TextUtils.isEmpty(netConfig.getServerEnv()) && !"release".equals(netConfig.getServerEnv())) {
            httpHeaders.put("X-TELVELIA-ENV", netConfig.getServerEnv());
        }

        String language = config.getNetConfig().getLanguage();
        httpHeaders.put("X-Multi-Language", language);
        httpHeaders.put("X-Ali-Language", ILLanguageUtils.imiLanguageToThirdLanguage(language));

        //附加调用方传入的 headers
        ArrayMap<String, String> optionHeaders = netConfig.getHeaders();

        // Without caller headers, only the defaults above are returned.
        if (optionHeaders == null) {
            return httpHeaders;
        }

        Iterator<Map.Entry<String, String>> it = optionHeaders.entrySet().iterator();
        Map.Entry<String, String> entry;

        while (it.hasNext()) {
            entry = it.next();
            httpHeaders.put(entry.getKey(), entry.getValue());
        }
        return httpHeaders;
    }


    private void initBaseApi(Application context, ILInitConfig config) {
        // init must run before getInstance is configured below.
        ILBaseApi.init(context);

        HttpHeaders headers = buildHeaders(config, context);

        ILBaseApi.getInstance()
                .addCommonHeaders(headers)
                .setBaseUrl(TextUtils.isEmpty(netConfig.getBaseUrl()) ? "https://server.example/" : netConfig.getBaseUrl())
                .debug(TAG, config.isDebug())
                .addInterceptor(new ILTokenInterceptor())
                .addHeaderInterceptor(new ILHeadersInterceptor())
                //连接失败的情况下，重试次数
                .setRetryCount(1)
                //单位毫秒
                .setRetryDelay(500)
                .setRetryIncreaseDelay(500)
                .setReadTimeOut(30000L)
                .setWriteTimeOut(30000L)
                .setConnectTimeout(30000L);
        // Caller interceptors are added after the token interceptor; a null or empty list adds
        // nothing.
        ILBaseApi.getInstance().addLogingInterceptor(new ILHttpLoggingInterceptor(TAG, config.isDebug()));
        final List<Interceptor> interceptors = netConfig.getInterceptors();
        if (ILCheckUtils.isEmpty(interceptors)) {
            return;
        }
        for (Interceptor item : interceptors) {
            ILBaseApi.getInstance().addInterceptor(item);
        }
    }

    /**
     * Guards every method that needs netConfig against use before onInit has stored it.
     */
    private void checkInitialized() {
        ILCheckUtils.checkNotNull(netConfig, "IMINetKit must be initialized.");
    }
}
