/*
 * OkHttp interceptor that sends the request first and inspects the status afterwards. With no
 * login or an expired refresh token it notifies listeners and lets only 200 through; on 401 or 403
 * it refreshes the matching token under a class-wide lock, then retries once and returns that
 * retry whatever its code.
 */
package com.veldevan.netkit.token;

import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.veldevan.net.exception.InterceptorException;
import com.veldevan.netkit.model.ILAuthInfo;
import com.veldevan.netkit.token.message.TokenManageError;
import com.fentaria.loglib.Ilog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ILTokenInterceptor implements Interceptor {
    public static final int ERROR_CODE_TOKEN_INVALID_AL = 403;
    public static final int ERROR_CODE_TOKEN_INVALID_TELVELIA = 401;
    private static final String LOG_TAG = "ILTokenInterceptor";

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        //没登陆过不进行拦截
        Response originalResponse = chain.proceed(chain.request());
        int code = originalResponse.code();
        // Checked after the call, so an unauthenticated request still goes out; any code other
        // than 200 here, even 204, becomes an InterceptorException after the body is closed.
        if (!LoginBusiness.isLogin() || TokenUtils.telveLiaTokenManager.isRefreshTokenExpired()) {
            Ilog.i(LOG_TAG, "ILTokenInterceptor check not login.");
            ILTokenManager.getInstance().notifyAllTokenExpired();
            if (code != 200) {
                originalResponse.close();
                throw new InterceptorException(code, "network error.");
            }
            return originalResponse;
        } else if (code == 401 || code == 403) {
            Ilog.i(LOG_TAG, "token invalid code: " + code);
            // Serialises refreshes across all instances and threads; each thread that saw 401 or
            // 403 still refreshes once it holds the lock, and the retry call also runs while it is
            // held.
            synchronized (ILTokenInterceptor.class) {
                if (code == 401) {
                    ILTokenManager.getInstance().notifyOnIoTTokenInvalid();
                    Ilog.i(LOG_TAG, " vendor token refresh start... headers: " + originalResponse.headers());
                    // The returned data is used only for logging.
                    ILAuthInfo tokenData = TokenUtils.telveLiaTokenManager.refreshToken();
                    Ilog.i(LOG_TAG, " vendor token refresh end ... tokenData " + (tokenData != null));
                } else {
                    // 阿里token 刷新
                    Ilog.i(LOG_TAG, " ali token refresh start... ");
                    ILAuthInfo tokenData = TokenUtils.aliTokenManager.refreshToken();
                    Ilog.i(LOG_TAG, " ali token refresh end... tokenData " + (tokenData != null));
                }
                //刷新token成功后，用最新的token再次发起请求
                String telveLiaToken = TokenUtils.telveLiaTokenManager.getToken();
                Ilog.i(LOG_TAG, " TokenExpired retry.. vendorToken present " + (telveLiaToken != null && !telveLiaToken.isEmpty()));
                String identityId = TokenUtils.getIdentityId();
                Ilog.i(LOG_TAG, " TokenExpired retry.. identityId present " + (identityId != null && !identityId.isEmpty()));
                String token = TokenUtils.getAliToken();
                Ilog.i(LOG_TAG, " TokenExpired retry.. token present " + (token != null && !token.isEmpty()));

                // The first response must be closed before proceeding again on the same chain.
                originalResponse.close();
                // 用新的请求再次拦截
                Request newOriginalRequest = chain.request().newBuilder().build();
                Response newResponse = chain.proceed(newOriginalRequest);
                int newCode = newResponse.code();
                // A second 401 or 403 reports refresh failure to listeners but does not throw.
                if (newCode == ERROR_CODE_TOKEN_INVALID_AL || newCode == ERROR_CODE_TOKEN_INVALID_TELVELIA) {
                    Ilog.i(LOG_TAG, "token error invalidate newCode:" + newCode);
                    ILTokenManager.getInstance().notifyAllRefreshFailed(TokenManageError.TOKEN_ERROR_INVALIDATE());
                }
                // Returns the retry response, whatever it returned.
                return newResponse;
            }
        } else {
            return originalResponse;
        }
    }
}
