// Stand-in for the Aliyun log service (SLS) producer client. There is no log server here: each
// log added is kept, with the project, logstore and topic it was sent to, in the in-memory log
// store that getSentLogs() reads, and the callback hears a successful send.
package com.aliyun.sls.android.producer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LogProducerClient {

    /** One log as the store received it. */
    public static class SentLog {
        public final String project;
        public final String logstore;
        public final String topic;
        public final Map<String, String> contents;

        SentLog(String project, String logstore, String topic, Map<String, String> contents) {
            this.project = project;
            this.logstore = logstore;
            this.topic = topic;
            this.contents = contents;
        }
    }

    private static final List<SentLog> store = new ArrayList<>();

    private final LogProducerConfig config;
    private final LogProducerCallback callback;

    public LogProducerClient(LogProducerConfig config, LogProducerCallback callback) throws LogProducerException {
        if (config == null) {
            throw new LogProducerException("config is required");
        }
        this.config = config;
        this.callback = callback;
    }

    /**
     * The flush argument is ignored, and the callback runs on the calling thread before addLog
     * returns, with logBytes taken from the contents' toString length and compressedBytes fixed at
     * 0, unlike the real producer, which batches logs and reports each send later.
     */
    public LogProducerResult addLog(Log log, int flush) {
        if (log == null) {
            return LogProducerResult.LOG_PRODUCER_INVALID;
        }
        Map<String, String> contents = new LinkedHashMap<>(config.getTags());
        contents.putAll(log.getContent());
        synchronized (store) {
            store.add(new SentLog(config.getProject(), config.getLogstore(), config.getTopic(), contents));
        }
        if (callback != null) {
            callback.onCall(LogProducerResult.LOG_PRODUCER_OK.ordinal(), null, null, contents.toString().length(), 0);
        }
        return LogProducerResult.LOG_PRODUCER_OK;
    }

    public static List<SentLog> getSentLogs() {
        synchronized (store) {
            return new ArrayList<>(store);
        }
    }

    public static void clearSentLogs() {
        synchronized (store) {
            store.clear();
        }
    }
}
