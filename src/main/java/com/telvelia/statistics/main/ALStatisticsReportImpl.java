/*
 * Sends custom events to a remote log store through the SLS Android SDK. init creates a logs
 * folder under the app's files directory and initializes the SDK with credentials from a
 * StatisticsConfig. It then builds a LogProducerConfig and, from it, the LogProducerClient held in
 * imiClient. reportCustomEvent writes only through that client, so init has to succeed first.
 * updateReportInfo runs init when the config or the client is missing, and otherwise pushes new
 * credentials and target fields into the existing objects.
 */
package com.telvelia.statistics.main;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.aliyun.sls.android.core.SLSAndroid;
import com.aliyun.sls.android.core.configuration.Credentials;
import com.aliyun.sls.android.producer.LogProducerClient;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.aliyun.sls.android.producer.LogProducerException;
import com.aliyun.sls.android.producer.LogProducerResult;

import java.io.File;
import java.util.Map;

public class ALStatisticsReportImpl implements IStatisticsReport {

    private static final String TAG = "ALStatisticsReportImpl";
    private LogProducerConfig config = null;
    private LogProducerClient imiClient;


    @Override
    public void init(@NonNull Context context, @NonNull StatisticsConfig config) {

        File fileDir = new File(context.getFilesDir(), "Telvelia");
        File logFileDir = new File(fileDir, "logs");

        if (!logFileDir.exists()) {
            logFileDir.mkdirs();
        }
        Credentials credentials = new Credentials();
        credentials.instanceId = config.getPluginAppId();
        credentials.endpoint = config.getEndpoint();
        credentials.project = config.getPluginLogproject();
        credentials.accessKeyId = config.getAccessKeyId();
        credentials.accessKeySecret = config.getAccessKeySecret();

        // Debug configs get verbose SDK logging; all others get errors only.
        int logLevel = config.getDebuggable() ? Log.VERBOSE : Log.ERROR;
        SLSAndroid.setLogLevel(logLevel);
        SLSAndroid.initialize(context, credentials, builder -> {
            // 设置自动采集选项: block检测能力
            builder.enableBlockDetection = true;
            // 设置自动采集选项: crash收集能力
            builder.enableCrashReporter = true;
        });

        String endpoint = config.getEndpoint();
        String project = config.getPluginLogproject();
        String logstore = config.getLogStoreName();
        String accessKeyId = config.getAccessKeyId();
        String accessKeySecret = config.getAccessKeySecret();

        try {
            this.config = new LogProducerConfig(
                    endpoint,
                    project,
                    logstore,
                    accessKeyId,
                    accessKeySecret
            );
        } catch (LogProducerException e) {
            Log.e(TAG, " LogProducerConfig  LogProducerException -> " + e);
        }


        // A throwing constructor leaves the field as it was, so on a first init it is null here
        // and no client gets built.
        if (this.config == null) {
            return;
        }

        this.config.setTopic("imi_log");
        this.config.addTag("project", project);
        // Packets are capped at 1 MiB (1024 * 1024 = 1,048,576 bytes) or 1024 logs and flushed
        // after a 3000 ms timeout; the buffer limit is 64 MiB, and one thread sends.
        this.config.setPacketLogBytes(1024 * 1024);
        this.config.setPacketLogCount(1024);
        this.config.setPacketTimeout(3000);
        this.config.setMaxBufferLimit(64 * 1024 * 1024);
        this.config.setSendThreadCount(1);

        // The persistence flag is 0; the lines after it still name the file
        // logs/imi_report_log.log and cap it at 10 files of 1 MiB and 65,536 (1024 * 64) logs.
        this.config.setPersistent(0);
        this.config.setPersistentFilePath(logFileDir + File.separator + "imi_report_log.log");
        this.config.setPersistentForceFlush(1);
        this.config.setPersistentMaxFileCount(10);
        this.config.setPersistentMaxFileSize(1024 * 1024);
        this.config.setPersistentMaxLogCount(1024 * 64);
        try {
            // The callback only logs each send result: the code mapped through
            // LogProducerResult.fromInt, the request id, the error message, and the raw and
            // compressed byte counts.
            imiClient = new LogProducerClient(this.config, (resultCode, reqId, errorMessage, logBytes, compressedBytes) -> {
                String text = String.format(
                        "%s %s %s %s %s", LogProducerResult.fromInt(resultCode),
                        reqId,
                        errorMessage,
                        logBytes,
                        compressedBytes
                );
                Log.d("LogProducerCallback", text);
            });
        } catch (LogProducerException e) {
            // imiClient keeps its earlier value here, which is null after a first init.
            Log.e(TAG, " LogProducerClient  LogProducerException -> " + e.toString());
            e.printStackTrace();
        }


    }

    @Override
    public void reportCustomEvent(@NonNull String eventName, @NonNull Map<String, String> extraMap) {
        Log.d(TAG, "reportCustomEvent imiClient: " + imiClient);
        // Events are dropped, not queued, until init has produced a client.
        if (imiClient == null) {
            return;
        }
        com.aliyun.sls.android.producer.Log log = new com.aliyun.sls.android.producer.Log();

        // Each map entry becomes one field of the log.
        log.putContents(extraMap);

        // addLog hands the log to the producer; the result is only logged, never returned to the
        // caller.
        LogProducerResult result = imiClient.addLog(log, 0);
        Log.d(TAG, "reportCustomEvent isLogProducerResultOk: " + result.isLogProducerResultOk());
    }

    @Override
    public void updateReportInfo(@NonNull Context context, @NonNull StatisticsConfig config) {
        //  更新配置
        if (this.config == null || imiClient == null) {
            // If init fails, this.config is still null and there is nothing to update.
            init(context, config);
            if (this.config == null) {
                return;
            }
        }

        // Credentials are rebuilt and given to the SDK even when init just ran with this same
        // config.
        Credentials credentials = new Credentials();
        credentials.instanceId = config.getPluginAppId();
        credentials.endpoint = config.getEndpoint();
        credentials.project = config.getPluginLogproject();
        credentials.accessKeyId = config.getAccessKeyId();
        credentials.accessKeySecret = config.getAccessKeySecret();
        SLSAndroid.setCredentials(credentials);

        String endpoint = config.getEndpoint();
        String project = config.getPluginLogproject();
        String logstore = config.getLogStoreName();
        // Retargets the existing producer config in place rather than rebuilding the client.
        this.config.setEndpoint(endpoint);
        this.config.setProject(project);
        this.config.setLogstore(logstore);
        this.config.setAccessKeyId(config.getAccessKeyId());
        this.config.setAccessKeySecret(config.getAccessKeySecret());
    }
}
