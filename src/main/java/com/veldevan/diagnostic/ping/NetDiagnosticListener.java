/*
 * Callbacks of NetDiagnosticService, in this order: CHECK_START, then each step as CHECKING
 * followed by SUCCESS or FAIL, with SET_PING once per server, then the finished log and CHECK_END.
 */
package com.veldevan.diagnostic.ping;

/**
 * 网络诊断的回调；除 OnNetDiagnosticUpdated 外都在诊断的工作线程上回调。
 */
public interface NetDiagnosticListener {

    /**
     * 整个诊断的开始与结束
     */
    enum States {
        CHECK_START,
        CHECK_END
    }

    /**
     * 诊断的步骤：网络连接、域名解析、逐台服务器测连接
     */
    enum SetUpType {
        SET_NETWORK,
        SET_DNS,
        SET_PING
    }

    enum SetUpValue {
        CHECKING,
        SUCCESS,
        FAIL
    }

    /**
     * 诊断结束，带全部日志（在 CHECK_END 之前）
     */
    void OnNetDiagnosticFinished(String log);

    /**
     * 新的一行日志（主线程）
     */
    void OnNetDiagnosticUpdated(String log);

    void OnNetStates(States states);

    void onSetUpStates(SetUpType setUpType, SetUpValue setUpValue);
}
