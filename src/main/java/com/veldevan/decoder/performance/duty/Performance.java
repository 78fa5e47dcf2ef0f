/*
 * Base of a chain of decoder checks. A subclass's handleRequest measures or simulates a frame rate
 * and passes it to onRequest. onRequest then either reports the subclass's onAllow JSON to the
 * listener as a success, or hands the rate to the next link and starts that link. Each link keeps
 * the listener it was given, so results reach the caller from whichever link ends the run.
 * canFallback starts false, so a link falls through only if it sets that flag itself.
 */
package com.veldevan.decoder.performance.duty;

public abstract class Performance {
    public static final String TAG = " Performance";
    /**
     * fps过低时是否进入下一个performance
     */
    protected boolean canFallback;

    /**
     * 当前performance 获取到的fps
     */
    protected float currentFps;
    /**
     * 上一次的lastOneLastFps
     */
    protected float lastOneLastFps;
    /**
     * 上一次的lastOneAverageFps
     */
    protected float lastOneAverageFps;
    /**
     * 基准fps
     */
    protected float referenceFps;
    /**
     * 当前错误code
     */
    protected int errorCode;
    /**
     * 接下级handler
     */
    protected Performance nexPerformance;
    /**
     * 回调
     */
    protected PerformanceListener listener;

    /**
     * 当前performance 可接受的最低fps，低于它则可能进入下一个performance
     *
     * @return
     */
    public abstract int getLowFps();

    /**
     * Implementations must store the listener before calling onRequest, because onRequest and the
     * notify methods read the field and skip the callback while it is null.
     */
    public abstract int handleRequest(PerformanceListener listener);

    /**
     * 通知performance检测失败
     *
     * @param msg
     * @param errorCode
     */
    public void notifyPerformanceFailure(String msg, int errorCode) {
        if (listener != null) {
            listener.onFailure(msg, errorCode);
        }
    }

    /**
     * 通知performance检测成功
     *
     * @param msg
     * @param code
     */
    public void notifyPerformanceSuccess(String msg, int code) {
        if (listener != null) {
            listener.onSuccess(msg, code);
        }
    }

    /**
     * 当前performace 可用后回调
     *
     * @return
     */
    public abstract String onAllow();

    /**
     * 请求
     *  @param referenceFps
     * @param currentFps
     */
    public final void onRequest(float referenceFps, float currentFps) {
        this.referenceFps = referenceFps;
        this.currentFps = currentFps;
        // The threshold is inclusive: with getLowFps at 16, a rate of 16 succeeds and 15.9 does
        // not.
        if (currentFps >= getLowFps()) {
            notifyPerformanceSuccess(onAllow(), PerformanceListener.HARD_PLAY_SUCCESS);

        } else {
            //退回去
            if (!canFallback) {
                // Without fallback, a low rate still ends in onSuccess, carrying the
                // low-performance code instead of going to onFailure.
                notifyPerformanceSuccess(onAllow(), PerformanceListener.HARD_PLAY_PREFORMANCE_LOW);
                return;
            }
            Performance next = nexPerformance;
            if (next == null) {
                // At the end of the chain a low rate produces no callback at all.
                return;
            }
            // The low rate becomes the next link's lastOneAverageFps, which that link may read in
            // its own handleRequest.
            next.setLastOneAverageFps(currentFps);
            //接着做下一步的测试
            next.handleRequest(listener);
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public float getLastOneAverageFps() {
        return lastOneAverageFps;
    }

    public float getLastOneLastFps() {
        return lastOneLastFps;
    }

    public void setErrorCode(int onFailureErrorCode) {
        this.errorCode = onFailureErrorCode;
    }

    public void setLastOneAverageFps(float averageFps) {
        this.lastOneAverageFps = averageFps;
    }

    public void setLastOneLastFps(float lastFps) {
        this.lastOneLastFps = lastFps;
    }

    public void setNexPerformance(Performance performance) {
        this.nexPerformance = performance;
    }

}
