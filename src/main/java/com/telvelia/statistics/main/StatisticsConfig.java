/*
 * Holds what ALStatisticsReportImpl needs to reach the log service: endpoint, access key pair,
 * plugin app id, project and logstore name, plus a debug flag. The constructor sets everything
 * except the logstore name, which keeps its default unless setLogStoreName changes it. Fields are
 * public, and the getters return them as stored, except getLogStoreName, which turns null into an
 * empty string.
 */
package com.telvelia.statistics.main;

import androidx.annotation.Nullable;

/**
 * 统计变量的配置信息, 涉密信息.
 */
public class StatisticsConfig {

    /**
     * 是否开启 debug log
     */
    @Nullable
    public boolean debuggable = false;

    /**
     * 日志服务的 endpoint
     */
    @Nullable
    public String endpoint;

    /**
     * accessKeyId
     */
    @Nullable
    public String accessKeyId;


    /**
     * accessKeySecret
     */
    @Nullable
    public String accessKeySecret;


    /**
     * 插件ID
     */
    @Nullable
    public String pluginAppId;


    /**
     * 日志服务的project
     */
    @Nullable
    public String pluginLogproject;


    /**
     * The constructor does not set this, so every instance starts with this name until
     * setLogStoreName replaces it.
     */
    @Nullable
    public String logStoreName = "sls-alysls-track-base";


    public StatisticsConfig(@Nullable boolean debuggable, @Nullable String endpoint, @Nullable String accessKeyId,
                            @Nullable String accessKeySecret, @Nullable String pluginAppId, @Nullable String pluginLogproject) {
        this.debuggable = debuggable;
        this.endpoint = endpoint;
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.pluginAppId = pluginAppId;
        this.pluginLogproject = pluginLogproject;
    }

    /**
     * Read by both init and updateReportInfo when they build credentials.
     */
    @Nullable
    public final String getAccessKeyId() {
        return this.accessKeyId;
    }

    public final void setAccessKeyId(@Nullable String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    @Nullable
    public final String getAccessKeySecret() {
        return this.accessKeySecret;
    }

    public final void setAccessKeySecret(@Nullable String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }


    /**
     * Chooses between verbose and error-level SDK logging in ALStatisticsReportImpl.init.
     */
    @Nullable
    public final boolean getDebuggable() {
        return this.debuggable;
    }

    public final void setDebuggable(@Nullable boolean debuggable) {
        this.debuggable = debuggable;
    }

    /**
     * The reporter uses this value twice: for the SDK credentials and for the producer config.
     */
    @Nullable
    public final String getEndpoint() {
        return this.endpoint;
    }

    public final void setEndpoint(@Nullable String endpoint) {
        this.endpoint = endpoint;
    }

    /**
     * Null maps to an empty string, so the reporter never receives a null logstore from here,
     * unlike the other getters.
     */
    @Nullable
    public String getLogStoreName() {
        return logStoreName == null ? "" : logStoreName;
    }

    public void setLogStoreName(@Nullable String logStoreName) {
        this.logStoreName = logStoreName;
    }

    @Nullable
    public final String getPluginAppId() {
        return this.pluginAppId;
    }

    public final void setPluginAppId(@Nullable String pluginAppId) {
        this.pluginAppId = pluginAppId;
    }

    @Nullable
    public final String getPluginLogproject() {
        return this.pluginLogproject;
    }

    public final void setPluginLogproject(@Nullable String pluginLogproject) {
        this.pluginLogproject = pluginLogproject;
    }


    /**
     * Lists every field except logStoreName.
     */
    @Override
    public String toString() {
        return "StatisticsConfig(debuggable=" + this.debuggable + ", endpoint=" + this.endpoint + ", accessKeyId" +
                "=" + this.accessKeyId + ", accessKeySecret=" + this.accessKeySecret + ", pluginAppId=" + this.pluginAppId + ", " +
                "pluginLogproject=" + this.pluginLogproject + ")";
    }


}
