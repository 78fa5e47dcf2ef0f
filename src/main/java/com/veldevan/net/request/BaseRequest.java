/*
 * Builds and runs one blocking OkHttp call inside an RxJava Observable. buildUrl and buildRequest
 * assemble the call from apiUrl, the headers and the subclass's method(); call() runs it on an io
 * thread; retried() subscribes again after connection failures; execute() parses the body and
 * turns every error into an ApiException before results reach the main thread. The client, base
 * url and retry settings are read from the ILBaseApi singleton when execute or the call runs, not
 * when the request is built.
 */
package com.veldevan.net.request;

import com.alibaba.fastjson.JSON;
import com.veldevan.net.ILBaseApi;
import com.veldevan.net.callback.CallBack;
import com.veldevan.net.exception.ApiException;
import com.veldevan.net.exception.InterceptorException;
import com.veldevan.net.model.HttpHeaders;
import com.veldevan.net.utils.RxUtil;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A request through ILBaseApi's client: the url is resolved against the base url, the request's
 * own headers are added to the common ones, a failed connection is retried as ILBaseApi is set,
 * and the body is delivered on the main thread, as a String or parsed from JSON. A status other
 * than 2xx fails with an ApiException carrying that status.
 */
public abstract class BaseRequest extends ILBaseRequest {

    /**
     * Each entry is set with Request.Builder.header, so this map sends only one value per name.
     */
    protected final HttpHeaders headers = new HttpHeaders();

    protected BaseRequest(String url) {
        this.apiUrl = url;
        // Starts empty and is only merged into, so params(...) calls add up and never clear
        // earlier entries.
        this.params = new LinkedHashMap<>();
    }

    public BaseRequest params(Map<String, ?> params) {
        if (params != null) {
            // A later key overwrites the earlier one; null adds nothing.
            this.params.putAll(params);
        }
        return this;
    }

    public BaseRequest headers(HttpHeaders headers) {
        this.headers.put(headers);
        return this;
    }

    /**
     * The method and body of this request.
     */
    protected abstract Request.Builder method(Request.Builder builder);

    protected HttpUrl buildUrl() {
        String baseUrl = ILBaseApi.getInstance().getBaseUrl();
        // An absolute url is used as is; a relative one is resolved the way a link would be, so a
        // base ending in /api/ plus user/info gives .../api/user/info, while a base ending in /api
        // gives .../user/info.
        HttpUrl url = HttpUrl.parse(apiUrl);
        if (url == null) {
            HttpUrl base = baseUrl == null ? null : HttpUrl.parse(baseUrl);
            url = base == null ? null : base.resolve(apiUrl);
        }
        if (url == null) {
            // Thrown on the io thread inside call(), so it is not retried and reaches the
            // subscriber as an ApiException with ERROR_PARSE.
            throw new IllegalArgumentException("invalid url: " + baseUrl + " + " + apiUrl);
        }
        return url;
    }

    protected Request buildRequest() {
        Request.Builder builder = new Request.Builder().url(buildUrl());
        for (Map.Entry<String, String> entry : headers.headersMap.entrySet()) {
            builder.header(entry.getKey(), entry.getValue());
        }
        return method(builder).build();
    }

    private String call() throws IOException, ApiException {
        OkHttpClient client = ILBaseApi.getInstance().getOkHttpClient();
        // A positive timeout makes a new client for this call only, sharing the base client's pool
        // and interceptors; zero or less keeps the shared client's timeouts.
        if (timeout > 0) {
            client = client.newBuilder()
                    .readTimeout(timeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                    .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                    .build();
        }
        // A blocking execute works here because execute() subscribes on the io scheduler;
        // try-with-resources closes the response on every path.
        try (Response response = client.newCall(buildRequest()).execute()) {
            if (!response.isSuccessful()) {
                // For example, 404 gives code 404; handleException passes it through unchanged,
                // and it is no IOException, so the retry never repeats it.
                throw new ApiException(response.code(), response.message());
            }
            ResponseBody body = response.body();
            // A missing body reads as an empty string; body.string() reads the whole body into
            // memory at once.
            return body == null ? "" : body.string();
        }
    }

    /**
     * 失败重试：只重试连接失败（拦截器抛出的错误不重试），每次等待时间递增。
     */
    private Observable<String> retried(Observable<String> source) {
        // The settings are read once, when execute builds the chain, so later ILBaseApi changes do
        // not reach an Observable that already exists.
        final ILBaseApi api = ILBaseApi.getInstance();
        final int retryCount = api.getRetryCount();
        // Each error is paired with the next attempt number from 1 to retryCount+1. The range is
        // one longer than the retries so the last failure still has a partner and is thrown rather
        // than ending the stream quietly. With retryCount 2, errors one and two wait and retry,
        // and error three gets attempt 3 > 2 and is thrown.
        return source.retryWhen(errors -> errors.zipWith(Observable.range(1, retryCount + 1), (error, attempt) -> {
            // InterceptorException extends IOException, so it has to be left out by name; an
            // ApiException from a bad status is no IOException and fails at once.
            boolean connection = error instanceof IOException && !(error instanceof InterceptorException);
            if (!connection || attempt > retryCount) {
                // Throwing inside the zipper ends the retry stream with this error, which goes
                // downstream; a Throwable that is not an Exception is wrapped, and handleException
                // then reports ERROR_PARSE for it.
                throw error instanceof Exception ? (Exception) error : new Exception(error);
            }
            // The attempt number sets a linear back-off in the timer below, delay +
            // (attempt-1)*increase: with 1000 and 500 the waits are 1000, 1500 and 2000 ms, and
            // each tick of the timer subscribes to the source again.
            return attempt;
        }).flatMap(attempt -> Observable.timer(api.getRetryDelay() + (long) (attempt - 1) * api.getRetryIncreaseDelay(),
                TimeUnit.MILLISECONDS)));
    }

    /**
     * Call errors and parse errors both end as ApiException, but only the call sits inside the
     * retry, so a body that fails to parse is not fetched again.
     */
    @SuppressWarnings("unchecked")
    public <T> Observable<T> execute(Class<T> clazz) {
        // fromCallable waits for a subscriber, so nothing is sent before subscription and each
        // subscription sends the request again; String.class returns the raw body unparsed.
        return retried(Observable.fromCallable(this::call))
                .map(body -> clazz == String.class ? (T) body : JSON.parseObject(body, clazz))
                .onErrorResumeNext((Throwable e) -> Observable.error(ApiException.handleException(e)))
                .compose(RxUtil.io_main());
    }

    /**
     * Fetches the body as a String, then parses it into the callback's T; this parse runs after
     * io_main's observeOn, so it happens on the main thread.
     */
    @SuppressWarnings("unchecked")
    public <T> Disposable execute(CallBack<T> callBack) {
        // Resolved from the callback's class, so an anonymous CallBack<List<Item>> gives fastjson
        // the full generic type.
        final Type type = callBackType(callBack.getClass());
        // Errors from the fetch are already ApiExceptions and pass through unchanged; a parse
        // failure in the map below is wrapped as ERROR_PARSE. Disposing the result stops delivery.
        return execute(String.class)
                .map(body -> type == String.class ? (T) body : JSON.<T>parseObject(body, type))
                .subscribe(body -> callBack.onSuccess(body),
                        e -> callBack.onError(ApiException.handleException(e)));
    }

    /**
     * Walks from the callback's class up to Object, checking each level's interfaces and
     * superclass for CallBack<...>. An anonymous new CallBack<User>(){} matches on the first level
     * and gives User; a generic subclass whose CallBack argument is its own type variable gives
     * String, since the class cannot fix that variable.
     */
    private static Type callBackType(Class<?> c) {
        for (; c != null && c != Object.class; c = c.getSuperclass()) {
            Type[] interfaces = c.getGenericInterfaces();
            // The superclass is appended after the interfaces so a single loop checks both.
            Type[] all = Arrays.copyOf(interfaces, interfaces.length + 1);
            all[interfaces.length] = c.getGenericSuperclass();
            for (Type t : all) {
                if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == CallBack.class) {
                    Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
                    return arg instanceof TypeVariable ? String.class : arg;
                }
            }
        }
        // When no parameterized CallBack is found, as with a raw subclass, the body is delivered
        // unparsed.
        return String.class;
    }
}
