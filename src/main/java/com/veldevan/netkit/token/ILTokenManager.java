/*
 * Keeps the app's OAuth token pair (access token and refresh token, as ILAuthInfo) in one
 * process-wide instance, cached in memory and saved as JSON through SPUtil, and refreshes it
 * against the oauth/sdk/refreshToken endpoint. getTokenData loads the cache lazily and setToken
 * writes both the cache and storage; every getter and expiry check reads through getTokenData.
 * refreshToken makes a blocking OkHttp call, while asyncRefreshToken queues the request through
 * ILNetKit; both first pass checkRefreshToken and report outcomes to the registered ITokenListener
 * list. Failures and invalid-token cases are also sent to EventLogHelper through
 * refreshTokenFailPoint.
 */
package com.veldevan.netkit.token;

import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.data.SPUtil;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.model.UserInfo;
import com.veldevan.common.utils.ILJsonUtils;
import com.veldevan.net.ILBaseApi;
import com.veldevan.net.model.HttpHeaders;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILHTTPMethod;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.veldevan.netkit.model.ILAuthInfo;
import com.veldevan.netkit.token.message.ITokenListener;
import com.veldevan.netkit.token.message.ITokenManager;
import com.veldevan.netkit.token.message.TokenManageError;
import com.fentaria.loglib.Ilog;
import com.telvelia.statistics.main.statistics.EventLogHelper;
import com.telvelia.statistics.main.statistics.EventOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 用于去管理token
 * <p>
 * 通过业务接口get/set token。
 * <p>
 */
public class ILTokenManager implements ITokenManager {

    /**
     * Also used by IoTCredentialManageUtils as the tag for its refresh log lines.
     */
    public static final String TAG = ILTokenManager.class.getSimpleName();

    /**
     * Event names passed to EventLogHelper.monitor: the first for failed or refused refreshes, the
     * second for the invalid-token path in notifyOnIoTTokenInvalid.
     */
    private static final String refreshTokenErrorPoint = "IMIRefreshTokenError";
    private static final String tokenInvalidPoint = "IMITokenInvalid";

    /**
     * Private so that getInstance is the only way to reach the shared token cache and listener
     * list.
     */
    private ILTokenManager() {
    }

    /**
     * Storage key written by setToken and read by getTokenData; setToken writes an empty string
     * under it when the token is cleared.
     */
    public static final String SP_USER_TOKEN_DATA_KEY = "imi_sp_user_token_data_key";

    //保存token 使用单例并使用sp存储
    private ILAuthInfo authInfo;

    /**
     * A synchronized list makes each add, remove and clear atomic across threads. It is a list,
     * not a set, so a listener registered twice is called twice per event.
     */
    private final List<ITokenListener> listeners = Collections.synchronizedList(new ArrayList<>());


    /**
     * volatile so the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile ILTokenManager instance;

    public static ILTokenManager getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (ILTokenManager.class) {
                if (instance == null) {
                    instance = new ILTokenManager();
                }
            }
        }
        return instance;
    }

    /**
     * refreshToken 监控埋点（包含 token失效）
     *
     * @param eventName 事件类型
     * @param code      错误事件对应的code
     * @param message   接口返回的错误
     */
    public static void refreshTokenFailPoint(String eventName, int code, String message) {
        // Goes through getTokenData, so reporting can load the token from storage as a side
        // effect.
        ILAuthInfo tokenData = getInstance().getTokenData();
        String tokenStr = "";
        if (tokenData != null) {
            tokenStr = tokenData.toString();
        }

        // The uid comes from the user-info JSON stored under sp_user_info_key; when nothing parses
        // to a UserInfo, the uid is left empty.
        String userInfoStr = SPUtil.getString(BaseApp.getContext(), "sp_user_info_key", "");
        UserInfo userInfo = ILJsonUtils.fromJson(userInfoStr, UserInfo.class);
        String uid = "";
        if (userInfo != null) {
            uid = userInfo.getUniqueId();
        }


        // The code is sent as a string: notifyOnIoTTokenInvalid uses -1 or 0, checkRefreshToken
        // uses 0, and failures of the refresh request itself use 1.
        EventOption errorOption = EventOption.getErrorOption(String.valueOf(code), message);

        errorOption.setUid(uid);
        errorOption.putExtra("tokenData", tokenStr);

        EventLogHelper.monitor(eventName, errorOption);
    }

    public void setToken(ILAuthInfo ILAuthInfo) {

        // The cache is updated before saving, so reads in this process see the new value at once.
        this.authInfo = ILAuthInfo;
        Ilog.i(TAG, " setToken -> " + ILAuthInfo);

        String jsonString = "";

        // A null token is saved as an empty string; clear relies on this to wipe the stored token.
        if (ILAuthInfo != null) {
            jsonString = JSON.toJSONString(this.authInfo);
        }
        SPUtil.putString(BaseApp.getContext(), SP_USER_TOKEN_DATA_KEY, jsonString);
    }

    @Override
    public String getToken() {
        // Returns an empty string when no token data exists, while
        // IoTCredentialManageUtils.getToken can return null in its own missing case.
        ILAuthInfo iotCredential = getTokenData();
        if (iotCredential == null) {
            Ilog.d(TAG, "getIotToken:  null ");
            return "";
        }
        Ilog.d(TAG, "getIotToken: " + iotCredential);

        return iotCredential.token;
    }

    @Override
    public String getRefreshToken() {
        ILAuthInfo iotCredential = getTokenData();
        // getTokenData returns the authInfo field, so checking authInfo here is the same as
        // checking iotCredential.
        if (authInfo == null) {
            return "";
        }
        return iotCredential.refresh_token;
    }

    @Override
    public String getIdentityId() {
        // Always throws, because this implementation has no identity id; callers holding an
        // ITokenManager must not call this on it.
        throw new IllegalStateException("getIdentityId() not implement , imi OAuth 无 IdentityId ");
    }

    @Override
    public ILAuthInfo getTokenData() {
        // Storage is parsed only while the cache is null. Once a token is set or loaded, storage
        // is not read again until setToken(null) clears the cache.
        if (authInfo == null) {
            String sp = SPUtil.getString(BaseApp.getContext(), SP_USER_TOKEN_DATA_KEY, "");
            authInfo = JSON.parseObject(sp, ILAuthInfo.class);
        }
        return authInfo;
    }

    public boolean isMainThread() {
        // myLooper is null on a thread without a Looper, so such threads count as background
        // threads.
        return android.os.Looper.getMainLooper() == android.os.Looper.myLooper();
    }

    @Override
    public boolean isRefreshTokenExpired() {
        ILAuthInfo iotCredential = getTokenData();
        // No saved token counts as expired.
        if (authInfo == null) {
            return true;
        }
        return iotCredential.isRefreshTokenExpire();
    }


    @Override
    public boolean isTokenExpired() {
        ILAuthInfo iotCredential = getTokenData();
        if (authInfo == null) {
            return true;
        }
        return iotCredential.isIotTokenExpire();
    }

    /**
     * Null entries are skipped here and in both dispatch helpers.
     */
    private void notifyTokenExpired(ITokenListener tokenListener) {
        if (tokenListener != null) {
            tokenListener.onRefreshTokenExpired();
        }
    }


    /**
     * Each listener gets the same error object, in registration order, and the failure is logged
     * after all of them have run.
     */
    public void notifyAllRefreshFailed(TokenManageError tokenManageError) {
        for (int i = 0; i < listeners.size(); i++) {
            dispatchRefreshFailed(tokenManageError, listeners.get(i));
        }
        Ilog.e(TAG, " refreshToken() notifyAllRefreshFailed " + tokenManageError.toString());
    }

    /**
     * Only tells listeners. Both refresh paths store the token themselves through setToken.
     */
    public void notifyAllRefreshSuccess(ILAuthInfo refreshAuthInfo) {
        for (int i = 0; i < listeners.size(); i++) {
            dispatchRefreshSuccess(refreshAuthInfo, listeners.get(i));
        }
        Ilog.e(TAG, " refreshToken() notifyAllRefreshSuccess  " + refreshAuthInfo);

    }

    /**
     * Tells every listener that the refresh token has expired without checking it, unlike
     * notifyOnIoTTokenInvalid.
     */
    public void notifyAllTokenExpired() {
        for (int i = 0; i < listeners.size(); i++) {
            notifyTokenExpired(listeners.get(i));
        }
        Ilog.e(TAG, " refreshToken() notifyAllTokenExpired.");

    }


    /**
     * (即Refresh Token过期) ，需要重新登录
     */
    public void notifyOnIoTTokenInvalid() {
        // The event is always reported: code -1 when the refresh token has expired, 0 otherwise.
        // Listeners hear of it only in the -1 case.
        boolean refreshTokenExpired = isRefreshTokenExpired();
        refreshTokenFailPoint(tokenInvalidPoint, refreshTokenExpired ? -1 : 0, "IMI_LAB token invalid");

        Log.d(TAG, "notifyOnIoTTokenInvalid()#called.   isRefreshTokenExpired" + refreshTokenExpired);
        if (!refreshTokenExpired) {
            return;
        }
        // Loops over a copy, so a listener that unregisters itself inside onRefreshTokenExpired
        // does not disturb the loop.
        for (ITokenListener listener : new ArrayList<>(listeners)) {
            if (listener != null) {
                listener.onRefreshTokenExpired();
            }
        }
    }

    @Override
    public ILAuthInfo refreshToken() {
        Ilog.i(TAG, " refreshToken()# called. ");
        // The request below uses a blocking execute, so a call from the main thread throws
        // NetworkOnMainThreadException before any work is done.
        if (isMainThread()) {
            throw new NetworkOnMainThreadException();
        }

        // Returns null without a request when there is no refresh token or it has expired;
        // checkRefreshToken has already told the listeners.
        if (checkRefreshToken(null)) return null;
        Ilog.i(TAG, " refreshToken()# called 2. ");

        try {

            Headers.Builder headerBuilder = new Headers.Builder();


            // common params
            HttpHeaders params = ILBaseApi.getInstance().getCommonHeaders();
            // Common headers go first, then the three token headers, each only when non-empty.
            // Headers.Builder.add appends, so a name already in the common headers would be sent
            // twice.
            if (params != null && !params.isEmpty()) {
                for (Map.Entry<String, String> item : params.headersMap.entrySet()) {
                    headerBuilder.add(item.getKey(), item.getValue());
                }
            }
            // use token
            String aliToken = TokenUtils.getAliToken();
            // The Authorization value comes from TokenUtils.getAliToken, not from this manager's
            // own token.
            if (!TextUtils.isEmpty(aliToken)) {
                headerBuilder.add("Authorization", aliToken);
            }

            String identityId = TokenUtils.getIdentityId();
            if (!TextUtils.isEmpty(identityId)) {
                headerBuilder.add("X-TELVELIA-IDENTITYID", identityId);
            }
            String imiToken = TokenUtils.getTelveLiaToken();
            if (!TextUtils.isEmpty(imiToken)) {
                headerBuilder.add("X-TELVELIA-TOKEN", imiToken);
            }

            // HttpUrl.parse returns null for a base URL it cannot parse; newBuilder then throws,
            // and the catch below reports it as TOKEN_ERROR_TOKEN_NULL.
            HttpUrl.Builder urlBuilder = HttpUrl.parse(ILNetKit.getDefault().getBaseUrl() + "oauth/sdk/refreshToken").newBuilder();

            // The refresh token travels as a query parameter; addQueryParameter percent-encodes
            // it.
            urlBuilder.addQueryParameter("refreshToken", getTokenData().refresh_token);

            ILAuthInfo returnTokenData = null;


            Request request = new Request.Builder().url(urlBuilder.build()).headers(headerBuilder.build()).get().build();

            // A plain GET on a new client, sent directly rather than through ILNetKit.request as
            // asyncRefreshToken does.
            OkHttpClient okHttpClient = new OkHttpClient();
            Response response = okHttpClient.newCall(request).execute();

            // Only status 200 leads to parsing; any other status sends TOKEN_ERROR_INVALIDATE to
            // the listeners.
            if (response.code() == 200) {

                ResponseBody values = response.body();
                // A missing body is only reported; no listener is called and null is returned.
                if (values == null) {
                    refreshTokenFailPoint(refreshTokenErrorPoint, 1, "refreshToken()#called. body == null ");
                    return returnTokenData;
                }
                String string = values.string();
                // An empty body skips parsing and falls through to return null, with no listener
                // call and no report.
                if (!TextUtils.isEmpty(string)) {
                    Ilog.i(TAG, "refreshToken response :" + string);

                    // The token JSON is taken from the "result" field of the reply before it is
                    // parsed into ILAuthInfo.
                    String result = ILJsonUtils.parseResultString(string, "result");

                    returnTokenData = TokenUtils.parseTokenJson(result);

                    // A response that does not parse is reported as a failure, and the saved token
                    // is kept.
                    if (returnTokenData == null) {
                        refreshTokenFailPoint(refreshTokenErrorPoint, 1, "refreshToken()#called. returnTokenData == null");
                        notifyAllRefreshFailed(TokenManageError.TOKEN_ERROR_TOKEN_NULL());
                        return null;
                    }
                    Ilog.i(TAG, "refreshToken()# returnTokenData: " + returnTokenData);

                    // Listeners hear of success before setToken stores the token, so getToken
                    // called inside onRefreshSuccess still returns the previous token.
                    notifyAllRefreshSuccess(returnTokenData);
                    setToken(returnTokenData);
                }
                return returnTokenData;
            } else {
                Ilog.e(TAG, " refreshToken() TOKEN_ERROR_INVALIDATE ");
                notifyAllRefreshFailed(TokenManageError.TOKEN_ERROR_INVALIDATE());

                refreshTokenFailPoint(refreshTokenErrorPoint, 1, "refreshToken()#called. body :" + response.body());
                return null;

            }
        } catch (Exception e) {
            // Any exception from building, sending or reading the request lands here: it is
            // reported, listeners get TOKEN_ERROR_TOKEN_NULL, and null is returned below.
            refreshTokenFailPoint(refreshTokenErrorPoint, 1, "refreshToken()#called. Exception: " + e);
            Ilog.e(TAG, "refreshToken()# IOException: " + e);
            notifyAllRefreshFailed(TokenManageError.TOKEN_ERROR_TOKEN_NULL());
        }


        return null;
    }

    /**
     * synchronized covers only the check and the queuing; the callbacks run later, outside the
     * lock. Both callbacks call the given listener without a null check, so it must not be null.
     * If it is also registered, it hears each result twice.
     */
    @Override
    public synchronized void asyncRefreshToken(ITokenListener listener) {
        ILAuthInfo currentAuth = getTokenData();
        Ilog.i(TAG, "asyncRefreshToken authInfo: " + currentAuth);

        if (checkRefreshToken(listener)) return;

        ArrayMap<String, Object> arrayMap = new ArrayMap<>();
        // Same endpoint and parameter as refreshToken, but sent through ILNetKit with the refresh
        // token read before the request.
        arrayMap.put("refreshToken", currentAuth.refresh_token);

        ILNetItem ilNetItem = new ILNetItem.Builder().params(arrayMap)
                .method(ILHTTPMethod.GET)
                .apiUrl("oauth/sdk/refreshToken")
                .create();

        ILNetKit.getDefault().request(ilNetItem, new ILRequestCallback() {
            @Override
            public void onSuccess(String data) {
                Log.d(TAG, "asyncRefreshToken onResponse :" + data);
                // Data that does not parse is a failure, and the stored token is kept.
                ILAuthInfo authInfo = TokenUtils.parseTokenJson(data);
                if (authInfo == null) {
                    notifyAllRefreshFailed(TokenManageError.TOKEN_ERROR_TOKEN_NULL());
                    listener.onRefreshFailed(TokenManageError.TOKEN_ERROR_TOKEN_NULL());
                    return;
                }
                ILTokenManager.this.authInfo = authInfo;
                // The token is stored before any listener runs, so callbacks here already see it,
                // the reverse of the order in refreshToken.
                setToken(ILTokenManager.this.authInfo);
                notifyAllRefreshSuccess(authInfo);
                listener.onRefreshSuccess(authInfo);
            }

            @Override
            public void onFailed(ILException exception) {
                Ilog.e(TAG, "asyncRefreshToken exception :" + exception);

                // Every request failure maps to TOKEN_ERROR_INVALIDATE whatever the exception; no
                // monitor event is sent on this path.
                TokenManageError tokenManageError = TokenManageError.TOKEN_ERROR_INVALIDATE();
                notifyAllRefreshFailed(tokenManageError);
                listener.onRefreshFailed(TokenManageError.TOKEN_ERROR_INVALIDATE());
            }
        });

    }

    /**
     * Returns true when no refresh should be made: no token, an empty refresh token, or an expired
     * refresh token. An expired access token alone is only reported, and the refresh goes ahead.
     */
    private boolean checkRefreshToken(ITokenListener listener) {
        ILAuthInfo currentAuth = getTokenData();
        Ilog.i(TAG, "checkNotRefreshToken enter() " + currentAuth);

        // In this case the caller's listener hears first, then every registered listener.
        if (currentAuth == null || TextUtils.isEmpty(currentAuth.refresh_token)) {
            Ilog.i(TAG, " asyncRefresh()# token_error_token_null");
            TokenManageError tokenManageError = TokenManageError.TOKEN_ERROR_TOKEN_NULL();
            if (listener != null) {
                listener.onRefreshFailed(tokenManageError);
            }
            notifyAllRefreshFailed(tokenManageError);
            return true;
        }

        // Access-token expiry is reported here, but notifyOnIoTTokenInvalid tells listeners only
        // if the refresh token has also expired.
        if (isTokenExpired()) {
            notifyOnIoTTokenInvalid();
            refreshTokenFailPoint(refreshTokenErrorPoint, 0, "checkNotRefreshToken()# called.  isRefreshTokenExpired ." + isRefreshTokenExpired());
        }
        // An expired refresh token cannot be renewed, so the refresh stops and listeners receive
        // onRefreshTokenExpired through notifyOnIoTTokenInvalid.
        if (isRefreshTokenExpired()) {
            notifyOnIoTTokenInvalid();
            Ilog.e(TAG, " checkNotRefreshToken()# isRefreshTokenExpired() called .end ");
            return true;
        }
        Ilog.i(TAG, " checkNotRefreshToken()# end ");
        return false;
    }

    private void dispatchRefreshSuccess(ILAuthInfo ILAuthInfo, ITokenListener tokenListener) {
        if (tokenListener != null) {
            tokenListener.onRefreshSuccess(ILAuthInfo);
        }
    }


    private void dispatchRefreshFailed(TokenManageError tokenManageError, ITokenListener tokenListener) {
        if (tokenListener != null) {
            tokenListener.onRefreshFailed(tokenManageError);
        }
    }


    public void registerTokenListener(ITokenListener iotTokenListener) {

        // Null listeners are not added, but the IoT token-invalid hook is set up, and its profile
        // request sent, on every call.
        if (iotTokenListener != null) {
            listeners.add(iotTokenListener);
        }
        IoTCredentialManageUtils instance = IoTCredentialManageUtils.getInstance();
        instance.registerIotTokenInvalidListener();
    }

    public void unRegisterTokenListener(ITokenListener iotTokenListener) {
        if (!listeners.isEmpty() && iotTokenListener != null) {
            // List.remove drops only the first matching entry, so a listener registered twice
            // stays registered once.
            listeners.remove(iotTokenListener);
        }
    }

    public void unRegisterAllTokenListener() {
        listeners.clear();
    }

    public void clear() {
        // Clears both the cache and the stored JSON; the next getTokenData reads the emptied
        // storage.
        setToken(null);
    }

}
