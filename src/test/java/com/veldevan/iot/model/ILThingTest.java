package com.veldevan.iot.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileConnectConfig;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.iot.ILIotKit;
import com.veldevan.iot.api2.ThingManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Job 13: a device's properties, services and events over the device cloud, through the kit's
 * thing manager (ILIotKit.getThingManager, the one the device host hands to plugins) and its thing
 * model; the cloud stand-in's handler plays the cloud.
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

    private static IoTRequest lastRequest(String path) {
        List<IoTRequest> requests = IoTAPIClientImpl.getRequests();
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (path.equals(requests.get(i).getPath())) {
                return requests.get(i);
            }
        }
        return null;
    }

    @Test
    public void propertiesServicesAndEventsGoThroughTheCloud() throws Exception {
        IoTAPIClientImpl.setRequestHandler(request -> {
            if ("/thing/properties/get".equals(request.getPath())) {
                return IoTAPIClientImpl.response(200, JSON.parseObject("{\"Power\":{\"value\":1}}"), "ok");
            }
            return IoTAPIClientImpl.response(200, JSON.parseObject("{\"result\":\"done\"}"), "ok");
        });
        ThingManager things = ILIotKit.getThingManager();
        ILThing thing = things.buildThing("iot-1");

        AtomicReference<Object> properties = new AtomicReference<>();
        things.getProperties("iot-1", into(properties));
        waitFor(properties);
        JSONObject power = JSON.parseObject((String) properties.get()).getJSONObject("Power");
        assertEquals(1, power.getIntValue("value"));
        assertEquals("iot-1", lastRequest("/thing/properties/get").getParams().get("iotId"));

        Map<String, Object> items = new HashMap<>();
        items.put("Power", 0);
        AtomicReference<Object> set = new AtomicReference<>();
        things.updateProperty("iot-1", items, into(set));
        waitFor(set);
        assertTrue(set.get() instanceof String);
        Map<String, Object> sentItems = (Map<String, Object>) lastRequest("/thing/properties/set").getParams().get("items");
        assertEquals(0, ((Number) sentItems.get("Power")).intValue());

        AtomicReference<Object> service = new AtomicReference<>();
        Map<String, Object> args = new HashMap<>();
        args.put("Delay", 5);
        things.invokeService("iot-1", "Reboot", args, into(service));
        waitFor(service);
        assertTrue(String.valueOf(service.get()).contains("done"));
        IoTRequest invoke = lastRequest("/thing/service/invoke");
        assertEquals("Reboot", invoke.getParams().get("identifier"));
        assertEquals("iot-1", invoke.getParams().get("iotId"));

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
