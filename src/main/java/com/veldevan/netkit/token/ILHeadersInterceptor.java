/*
 * OkHttp interceptor that copies each outgoing request and attaches up to three auth headers read
 * from TokenUtils at call time, so a refreshed token reaches the next request.
 */
package com.veldevan.netkit.token;

import android.text.TextUtils;

import io.reactivex.annotations.NonNull;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ILHeadersInterceptor implements Interceptor {

    private static final String LOG_TAG = "ILHeadersInterceptor";

    @NonNull
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();

        // ali cloud token
        String aliToken = TokenUtils.getAliToken();
        // Each header is skipped when its value is null or empty; addHeader appends, so an
        // existing header of the same name stays alongside.
        if (!TextUtils.isEmpty(aliToken)) {
            builder.addHeader("Authorization", aliToken);
        }

        // identityId
        String identityId = TokenUtils.getIdentityId();
        if (!TextUtils.isEmpty(identityId)) {
            builder.addHeader("X-TELVELIA-IDENTITYID", identityId);
        }

        String telveLiaToken = TokenUtils.getTelveLiaToken();
        if (!TextUtils.isEmpty(telveLiaToken)) {
            builder.addHeader("X-TELVELIA-TOKEN", telveLiaToken);
        }

        return chain.proceed(builder.build());
    }
}
