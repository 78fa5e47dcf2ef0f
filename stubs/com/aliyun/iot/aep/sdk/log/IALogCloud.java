// Stand-in for the Alibaba IoT platform SDK (log): where the SDK's log lines are sent.
package com.aliyun.iot.aep.sdk.log;

public interface IALogCloud {
    void configCloudLog(String s, String s1, String s2, String s3);

    void d(String tag, String msg);

    void e(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void d(String tag, String msg, boolean b);

    void e(String tag, String msg, String s2);

    void e(String tag, String msg, Exception e);

    void e(String tag, String msg, String s2, boolean b);

    void i(String tag, String msg, boolean b);

    void w(String tag, String msg, boolean b);

    void e(String tag, String msg, Exception e, boolean b);

    void e(String tag, String msg, boolean b);

    void setLevel(byte level);
}
