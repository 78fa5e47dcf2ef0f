/*
 * Plugs into Observable.retryWhen by mapping each upstream error to a delay timer or to the final
 * error.
 */
package com.veldevan.link.utils;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * retryWhen 的重试策略：出错后等 retryDelayMillis 毫秒再订阅一次，最多 maxRetries 次，之后把最后的错误交给下游
 */
public class RetryWithDelay implements Function<Observable<? extends Throwable>, ObservableSource<?>> {
    private final int maxRetries;
    private final long retryDelayMillis;
    /**
     * Counts every error this instance has seen and is never reset, so one instance reused for
     * several streams shares a single budget of retries.
     */
    private int retryCount;

    public RetryWithDelay(int maxRetries, long retryDelayMillis) {
        this.maxRetries = maxRetries;
        this.retryDelayMillis = retryDelayMillis;
    }

    @Override
    public ObservableSource<?> apply(Observable<? extends Throwable> attempts) {
        return attempts.flatMap((Function<Throwable, ObservableSource<?>>) throwable -> {
            // Example with maxRetries 2: the first two errors each wait retryDelayMillis, and the
            // stream is resubscribed when the timer emits. The third error is passed on and ends
            // the stream.
            if (++retryCount <= maxRetries) {
                return Observable.timer(retryDelayMillis, TimeUnit.MILLISECONDS);
            }
            return Observable.error(throwable);
        });
    }
}
