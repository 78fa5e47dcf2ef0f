package com.aliyun.sls.android.producer;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.telvelia.statistics.main.ServerRegion;
import com.telvelia.statistics.main.statistics.DefaultPrintCacheStrategy;
import com.telvelia.statistics.main.statistics.EventInitHelper;
import com.telvelia.statistics.main.statistics.EventLogHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Job 32: a usage event of the app, set up as the program does, reaches the log service stand-in
 * with its name and the app's common fields; an event the print rule refuses is not sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UsageStatisticsTest {

    @Test
    public void clickEventIsSentToTheLogService() {
        Application app = RuntimeEnvironment.getApplication();
        LogProducerClient.clearSentLogs();
        Map<String, Object> common = new HashMap<>();
        common.put("uid", "u-1");
        EventInitHelper.initDefault(app, () -> common, ServerRegion.CN_SERVER,
                new DefaultPrintCacheStrategy(app, (type, key, value, map) -> !key.startsWith("debug_")));

        EventLogHelper.click("home_add_device");
        EventLogHelper.click("debug_panel");

        List<LogProducerClient.SentLog> logs = LogProducerClient.getSentLogs();
        assertEquals(1, logs.size());
        assertEquals("home_add_device", logs.get(0).contents.get("keyName"));
        assertEquals("u-1", logs.get(0).contents.get("uid"));
    }
}
