// Stand-in for the Aliyun log service (SLS) producer: where and how logs are sent.
package com.aliyun.sls.android.producer;

import java.util.LinkedHashMap;
import java.util.Map;

public class LogProducerConfig {

    private String endpoint;
    private String project;
    private String logstore;
    private String accessKeyId;
    private String accessKeySecret;
    private String topic;
    private final Map<String, String> tags = new LinkedHashMap<>();
    /**
     * These packet, buffer, thread and persistence settings are only stored and nothing here reads
     * them, while the real producer uses them to batch, buffer and persist logs.
     */
    private int packetLogBytes;
    private int packetLogCount;
    private int packetTimeout;
    private int maxBufferLimit;
    private int sendThreadCount;
    private int persistent;
    private String persistentFilePath;
    private int persistentForceFlush;
    private int persistentMaxFileCount;
    private int persistentMaxFileSize;
    private int persistentMaxLogCount;

    public LogProducerConfig(String endpoint, String project, String logstore, String accessKeyId,
                             String accessKeySecret) throws LogProducerException {
        this.endpoint = endpoint;
        this.project = project;
        this.logstore = logstore;
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
    }

    public void setEndpoint(String endpoint) { this.endpoint = endpoint; }

    public String getEndpoint() { return endpoint; }

    public void setProject(String project) { this.project = project; }

    public String getProject() { return project; }

    public void setLogstore(String logstore) { this.logstore = logstore; }

    public String getLogstore() { return logstore; }

    public void setAccessKeyId(String accessKeyId) { this.accessKeyId = accessKeyId; }

    public void setAccessKeySecret(String accessKeySecret) { this.accessKeySecret = accessKeySecret; }

    public void setTopic(String topic) { this.topic = topic; }

    public String getTopic() { return topic; }

    public void addTag(String key, String value) { tags.put(key, value); }

    public Map<String, String> getTags() { return new LinkedHashMap<>(tags); }

    public void setPacketLogBytes(int v) { packetLogBytes = v; }

    public void setPacketLogCount(int v) { packetLogCount = v; }

    public void setPacketTimeout(int v) { packetTimeout = v; }

    public void setMaxBufferLimit(int v) { maxBufferLimit = v; }

    public void setSendThreadCount(int v) { sendThreadCount = v; }

    public void setPersistent(int v) { persistent = v; }

    public void setPersistentFilePath(String v) { persistentFilePath = v; }

    public void setPersistentForceFlush(int v) { persistentForceFlush = v; }

    public void setPersistentMaxFileCount(int v) { persistentMaxFileCount = v; }

    public void setPersistentMaxFileSize(int v) { persistentMaxFileSize = v; }

    public void setPersistentMaxLogCount(int v) { persistentMaxLogCount = v; }
}
