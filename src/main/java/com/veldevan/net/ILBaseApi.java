/*
 * Process-wide configuration holder. init stores the Application and getInstance returns the
 * lazily created singleton, whose setters change state that getOkHttpClient reads when it builds a
 * client. The client is cached. Setters for interceptors and timeouts set it to null so the next
 * getOkHttpClient call rebuilds it, while the base URL, retry and debug setters leave it as it is.
 * Common headers are read on every request, so adding them needs no rebuild. The static get, post,
 * put and delete methods only create request objects.
 */
package com.veldevan.net;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.veldevan.net.model.HttpHeaders;
import com.veldevan.net.request.DeleteRequest;
import com.veldevan.net.request.GetRequest;
import com.veldevan.net.request.PostRequest;
import com.veldevan.net.request.PutRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 网络请求入口：保存基础地址、公共请求头、拦截器、重试与超时设置，并据此建 OkHttpClient。
 * <p>
 * Interceptors run in this order: the common headers, those of addInterceptor (in the order
 * added), those of addHeaderInterceptor, then the logging one; so a request that an earlier
 * interceptor sends again passes the later ones again.
 */
public final class ILBaseApi {

    private static final String TAG = "ILBaseApi";

    /**
     * Set by init; getContext throws until init has been called.
     */
    private static Application sContext;

    /**
     * volatile for the double-checked locking in getInstance, so no thread sees a partly
     * constructed instance.
     */
    private static volatile ILBaseApi singleton;

    private String baseUrl;
    private final HttpHeaders commonHeaders = new HttpHeaders();
    private final List<Interceptor> interceptors = new ArrayList<>();
    private final List<Interceptor> headerInterceptors = new ArrayList<>();
    private Interceptor loggingInterceptor;
    private int retryCount;
    private int retryDelay;
    private int retryIncreaseDelay;
    private long readTimeOut = 60000L;
    private long writeTimeOut = 60000L;
    private long connectTimeout = 60000L;
    private String debugTag = TAG;
    private boolean debug;
    private OkHttpClient okHttpClient;

    private ILBaseApi() {
    }

    public static void init(Application app) {
        sContext = app;
    }

    public static Context getContext() {
        if (sContext == null) {
            throw new IllegalStateException("ILBaseApi.init() must be called first.");
        }
        return sContext;
    }

    public static ILBaseApi getInstance() {
        // The first check avoids locking once the instance exists, and the second stops two
        // threads that both saw null from creating two instances.
        if (singleton == null) {
            synchronized (ILBaseApi.class) {
                if (singleton == null) {
                    singleton = new ILBaseApi();
                }
            }
        }
        return singleton;
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public static PutRequest put(String url) {
        return new PutRequest(url);
    }

    public static DeleteRequest delete(String url) {
        return new DeleteRequest(url);
    }

    public ILBaseApi setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public ILBaseApi addCommonHeaders(HttpHeaders headers) {
        // Adds to the one shared map that the header interceptor reads, so the change reaches the
        // next request without a client rebuild.
        commonHeaders.put(headers);
        return this;
    }

    public ILBaseApi addCommonHeaders(String key, String value) {
        commonHeaders.put(key, value);
        return this;
    }

    public HttpHeaders getCommonHeaders() {
        return commonHeaders;
    }

    /**
     * Stores the tag and the flag and, when on, logs one line; the cached client is not changed.
     */
    public ILBaseApi debug(String tag, boolean debug) {
        this.debugTag = tag;
        this.debug = debug;
        if (debug) {
            Log.d(debugTag, "ILBaseApi debug on");
        }
        return this;
    }

    /**
     * Synchronized with getOkHttpClient, so the list is never changed while a build walks it; a
     * null interceptor is ignored and does not clear the client.
     */
    public synchronized ILBaseApi addInterceptor(Interceptor interceptor) {
        if (interceptor != null) {
            interceptors.add(interceptor);
            okHttpClient = null;
        }
        return this;
    }

    public synchronized ILBaseApi addHeaderInterceptor(Interceptor interceptor) {
        if (interceptor != null) {
            headerInterceptors.add(interceptor);
            okHttpClient = null;
        }
        return this;
    }

    /**
     * Replaces any earlier logging interceptor; passing null removes it, since the build skips a
     * null one.
     */
    public synchronized ILBaseApi addLogingInterceptor(Interceptor interceptor) {
        loggingInterceptor = interceptor;
        okHttpClient = null;
        return this;
    }

    public ILBaseApi setRetryCount(int retryCount) {
        // Negative counts are rejected. The retry values are only stored here and do not clear the
        // cached client.
        if (retryCount < 0) {
            throw new IllegalArgumentException("retryCount must be >= 0");
        }
        this.retryCount = retryCount;
        return this;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public ILBaseApi setRetryDelay(int retryDelay) {
        this.retryDelay = retryDelay;
        return this;
    }

    public int getRetryDelay() {
        return retryDelay;
    }

    public ILBaseApi setRetryIncreaseDelay(int retryIncreaseDelay) {
        this.retryIncreaseDelay = retryIncreaseDelay;
        return this;
    }

    public int getRetryIncreaseDelay() {
        return retryIncreaseDelay;
    }

    /**
     * Milliseconds; the default of 60000 is 60 seconds.
     */
    public synchronized ILBaseApi setReadTimeOut(long readTimeOut) {
        this.readTimeOut = readTimeOut;
        okHttpClient = null;
        return this;
    }

    public synchronized ILBaseApi setWriteTimeOut(long writeTimeout) {
        this.writeTimeOut = writeTimeout;
        okHttpClient = null;
        return this;
    }

    public synchronized ILBaseApi setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
        okHttpClient = null;
        return this;
    }

    /**
     * Synchronized so two callers cannot build two clients at once. Callers that obtained an
     * earlier client keep using it after a setter clears the cache.
     */
    public synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .readTimeout(readTimeOut, TimeUnit.MILLISECONDS)
                    .writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS)
                    .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                    .addInterceptor(chain -> {
                        Request.Builder request = chain.request().newBuilder();
                        // A copy of the headers map is walked for each request, so headers added
                        // later apply to later requests.
                        for (Map.Entry<String, String> entry : new java.util.LinkedHashMap<>(commonHeaders.headersMap).entrySet()) {
                            // A header the request already has wins; the common value is added
                            // only when the request lacks that name.
                            if (chain.request().header(entry.getKey()) == null) {
                                request.header(entry.getKey(), entry.getValue());
                            }
                        }
                        return chain.proceed(request.build());
                    });
            for (Interceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }
            for (Interceptor interceptor : headerInterceptors) {
                builder.addInterceptor(interceptor);
            }
            if (loggingInterceptor != null) {
                builder.addInterceptor(loggingInterceptor);
            }
            // Cached until the next setter that clears it; later calls return this same client.
            okHttpClient = builder.build();
        }
        return okHttpClient;
    }
}
