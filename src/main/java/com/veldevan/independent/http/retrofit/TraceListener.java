/*
 * Callback pair for network tracing: tracStart receives the request URL, traceEnd a
 * NetworkTraceBean.
 */
package com.veldevan.independent.http.retrofit;

import com.veldevan.independent.http.data.NetworkTraceBean;

public interface TraceListener {
    //上传埋点开始
    public void tracStart(String url);

    //上传埋点结束
    public void traceEnd(NetworkTraceBean traceBean);

}
