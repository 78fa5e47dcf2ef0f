/*
 * Builds a thing for iot-1 through ILIotKit's thing manager, answers its HTTP calls with an
 * IoTAPIClientImpl request handler, connects the mobile channel and publishes event messages on
 * it. The first test checks that the subscription's listener gets each event, including one
 * published after a status read; the second answers every request with 403 and checks the code
 * reported to the callback. The tests wait for the AtomicReference passed through into to be set.
 */
package com.veldevan.iot.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static com.veldevan.iot.manager.DeviceListQueryTest.into;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileConnectConfig;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.exception.ILException;
import com.veldevan.imihome.TheProgram;
import com.veldevan.iot.ILIotKit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Rules of a device's thing model (its properties and services run from the start in DeviceThingTest): a device's
 * events arrive from the cloud's channel through its thing model, also after its status is read, and a refused property read
 * reports the cloud's code.
 */
@RunWith(RobolectricTestRunner.class)
public class ILThingTest {

    @Before
    public void setUp() {
        // A BaseApp is built on the Robolectric application before each test, and the request log
        // is cleared so one test's requests do not carry into the next.
        new BaseApp(RuntimeEnvironment.getApplication());
        IoTAPIClientImpl.clearRequests();
    }

    @After
    public void tearDown() {
        // The handler is reset after each test so its answers do not reach later tests.
        IoTAPIClientImpl.setRequestHandler(null);
    }

    @Test
    public void eventsArriveOnTheCloudsChannel() throws Exception {
        // Every request, the subscription included, answers 200 with null data.
        IoTAPIClientImpl.setRequestHandler(request -> IoTAPIClientImpl.response(200, null, "ok"));
        ILThing thing = ILIotKit.getThingManager().buildThing("iot-1");

        // The cloud's channel is up (the stand-in connects with any app key).
        MobileConnectConfig config = new MobileConnectConfig();
        config.appkey = "test-app";
        MobileChannel.getInstance().startConnect(RuntimeEnvironment.getApplication(), config, null);
        // Idling the main looper runs the connect callbacks before the subscription is made.
        shadowOf(Looper.getMainLooper()).idle();
        AtomicReference<Object> subscribed = new AtomicReference<>();
        AtomicReference<Object> event = new AtomicReference<>();
        // The first lambda keeps each event's data, and into(subscribed) receives the answer to
        // the subscription itself.
        thing.subAllEvent((iotId, topic, data) -> event.set(data), into(subscribed));
        TheProgram.waitUntil("the answer to the subscription to the device's events", () -> subscribed.get() != null);
        // The payload's iotId matches the thing built above, so the message belongs to its
        // subscription.
        MobileChannel.getInstance().ayncSendPublishRequest("/app/down/thing/events",
                "{\"iotId\":\"iot-1\",\"identifier\":\"Alarm\"}", null);
        TheProgram.waitUntil("the Alarm event from the cloud's channel", () -> event.get() != null);
        assertEquals("Alarm", ((JSONObject) event.get()).getString("identifier"));

        // a status read leaves the subscription in place
        AtomicReference<Object> status = new AtomicReference<>();
        thing.getStatus(into(status));
        TheProgram.waitUntil("the answer to the status read", () -> status.get() != null);
        // Clearing the reference means the assertions below can only see the Motion event.
        event.set(null);
        MobileChannel.getInstance().ayncSendPublishRequest("/app/down/thing/events",
                "{\"iotId\":\"iot-1\",\"identifier\":\"Motion\"}", null);
        // Only pending tasks are run here, with no wait, so the Motion event must arrive without
        // any further requests.
        TheProgram.idle();
        assertNotNull("the Motion event after the status read", event.get());
        assertEquals("Motion", ((JSONObject) event.get()).getString("identifier"));
    }

    @Test
    public void aRefusedPropertyReadReportsTheCloudsCode() throws Exception {
        // Every request, the property read included, answers 403.
        IoTAPIClientImpl.setRequestHandler(request -> IoTAPIClientImpl.response(403, null, "no permission"));
        AtomicReference<Object> result = new AtomicReference<>();
        ILIotKit.getThingManager().getProperties("iot-2", into(result));
        TheProgram.waitUntil("the answer to the property read", () -> result.get() != null);

        assertNotNull(result.get());
        // The result is an ILException carrying the HTTP status from the refused answer.
        assertEquals(403, ((ILException) result.get()).getCode());
    }
}
