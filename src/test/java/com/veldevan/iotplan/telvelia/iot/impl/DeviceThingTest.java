/*
 * Drives the device host API that ImiSDKManager exposes once the program has started: a property
 * read, a property write and a service call, all for iot-1. One request handler plays the device
 * cloud. It answers the property get path with a Power value of 1 and every other path with a
 * result of done. Each step waits for its callback, then checks both the answer and the params of
 * the last request recorded on that path. The steps therefore run strictly one after another.
 */
package com.veldevan.iotplan.telvelia.iot.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.veldevan.comm.iot.IDeviceAppHostApi;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.imihome.TheProgram;
import com.veldevan.independent.ui.setting.ToDevice;
import com.veldevan.sdk.ImiSDKManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Once the program has started and listed the account's devices, a device's page reads
 * and sets its properties and calls a service over the device cloud through the device host that
 * the program installs (the one the plugins call); the cloud stand-in's handler plays the cloud.
 * (Events on the cloud's channel: ILThingTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceThingTest {

    @After
    public void tearDown() {
        IoTAPIClientImpl.setRequestHandler(null);
    }

    /** A callback that keeps what it gets (the result or the failure code). */
    static <T> ImiCallback<T> into(AtomicReference<Object> ref) {
        return new ImiCallback<T>() {
            @Override
            public void onSuccess(T result) {
                ref.set(result);
            }

            @Override
            public void onFailed(int code, String msg) {
                ref.set(code);
            }
        };
    }

    @Test
    public void propertiesServicesAndEventsGoThroughTheCloud() {
        ToDevice.settings("Door");
        TheProgram.deviceCloud(request -> {
            if ("/thing/properties/get".equals(request.getPath())) {
                return IoTAPIClientImpl.response(200, JSON.parseObject("{\"Power\":{\"value\":1}}"), "ok");
            }
            return IoTAPIClientImpl.response(200, JSON.parseObject("{\"result\":\"done\"}"), "ok");
        });
        IDeviceAppHostApi host = ImiSDKManager.getInstance().getHostApi();

        AtomicReference<Object> properties = new AtomicReference<>();
        host.getProperties("iot-1", into(properties));
        TheProgram.waitUntil("the device cloud's answer to the property query", () -> properties.get() != null);
        // The host hands the properties back as a JSON string, so the string is parsed again to
        // read Power's value of 1.
        assertEquals(1, JSON.parseObject((String) properties.get()).getJSONObject("Power").getIntValue("value"));
        assertEquals("iot-1", TheProgram.lastDeviceCloudRequest("/thing/properties/get").getParams().get("iotId"));

        Map<String, Object> items = new HashMap<>();
        items.put("Power", 0);
        AtomicReference<Object> set = new AtomicReference<>();
        host.updateProperty("iot-1", items, into(set));
        TheProgram.waitUntil("the device cloud's answer to the property change", () -> set.get() != null);
        // The set is answered by the handler's default branch, and only the result's type is
        // checked.
        assertTrue(set.get() instanceof String);
        // The items param is read back as the map the host sent. Going through Number accepts the
        // value whether it is stored as an Integer or a Long.
        Map<String, Object> sentItems = (Map<String, Object>) TheProgram.lastDeviceCloudRequest("/thing/properties/set").getParams().get("items");
        assertEquals(0, ((Number) sentItems.get("Power")).intValue());

        AtomicReference<Object> service = new AtomicReference<>();
        Map<String, Object> args = new HashMap<>();
        args.put("Delay", 5);
        host.sendDeviceServerRequest("iot-1", "Reboot", args, into(service));
        TheProgram.waitUntil("the device cloud's answer to the Reboot service call", () -> service.get() != null);
        // String.valueOf also covers a result that is not a string, so the check needs only "done"
        // somewhere in its text.
        assertTrue(String.valueOf(service.get()).contains("done"));
        assertEquals("Reboot", TheProgram.lastDeviceCloudRequest("/thing/service/invoke").getParams().get("identifier"));
    }
}
