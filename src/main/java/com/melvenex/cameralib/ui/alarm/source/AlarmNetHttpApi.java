/*
 * Builds one shared Retrofit client for the alarm HTTP service, created lazily by getInstance, and
 * hands out IAlarmRemoteService proxies through remote(). Its OkHttp client uses 15-second
 * timeouts and a token interceptor that runs on every request. The current access token and APP_ID
 * are therefore read when a request is sent, not when the client is built.
 */
package com.melvenex.cameralib.ui.alarm.source;

import com.veldevan.sdk.login.IMIPeople;
import com.veldevan.sdk.login.LoginPlatform;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class AlarmNetHttpApi {
    public static final String NAME = "Xiaomi_Push";
    /**
     * Mutable and read at send time; if it is never set, every request carries clientId=0, since
     * String.valueOf(0L) is "0".
     */
    public static long APP_ID = 0L;
    private static AlarmNetHttpApi instance;
    private Retrofit mRetrofit;
    private final OkHttpClient.Builder client;

    private AlarmNetHttpApi() {
        Interceptor tokenInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                IMIPeople people = LoginPlatform.getInstance().getLoginComponent(NAME).getIMIPeople();
                HttpUrl url = request.url().newBuilder()
                        .addQueryParameter("clientId", String.valueOf(APP_ID))
                        .addQueryParameter("token", people.getAccessToken()).build();
                // The rebuilt URL replaces the original while the method and body are kept. The
                // same token fills the token query parameter and the Bearer Authorization header,
                // which is added next to any headers the request already has.
                Request.Builder builder = request.newBuilder();
                builder.method(request.method(), request.body()).url(url).build();
                builder.addHeader("Authorization", "Bearer " + people.getAccessToken()).build();
                return chain.proceed(builder.build());
            }
        };
        client = new OkHttpClient.Builder();
        // retryOnConnectionFailure lets OkHttp retry a request on its own after a connection-level
        // failure.
        long timeOut = 15;
        client.connectTimeout(timeOut, TimeUnit.SECONDS)
                .readTimeout(timeOut, TimeUnit.SECONDS)
                .writeTimeout(timeOut, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(tokenInterceptor);

        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // The access token travels in the URL and headers, so nothing is logged
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        client.addInterceptor(httpLoggingInterceptor);
        // The base URL has no path, so the leading-slash paths in IAlarmRemoteService resolve from
        // the host root. Gson turns response bodies into MiResultData, and the RxJava2 adapter
        // makes each call an Observable.
        mRetrofit = new Retrofit.Builder()
                .client(client.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl("https://business.smartcamera.api.io.mi.com")
                .build();
    }

    /**
     * Builds an interceptor that puts the credentials into the form body instead of the URL. For
     * form-encoded bodies it copies every existing pair, appends clientId and token, and rebuilds
     * the request as a POST. Requests with any other body type pass through unchanged.
     */
    private Interceptor getFromIntercepter() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                if (request.body() instanceof FormBody) {
                    IMIPeople people = LoginPlatform.getInstance().getLoginComponent(NAME).getIMIPeople();
                    //定义客户端表单体
                    FormBody.Builder builder = new FormBody.Builder();
                    FormBody body = (FormBody) request.body();
                    //将以前的参数添加
                    for (int i = 0; i < body.size(); i++) {
                        builder.add(body.encodedName(i), body.encodedValue(i));
                    }
                    //再添加请求的参数
                    builder.add("clientId", String.valueOf(APP_ID));
                    builder.add("token", people.getAccessToken());
                    //生成新的请求对象
                    request = request.newBuilder().post(builder.build()).build();
                }
                return chain.proceed(request);
            }
        };
    }

    /**
     * Double-checked locking: the unsynchronized null check skips the lock once the client exists,
     * and the second check inside the lock stops two racing threads from both constructing it.
     */
    private static AlarmNetHttpApi getInstance() {
        if (instance == null) {
            synchronized (AlarmNetHttpApi.class) {
                if (instance == null) {
                    instance = new AlarmNetHttpApi();
                }
            }
        }
        return instance;
    }

    public static IAlarmRemoteService remote() {
        return getInstance().mRetrofit.create(IAlarmRemoteService.class);
    }
}
