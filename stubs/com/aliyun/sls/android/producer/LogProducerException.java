// Stand-in for the Aliyun log service (SLS) producer: a bad producer setting.
package com.aliyun.sls.android.producer;

public class LogProducerException extends Exception {
    public LogProducerException(String message) {
        super(message);
    }
}
