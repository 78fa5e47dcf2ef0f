package com.veldevan.iot.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileConnectConfig;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.iot.ILIotKit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Rules of job 13 (its properties and services run from the start in DeviceThingTest): a device's
 * events arrive from the cloud's channel through its thing model, and a refused property read
 * reports the cloud's code.
 */
@RunWith(RobolectricTestRunner.class)
public class ILThingTest {

    @Before
    public void setUp() {
        new BaseApp(RuntimeEnvironment.getApplication());
        IoTAPIClientImpl.clearRequests();
    }

    @After
    public void tearDown() {
        IoTAPIClientImpl.setRequestHandler(null);
    }

    /** Runs the main looper until the cloud's answer has come back through the callbacks. */
    private static void waitFor(AtomicReference<?> ref) throws InterruptedException {
        for (int i = 0; i < 200 && ref.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static <T> ILCallback<T> into(AtomicReference<Object> ref) {
        return new ILCallback<T>() {
            @Override
            public void onSuccess(T data) {
                ref.set(data);
            }

            @Override
            public void onFailed(ILException e) {
                ref.set(e);
            }
        };
    }

    @Test
    public void eventsArriveOnTheCloudsChannel() throws Exception {
        IoTAPIClientImpl.setRequestHandler(request -> IoTAPIClientImpl.response(200, null, "ok"));
        ILThing thing = ILIotKit.getThingManager().buildThing("iot-1");

        // The cloud's channel is up (the stand-in connects with any app key).
        MobileConnectConfig config = new MobileConnectConfig();
        config.appkey = "test-app";
        MobileChannel.getInstance().startConnect(RuntimeEnvironment.getApplication(), config, null);
        shadowOf(Looper.getMainLooper()).idle();
        AtomicReference<Object> subscribed = new AtomicReference<>();
        AtomicReference<Object> event = new AtomicReference<>();
        thing.subAllEvent((iotId, topic, data) -> event.set(data), into(subscribed));
        waitFor(subscribed);
        MobileChannel.getInstance().ayncSendPublishRequest("/app/down/thing/events",
                "{\"iotId\":\"iot-1\",\"identifier\":\"Alarm\"}", null);
        waitFor(event);
        assertEquals("Alarm", ((JSONObject) event.get()).getString("identifier"));
    }

    @Test
    public void aRefusedPropertyReadReportsTheCloudsCode() throws Exception {
        IoTAPIClientImpl.setRequestHandler(request -> IoTAPIClientImpl.response(403, null, "no permission"));
        AtomicReference<Object> result = new AtomicReference<>();
        ILIotKit.getThingManager().getProperties("iot-2", into(result));
        waitFor(result);

        assertNotNull(result.get());
        assertEquals(403, ((ILException) result.get()).getCode());
    }
}
