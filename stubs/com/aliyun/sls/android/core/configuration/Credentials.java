// Stand-in for the Aliyun log service (SLS) SDK: where logs go and with which keys.
package com.aliyun.sls.android.core.configuration;

public class Credentials {
    public String instanceId;
    public String endpoint;
    public String project;
    public String accessKeyId;
    public String accessKeySecret;
}
