package com.veldevan.independent.http.data;

/**
 * The data collected while tracing one request, handed to TraceListener.traceEnd.
 */
public class NetworkTraceBean {
}
