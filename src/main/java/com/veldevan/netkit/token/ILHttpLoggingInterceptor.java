/*
 * An OkHttp interceptor that logs a request line before the call and, after it, a status line with
 * the elapsed milliseconds, or a failure line when the chain throws. With debug off it only passes
 * the request on; the tag and the flag are fixed when it is built.
 */
package com.veldevan.netkit.token;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each call's method, url, status and time when debug is on. Headers and bodies are not
 * logged, since they carry the tokens.
 */
public class ILHttpLoggingInterceptor implements Interceptor {

    private final String tag;
    private final boolean debug;

    public ILHttpLoggingInterceptor(String tag, boolean debug) {
        this.tag = tag;
        this.debug = debug;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!debug) {
            return chain.proceed(request);
        }
        long start = System.nanoTime();
        Log.d(tag, "--> " + request.method() + " " + request.url());
        try {
            Response response = chain.proceed(request);
            // The nanoTime difference divided by 1,000,000, e.g. 25,400,000 ns logs 25ms; it
            // covers everything the chain does after this interceptor.
            Log.d(tag, "<-- " + response.code() + " " + request.url() + " (" + (System.nanoTime() - start) / 1000000L + "ms)");
            return response;
        } catch (IOException e) {
            Log.d(tag, "<-- FAILED " + request.url() + ": " + e);
            // Rethrown unchanged, so the retry and the error mapping still see the original
            // exception, and an InterceptorException keeps its code.
            throw e;
        }
    }
}
